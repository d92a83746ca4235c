/*
 * Handles a tap on a notification built by SendPushNotificationUtil. It reads the notification id
 * from the intent, cancels that notification and checks a per-id boolean in the
 * pushNotificationStatus preferences. The sender writes false for the id when it builds the
 * intent. A true or absent value only launches the reader and finishes, so the action behind a
 * notification runs once. Otherwise the flag is set to true, and the info's action type chooses
 * between launching the reader, opening a URL or storing the info for the reader before the
 * activity closes.
 */
package com.zenrono.reader.pushnotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends CommonPushNotificationActivity{
	
	/**
	 * A missing key defaults to true, so an id never marked through setStatusOfNotificationIntent
	 * counts as already handled.
	 */
	private boolean getStatusOfNotificationIntent(int uniqueId){
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("pushNotificationStatus",Context.MODE_PRIVATE);
		return preferences.getBoolean( uniqueId+"", true);
	}
	
	/**
	 * The key is the id as decimal text, e.g. 12345 becomes "12345"; commit writes synchronously,
	 * so the flag is stored before the caller goes on to build the PendingIntent.
	 */
	public static void setStatusOfNotificationIntent(Context context,int uniqueId,boolean value){
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("pushNotificationStatus",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(uniqueId+"",value); 
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stores the launching intent in the inherited field before its extras are read.
		intent = getIntent();
		
		Bundle extras = intent.getExtras();
		// getInt yields 0 when the extra is absent.
		int iUniqueId = extras.getInt("iUniqueId");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels by the same id the sender passed to notify, so the notification goes away
        // whichever branch follows.
        notificationManager.cancel(iUniqueId);
        if(getStatusOfNotificationIntent(iUniqueId))
        {
			LoginLibUtils.log("used", "used");
			startApplication();
			finish();
        }
        else
        {
        	// Set to true before dispatching, so a later tap on the same intent takes the
        	// plain-launch branch.
        	setStatusOfNotificationIntent(this, iUniqueId, true);
			PushNotificationInfo pushNotificationInfo= (PushNotificationInfo)extras.getSerializable("pushNotificationInfo");

			// Action types compare ignoring case; a type matching none of the named ones falls
			// through to onQuestionPost.
			if(pushNotificationInfo.getActionType().equalsIgnoreCase("subscribe")){
				putSubscribeNotification(this, true);
				startApplication();	
				
				JSONObject loginParams = new JSONObject();
				try {
					loginParams.put("type", "subscribe");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			} else if(pushNotificationInfo.getActionType().equalsIgnoreCase("register")){
				LoginLibUtils.log("in register","yoyo");
				putRegisterNotification(this, true);
				startApplicationForRegistration();	
				
				JSONObject loginParams = new JSONObject();
				try {
					loginParams.put("type", "register");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
			else if(pushNotificationInfo.getActionType().equalsIgnoreCase("openApp")){
				String secAction = pushNotificationInfo.getSecondaryAction();
				// A null or empty secondary action means a plain launch; otherwise the info is
				// stored for the reader first.
				if(secAction == null || secAction.length() < 1)
					startApplication();
				else
					onQuestionPost(pushNotificationInfo);
			}
			else if(pushNotificationInfo.getActionType().equalsIgnoreCase("install")){
				// FLAG_ACTIVITY_NEW_TASK lets the view intent open the info's URL in another app;
				// this branch does not launch the reader.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pushNotificationInfo.getUrl())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(i);
			}
			else if(pushNotificationInfo.getActionType().equalsIgnoreCase("showNotification")){
				putshowNotification(this, true);
				startApplication();	
			}
			else {
				onQuestionPost(pushNotificationInfo);
			}
			
	        // Every branch of the first-open path ends here, finishing the activity after its
	        // launch intents are sent.
	        closeActivity();
        }
        
	}

	/**
	 * Stores the info through PushNotificationUtil before the reader starts, so it is already in
	 * place when the reader opens.
	 */
	private void onQuestionPost(PushNotificationInfo pushNotificationInfo) {
		
		PushNotificationUtil.putPushNotificationInfo(this, pushNotificationInfo);
		startApplication();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

	@Override
	protected void startApplication() {
		startActivity(new Intent(this, ReaderAppLauncherActivity.class));
	}
	
	/**
	 * Same launch as startApplication, with turnToPage set to 3 in the extras.
	 */
	protected void startApplicationForRegistration(){
		Intent i=new Intent(this, ReaderAppLauncherActivity.class);
		i.putExtra("turnToPage",3);
		startActivity(i);
	}

	@Override
	protected void initiatePurchase(String productId,String groupId,
			String projectId) {
	}

	@Override
	protected void closeActivity() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the inherited intent field on every resume; getIntent keeps returning the
		// launching intent unless setIntent replaced it.
		intent = getIntent();
	}

	
}
