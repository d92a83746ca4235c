/*
 * A WebView that hides its zoom buttons, swallows long clicks and drives a separate scroll-bar
 * view placed beside it. getTranslationDelataY or setScrollBarHeight works out the bar's height
 * and translationDelataY, the ratio of bar travel to scroll range, from the content height scaled
 * by density and the view's own height. onScrollChanged then multiplies each new scroll offset by
 * that ratio to set the bar's top margin. setScrollBarView has to be called before the bar can
 * move, and until a size method has run the ratio is 0, so the bar sits at the top. onSizeChanged
 * calls the page's getSizeOfCardWrappers and initialize JavaScript functions, so the loaded page
 * must define them.
 */
package com.weldavio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.lang.reflect.Method;

@SuppressLint("UseValueOf")
public class NewHTMLWebView extends WebView implements View.OnLongClickListener{
	private Context context;

	private boolean mScrolling = false;
	private float mScrollDiffY = 0, mLastTouchY = 0, mScrollDiffX=0, mLastTouchX=0;

	public OnBottomReachedListener mOnBottomReachedListener = null;
	
	private boolean topReached, bottomReached;
	private ZoomButtonsController zoom_controll;
	
	public interface OnBottomReachedListener 
	{
	    public void onBottomReached(View view, boolean changed);
	    public void onTop(View view, boolean changed);
	}

	
	@SuppressLint("NewApi")
	public NewHTMLWebView(Context context) {
		this(context, null);
		// Only this constructor sets the software layer and installs the long-click listener; the
		// attribute constructors skip both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.context = context;
		disableControls();
		setup(context);
	}

	protected void setup(Context context) 
	{
		setOnLongClickListener(this);
	}
	@Override
	public boolean onLongClick(View v) {
		mScrolling = true;
		return true;
	}
	public boolean isWebViewScrollable() {
		return webViewScrollable;
	}

	public void setWebViewScrollable(boolean webViewScrollable) {
		this.webViewScrollable = webViewScrollable;
	}

	private boolean webViewScrollable;
	
	public NewHTMLWebView(Context context, AttributeSet attr) {
		this(context, attr, 0);
		disableControls();
	}

	public NewHTMLWebView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		disableControls();
	}

	public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener, int offset) 
	{
	    mOnBottomReachedListener = onBottomReachedListener;
	}
	public float getDensity() {
		// Dividing by DENSITY_DEFAULT (160) gives the scale factor, e.g. 320 dpi gives 2.0; this
		// turns getContentHeight's CSS pixels into screen pixels.
		final float deviceDensity = getResources().getDisplayMetrics().densityDpi;

		float density = deviceDensity / DisplayMetrics.DENSITY_DEFAULT;
		return density;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public boolean isBottomReached() {
		return bottomReached;
	}

	public void setBottomReached(boolean bottomReached) {
		this.bottomReached = bottomReached;
	}

	public boolean isTopReached() {
		return topReached;
	}

	public void setTopReached(boolean topReached) {
		this.topReached = topReached;
	}
	@SuppressLint("NewApi")
	private void disableControls() {
		  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
		   getSettings().setBuiltInZoomControls(true);
		   getSettings().setDisplayZoomControls(false);
		  }else{
		   getControlls();
		  }
		 }
	private void getControlls() {

		  // Any reflection failure is logged and ignored, leaving zoom_controll null and the
		  // buttons as they were.
		  try 
		  {
		   Class webview = Class.forName("android.webkit.WebView");
		   Method method = webview.getMethod("getZoomButtonsController");
		   zoom_controll = (ZoomButtonsController) method.invoke(this, null);
		   zoom_controll.setVisible(false);
		  }catch (Exception ex) 
		  {
		
			  LoginLibUtils.logException(ex);	
		  }
		 }
	public float getDensityDependentValue(float val, Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Returns display density
		float density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		// Multiplies by the density factor, e.g. 10 at 240 dpi (1.5) gives 15 pixels;
		// getDensityIndependentValue divides instead.
		return val * density;
	}
	
	public float getDensityIndependentValue(float val, Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Returns display density
		float density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		return val / density;
	}
	
	private float translationDelataY;
	private View scrollBarView;
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		if(scrollBarView != null)
		{
			// The cast needs the bar's parent to be a RelativeLayout. The offset uses whatever
			// ratio the last size computation left.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollBarView.getLayoutParams();
			lp.topMargin = (int)(t * translationDelataY); 
			scrollBarView.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		
		super.onSizeChanged(w, h, ow, oh);
		LoginLibUtils.log("size","changed");
		// The JavaScript is re-run on every size change. initialize runs only when the width
		// changed, so a change in height alone does not reinitialise the page.
		this.loadUrl("javascript:getSizeOfCardWrappers();");
		if(ow != w)
		{
		this.loadUrl("javascript:initialize();");
		}
	}
	
	public float getTranslationDelataY(int  contentHeight) 
	{
		
		// contentHeight is expected in CSS pixels, like getContentHeight, and is scaled to screen
		// pixels here.
		float height = contentHeight * getDensity();	
		float webviewHeight = getHeight();
		// Bar length is viewport squared over content height, e.g. content 2000px and view 500px
		// give 500 / (2000/500) = 125px. Content no taller than the view gets a 0px bar, hidden.
		float scrollBarHeight = height > webviewHeight ? webviewHeight / (height/webviewHeight) : 0;
		
		if(height <= 0 || webviewHeight <= 0 || scrollBarHeight < 0)
		{
			// -1 is returned before translationDelataY is touched, so onScrollChanged keeps using
			// the previous ratio.
			return -1;
		}
		// Maps the scroll range onto the bar's travel: with the numbers above,
		// (500-125)/(2000-500) = 0.25, so scrollY 1500 puts the bar at 375px, the bottom. Content
		// no taller than the view has no scroll range, so the hidden bar stays at 0.
		translationDelataY = scrollBarHeight > 0 ? (webviewHeight - scrollBarHeight)/(height - webviewHeight) : 0;
		LoginLibUtils.log("height", "" +height);
		LoginLibUtils.log("webviewHeight","" +webviewHeight );
		LoginLibUtils.log("scrollBarHeight","" +scrollBarHeight);
		LoginLibUtils.log("translationY","" +translationDelataY);
		LoginLibUtils.log("getScrollY()","" +getScrollY());
		
		if(scrollBarView != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollBarView.getLayoutParams();
			// The bar is placed at the current scroll position right away, so it is correct even
			// before the next scroll event.
			lp.topMargin = (int)(getScrollY() * translationDelataY);
			lp.height = (int) scrollBarHeight;
			scrollBarView.setLayoutParams(lp);
		}
		return translationDelataY;
	}
	
	public void setScrollBarHeight() 
	{
		
		// Same computation as getTranslationDelataY, but it reads the content height itself and
		// returns nothing when a height is not positive.
		float height = getContentHeight() * getDensity();	
		float webviewHeight = getHeight();
		float scrollBarHeight = height > webviewHeight ? webviewHeight / (height/webviewHeight) : 0;
		
		if(height <= 0 || webviewHeight <= 0 || scrollBarHeight < 0)
		{
			return;
		}
		translationDelataY = scrollBarHeight > 0 ? (webviewHeight - scrollBarHeight)/(height - webviewHeight) : 0;
		LoginLibUtils.log("height", "" +height);
		LoginLibUtils.log("webviewHeight","" +webviewHeight );
		LoginLibUtils.log("scrollBarHeight","" +scrollBarHeight);
		LoginLibUtils.log("translationY","" +translationDelataY);
		
		if(scrollBarView != null)
		{
			// Only the bar's height changes here, not its position. Plain ViewGroup.LayoutParams
			// is used, so any parent layout type works.
			ViewGroup.LayoutParams lp = scrollBarView.getLayoutParams();
			lp.height = (int) scrollBarHeight;
			scrollBarView.setLayoutParams(lp);
		}
	}
	
	public View getScrollBarView() {
		return scrollBarView;
	}

	public void setScrollBarView(View scrollBarView) {
		this.scrollBarView = scrollBarView;
	}

}
