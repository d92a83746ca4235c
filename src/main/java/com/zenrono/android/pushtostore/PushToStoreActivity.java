/*
 * Full-screen page that promotes the course store. onCreate inflates the layout and calls
 * setScales before the sizing helpers, which multiply fixed design sizes by
 * LoginLibConstants.scaleX and scaleY. Each helper looks up its view and edits its layout params
 * in place. The button's click handler records a tracking event and then opens the store through
 * LoginLibUtils.
 */
package com.zenrono.android.pushtostore;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

public class PushToStoreActivity extends SherlockActivity {
	
	private View headingTxt;
	private TextView subHeadingTxt;
	private View pushImageView;
	private View gotoPlayStoreBtnLayout;
	private View pushToStoreBtnArrow;
	private TextView gotoPlayStoreBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_to_store_layout);
		// Must come before the set* helpers below, since each of them reads the scale factors.
		LoginLibUtils.setScales(this);
		setheadingTxt();
		setSubHeadingTxt();
		setpushImageView();
		setgotoPlayStoreBtnLayout();
		
		/*Track page view*/
		LoginLibUtils.trackPageView(this, "Push To Store Page", false);
	}

	private void setheadingTxt() {
		headingTxt = findViewById(R.id.headingTxt);
		// The params object is changed in place with no setLayoutParams call; this takes effect
		// because onCreate runs before the first layout pass.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headingTxt.getLayoutParams();
		lp.topMargin = (int) (90 * LoginLibConstants.scaleY);
		lp.width = (int)(530 * LoginLibConstants.scaleX);
		// Fixed aspect ratio of 4.9 to 1: at scaleX 1 the heading is 530 pixels wide and
		// (int)(530/4.9) = 108 high.
		lp.height = (int)(lp.width/ 4.9f);
		
	}

	private void setSubHeadingTxt() {
		subHeadingTxt = (TextView)findViewById(R.id.subHeadingTxt);
		subHeadingTxt.setText("Learn Office, Programming & more with 100+ Free courses");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subHeadingTxt.getLayoutParams();
		lp.topMargin = (int) (20 * LoginLibConstants.scaleY);
		float textSizePixels = 45 * LoginLibConstants.scaleY;
		// Using pixel units keeps setTextSize from applying the font scale a second time. At
		// scaleY 2 the text is 90 pixels.
		subHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
		
	}

	private void setpushImageView() {
		pushImageView = findViewById(R.id.pushImageView);
		RelativeLayout.LayoutParams rp =(RelativeLayout.LayoutParams) pushImageView.getLayoutParams();
		// Width and height both use scaleY, so the image stays square, e.g. 750 by 750 at scaleY
		// 1.5.
		rp.width = (int) (500*LoginLibConstants.scaleY );
		rp.height= (int) (500*LoginLibConstants.scaleY);
		rp.topMargin = (int)(80 * LoginLibConstants.scaleY);
		
	}

	private void setgotoPlayStoreBtnLayout() {
		
		gotoPlayStoreBtnLayout = findViewById(R.id.gotoPlayStoreBtnLayout);
		gotoPlayStoreBtn = (TextView)findViewById(R.id.gotoPlayStoreBtn);
		pushToStoreBtnArrow = findViewById(R.id.pushToStoreBtnArrow);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gotoPlayStoreBtnLayout.getLayoutParams();
		lp.height = (int)(200 * LoginLibConstants.scaleY);
		float textSizePixels = 50 * LoginLibConstants.scaleY;
		gotoPlayStoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
		
		gotoPlayStoreBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				/*Track page view*/
				LoginLibUtils.trackPageView(PushToStoreActivity.this, "Download Store Clicked", false);
				
				LoginLibUtils.gotoCourseStore(PushToStoreActivity.this);
			}
		});
		
	}

	
}
