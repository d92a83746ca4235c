/*
 * Shows a get-started intro screen and registers the user through a RegisterLoginTask subclass
 * when its button is tapped. The logo, banner, texts and button are all sized from the scale
 * factors that LoginLibUtils.setScales sets, so onCreate must call it before setViews, which
 * derives every size from LoginLibConstants.scaleX and scaleY. With a connection, a tap hides the
 * button, shows the progress view and starts the task. The task's callbacks forward to
 * authenticationCompleted, which opens PostLoginActivity and finishes this screen, or to
 * authenticationFailed, which restores the button.
 */
package com.zenrono.bookstore.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.RegisterLoginTask;
import com.bribelia.android.exceltutorial.R;

public class GSGetStartedActivity extends Activity {

	private float textSize;

	private float smalltextSize;

	private TextView openGradestackBtn;

	private View autologinProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_get_started_screen);
		// Must run before setViews, which reads the scale factors this fills in.
		LoginLibUtils.setScales(this);

		setViews();
	}

	private void setViews() {

		textSize = 50 * LoginLibConstants.scaleX;
		smalltextSize = 42 * LoginLibConstants.scaleX;

		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		autologinProgressBar = findViewById(R.id.autologinProgressBar);
		// Stays hidden until a tap starts registration; authenticationFailed hides it again.
		autologinProgressBar.setVisibility(View.INVISIBLE);
		setGSLogo(gsIntroLogo);

		View gsIntroThirdImage = findViewById(R.id.gsIntroThirdImage);
		RelativeLayout.LayoutParams gsIntroThirdImageParams = (RelativeLayout.LayoutParams) gsIntroThirdImage
				.getLayoutParams();

		int imageWidth = 801;
		int imageHeight = 178;

		// Aspect ratio of the banner image, 801 / 178 = 4.5, used to keep its height in proportion
		// to the width chosen below.
		float imageScale = (float) imageWidth / (float) imageHeight;

		int bannerWidth = (int) (800 * LoginLibConstants.scaleX);

		// Caps the width at the image's own 801 px so it is never stretched past it: scaleX 1.5
		// gives 1200, capped to 801 with height 178, while scaleX 0.9 gives 720 and height 720 /
		// 4.5 = 160.
		if (bannerWidth > 801) {
			bannerWidth = 801;
		}

		gsIntroThirdImageParams.width = bannerWidth;
		gsIntroThirdImageParams.height = (int) (bannerWidth / imageScale);
		gsIntroThirdImageParams.topMargin = (int) (120 * LoginLibConstants.scaleY);
		gsIntroThirdImage.setLayoutParams(gsIntroThirdImageParams);

		TextView dummyWatchTxt = (TextView) findViewById(R.id.dummyWatchTxt);
		dummyWatchTxt.setText("Welcome to Excel Tutorial");

		TextView dummyFlashTxt = (TextView) findViewById(R.id.dummyFlashTxt);
		dummyFlashTxt.setText("Practice Tests & Notes");

		TextView dummyFlashSubTxt = (TextView) findViewById(R.id.dummyFlashSubTxt);
		dummyFlashSubTxt.setText("for mastering Excel.");

		openGradestackBtn = (TextView) findViewById(R.id.openGradestackBtn);
		View openGradestackBtnLayout = findViewById(R.id.openGradestackBtnLayout);

		// Sizes are in raw pixels, so they follow scaleX rather than the system font scale.
		dummyWatchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyFlashTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		dummyFlashSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);

		RelativeLayout.LayoutParams dummyWatchTxtParams = (RelativeLayout.LayoutParams) dummyWatchTxt
				.getLayoutParams();
		RelativeLayout.LayoutParams dummyFlashTxtParams = (RelativeLayout.LayoutParams) dummyFlashTxt
				.getLayoutParams();

		dummyWatchTxtParams.topMargin = (int) (110 * LoginLibConstants.scaleY);
		dummyFlashTxtParams.topMargin = (int) (40 * LoginLibConstants.scaleY);

		// set the properties of button here.
		setButtonSize(openGradestackBtn, this);

		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtnLayout
				.getLayoutParams();
		openGradestackBtnParams.topMargin = (int) (130 * LoginLibConstants.scaleY);
		openGradestackBtnLayout.setLayoutParams(openGradestackBtnParams);

		openGradestackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown and the button stays visible.
				if (LoginLibUtils.isConnected(GSGetStartedActivity.this)) {
					// Swapping the button for the progress view blocks repeated taps while the
					// task runs.
					autologinProgressBar.setVisibility(View.VISIBLE);
					openGradestackBtn.setVisibility(View.INVISIBLE);

					doUseridentification();
				} else {
					LoginLibUtils.showToastInCenter(GSGetStartedActivity.this,
							"Please connect to internet for getting started.");
				}
			}
		});

	}

	private void setGSLogo(View gsIntroLogo) {
		RelativeLayout.LayoutParams gsIntroLogoImageParams = (RelativeLayout.LayoutParams) gsIntroLogo
				.getLayoutParams();
		gsIntroLogoImageParams.height = (int) (100 * LoginLibConstants.scaleY);
		gsIntroLogoImageParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		gsIntroLogo.setLayoutParams(gsIntroLogoImageParams);
	}

	private void setButtonSize(TextView openGradestackBtn, Context context) {
		// This local size shadows the field and is turned into inches using the horizontal screen
		// density, so the cap below is a physical size.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		LoginLibUtils.log("textsize", "t" + textSizeInInch);

		// Caps the button text at 0.15 inch: 45 * 1.35 = 60.75 px on a 320 dpi screen is about
		// 0.19 inch, so 0.15 is used instead.
		if (textSizeInInch > 0.15) {
			textSizeInInch = 0.15f;
		}
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN,
				textSizeInInch);
		resizeButton(openGradestackBtn, context);

	}

	private void resizeButton(View openGradestackBtn, Context context) {
		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn
				.getLayoutParams();
		openGradestackBtnParams.height = (int) (70 * LoginLibConstants.scaleY);
		int width = (int) (740 * LoginLibConstants.scaleX);
		// This height replaces the one set just above and is capped at 160 px, so scaleY 1.5 gives
		// 172 and then 160; the width has no cap.
		int h = (int) (115 * LoginLibConstants.scaleY);

		LoginLibUtils.log("width", width + "s");
		LoginLibUtils.log("h", h + "s");

		if (h > 160) {
			h = 160;
		}

		openGradestackBtnParams.width = width;
		openGradestackBtnParams.height = h;

		openGradestackBtn.setLayoutParams(openGradestackBtnParams);
	}

	protected void doUseridentification() {

		// startPostLoginActivity parses and stores this same group id literal once authentication
		// completes.
		CustomRegisterLoginTask registerLoginTask = new CustomRegisterLoginTask(
				"4441", this);
		registerLoginTask.execute();

	}

	private void startPostLoginActivity() {
		LoginLibUtils.setGroupId(Integer.parseInt("4441"),
				this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "MS Excel Tutorial");

		startActivity(loginActivityIntent);
		// finish removes this screen, so going back from the post-login screen does not return
		// here.
		finish();
	}

	protected void authenticationCompleted() {

		startPostLoginActivity();
		LoginLibUtils.trackFlurryEvent("Signup_Successful", null);

	}

	protected void authenticationFailed() {
		// Undoes the swap made in onClick so the user can retry.
		autologinProgressBar.setVisibility(View.INVISIBLE);
		openGradestackBtn.setVisibility(View.VISIBLE);
		LoginLibUtils.showToastInCenter(GSGetStartedActivity.this,
				"Some error occurred.");

	}

	/**
	 * Bridges the task's result callbacks to the enclosing activity's methods of the same names;
	 * the other overrides only delegate to the parent task.
	 */
	private class CustomRegisterLoginTask extends RegisterLoginTask {

		public CustomRegisterLoginTask(String GSGroupId, Context context) {
			super(GSGroupId, context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			super.doInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void authenticationCompleted() {
			GSGetStartedActivity.this.authenticationCompleted();
		}

		@Override
		protected void authenticationFailed() {
			GSGetStartedActivity.this.authenticationFailed();
		}

	}

}
