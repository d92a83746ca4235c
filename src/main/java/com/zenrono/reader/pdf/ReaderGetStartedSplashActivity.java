/*
 * Shows a portrait-locked splash screen and decides where the user goes next. A user with a stored
 * non-empty user name who is also logged in through the new API is sent to PostLoginActivity after
 * one second, with group id 4441 stored first. Anyone else goes straight to GSGetStartedActivity
 * when the device is online. Otherwise the splash stays up with a toast asking for a connection.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.bribelia.android.exceltutorial.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads the splash
 */
public class ReaderGetStartedSplashActivity extends Activity {

	/**
	 * Created only on the logged-in path, so it stays null otherwise.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpUi();
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);

		// All three must hold: stored login data, a non-empty user name, and a login through the
		// new API.
		if (userLoginData != null && userLoginData.getUserName() != null && userLoginData.getUserName().length() > 0
				&& LoginLibUtils.isLoggedInWithNewApi(ReaderGetStartedSplashActivity.this)) {
			setTimer();
		} else {
			LoginLibUtils.log("in on ", "create");
			// An offline first-time user gets only the toast; no other screen is started and the
			// splash stays open.
			if (LoginLibUtils.isConnected(this))
				startGetStartedActivity();
			else {
				Toast toast = Toast.makeText(this, "Please connect to network for first usage!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		LoginLibUtils.trackFlurryEvent("Splash_Screen_Displayed", null);
		LoginLibUtils.setScales(this);
	}

	private void setTimer() {
		timer = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the Timer's own background thread, so startActivity and finish
				// are called from there.
				startPostLoginActivity();
			}
		};

		// The delay is 1000 ms, i.e. one second on the splash.
		timer.schedule(task, 1000);

	}

	private void startGetStartedActivity() {
		Intent intent = new Intent(this, GSGetStartedActivity.class);
		startActivity(intent);
		finish();
	}

	private void setUpUi() {
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_splash_powered);
		View loadingBar = findViewById(R.id.splashloadingBar);
		// The loading bar is shown or hidden by a constant from the login library.
		if (LoginLibConstants.SHOW_PROGRESS_BAR_ONSPLASH)
			loadingBar.setVisibility(View.VISIBLE);
		else
			loadingBar.setVisibility(View.GONE);

		View poweredByImage = findViewById(R.id.splashPoweredLogo);
		poweredByImage.setVisibility(View.GONE);

		// Do not allow splash to rotate
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer's thread ends with the screen, and its task does not fire once the screen is gone.
		if (timer != null)
			timer.cancel();
		System.gc();
	}

	private void startPostLoginActivity() {
		// The group id is stored before PostLoginActivity starts; the same value is hardcoded in
		// ReaderAppLauncherActivity.
		LoginLibUtils.setGroupId(4441, ReaderGetStartedSplashActivity.this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "MS Excel Tutorial");
		startActivity(loginActivityIntent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

}
