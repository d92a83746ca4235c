/*
 * An activity whose only job is to show a "no internet connection" alert over an empty full-screen
 * layout. The dialog's Cancel button just closes it, and its other button opens the system
 * wireless settings. Any dismissal of the dialog finishes the activity. Analytics tracking is
 * started in onStart and stopped in onStop.
 */
package com.zenrono.loginlibrary.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.util.ArrayList;

public class DownloadFailedActivity extends Activity {
	
	private Context context;
	ArrayList<StoreBook> storeBooks;
	public static boolean downloadActivityFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The activity is kept as a field so the anonymous dialog listeners below can build the
		// dialog and start the settings screen from it.
		this.context = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The blank layout fills the screen so that only the dialog is visible, drawn over an
		// empty backdrop.
		RelativeLayout r = new RelativeLayout(this);
		r.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(r);
		showDownloadPrompt();
	}
	
	private void showDownloadPrompt() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	 
		// Setting Dialog Title
		alertDialog.setTitle("Your internet connection is not working.");
	 
		// Setting Dialog Message
		alertDialog.setMessage("Please check your internet connection.");
	 
		// Setting Negative "Cancel" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				"Go To Settings", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi") public void onClick(DialogInterface dialog, int which) {
						// Dismissing here fires the dismiss listener, which finishes this
						// activity, so leaving the settings screen does not return to this prompt.
						dialog.dismiss();			
						context.startActivity(new Intent(
				                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					} 
		});
		
		// Closing the activity once the dialog is dismissed
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// This runs for either button and for a back-press cancel, because a cancelled
				// dialog is also dismissed.
				finish();
			}
		});
		// Showing Alert Message
		alertDialog.show();		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This call is paired with stopEasyTracker in onStop, so tracking covers only the time the
		// activity is visible.
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
