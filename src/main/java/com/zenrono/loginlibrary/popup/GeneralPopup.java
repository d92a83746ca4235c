/*
 * A base dialog that rescales sizes designed for an 800x1280 screen to the device's actual pixels.
 * It removes the title bar and window background, and wraps the subclass view from createView in a
 * LinearLayout with a shared background drawable. A subclass must call setPopupWidthAndHeight,
 * normally in its constructor, before the dialog is shown; until then the dialog has no content.
 */
package com.zenrono.loginlibrary.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bribelia.android.exceltutorial.R;

public abstract class GeneralPopup extends Dialog {
	
	protected Context context;
	protected int width;
	protected int height;
	protected float scaleX;
	protected float scaleY;
	
	public GeneralPopup(Context context) {
		super(context);
		this.context = context;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.height = context.getResources().getDisplayMetrics().heightPixels;
		// Scale factors: a 1080x1920 display gives scaleX 1.35 and scaleY 1.5, so a 700x800
		// request becomes a 945x1200 window.
		scaleX = width/800.0f;
		scaleY = height/1280.0f;
	}
	
	public GeneralPopup(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.height = context.getResources().getDisplayMetrics().heightPixels;
		scaleX = width/800.0f;
		scaleY = height/1280.0f;
	}
	
	protected void setPopupWidthAndHeight(int w, int h) {
		//Modifying the width and height based on scale factor
		getWindow().setLayout((int)(w*scaleX), (int) (h*scaleY));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A window feature must be requested before content is added, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout r = new LinearLayout(context);
		// Only the width is fixed for the view, and the height wraps its content inside the scaled
		// window.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(w*scaleX), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The subclass view is built here, so any field that createView reads must already be set
		// when this method is called.
		ViewGroup view = createView();
		view.setBackgroundResource(R.drawable.payment_dialog_background);
		view.setLayoutParams(params);
		r.addView(view);
		setContentView(r);
	}
	
	protected abstract ViewGroup createView();

}
