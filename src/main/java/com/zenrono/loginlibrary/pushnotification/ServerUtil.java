/*
 * Registers the device for GCM push messages and reports the user, group, registration id and
 * timezone to a backend. registerForPushNotification chooses a user name (the login name,
 * otherwise the email) and records a timestamp in preferences. If there is no GCM id yet, it only
 * requests one; otherwise it calls register. register shows progress messages and starts the
 * LoadAssetsData background task, which runs registerOnServer to make the HTTP call. The device is
 * marked as registered on the server as soon as the task is started, not when the request
 * completes.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.bribelia.android.exceltutorial.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helper class used to register the device for push notifications on the server.
 */
public class ServerUtil {

	/**
	 * Maximum number of registration attempts.
	 */
	private static final int MAX_ATTEMPTS = 5;

	/**
	 * Backoff time between retry attempts.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	/**
	 * Random instance.
	 */
	private static final Random random = new Random();
	
	/*
	 * Intended to call this class for registering push notification for a particular group	
	 */
	public void registerForPushNotification(Context context) {
		UserLoginData userLoginData = LoginTask
				.getBookStoreUserLoginData(context);
		String email = UserEmailFetcher.getEmail(context);
		String userName = email;
		// The email is used unless the login data holds a non-empty user name.
		if (userLoginData.getUserName() != null
				&& userLoginData.getUserName().length() > 0) {
			userName = userLoginData.getUserName();
		}
		String groupId = "" + LoginLibUtils.getGroupId(context);

		// The timestamp is written before any GCM work, whatever the outcome of the registration.
		this.putNotificationSentForGroupId(context, groupId, userName);
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means GCM has not registered this device; this branch only sends the request
		// and does not call register.
		if (regId.equals("")) 
		{
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");} 
		else 
		{
			Log.e("amazon reg id", "ypyo" + groupId);
			register(context, regId, userName, groupId, null);
		}
		Log.e("amazon reg id", "registering" + groupId);
	}
	
	private void putNotificationSentForGroupId(Context context, String groupId,
			String usersEmail) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("pushNotificationSent",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Storing the registration time rather than a flag
		editor.putLong(groupId + "_" + usersEmail, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Register a device onto the server.
	 *
	 * @param context application's context.
	 * @param regId device's registration id.
	 * @param type optional registration type, sent only when not null.
	 */
	public void register(Context context, String regId, String userName, String groupId, String type) {
		Log.i("TAG", "registering device (regId = " + regId + ")");
		// The backoff starts at 2000 to 2999 ms and doubles after each failure. With a start of
		// 2500, the waits are 2500, 5000, 10000 and 20000 ms, and there is no wait after the fifth
		// attempt.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				String message = context.getString(R.string.server_registering,
						i, MAX_ATTEMPTS);
				PushNotificationUtil.displayMessage(context, message);
				try{
					// execute only queues the task, so HTTP failures never reach the outer catch.
					// A retry happens only when something in this try block throws synchronously.
					new LoadAssetsData(context, regId, userName, groupId, type).execute();
				}
				catch(NoClassDefFoundError ne){
					
				}
				// This is set before the background request has run, so it does not reflect the
				// server's reply.
				GCMRegistrar.setRegisteredOnServer(context, true);
				message = context.getString(R.string.server_registered);
				PushNotificationUtil.displayMessage(context, message);
				return;
			} catch (Exception e) {
				LoginLibUtils.logException(e);
				// Retrying on any error.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					// The sleep blocks the calling thread. On interrupt, the flag is restored and
					// the method returns without showing the error message.
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted - exit.
					e1.printStackTrace();
					Thread.currentThread().interrupt();
					return;
				}
				backoff *= 2;
			}
		}
		// This is reached only after the fifth attempt has thrown.
		String message = context.getString(R.string.server_register_error,
				MAX_ATTEMPTS);
		PushNotificationUtil.displayMessage(context, message);
	}

	/**
	 * Register this account/device pair within the server.
	 */
	private void registerOnServer(Context context, final String registrationId,
			final String username, final String groupId, final String type) {
		try {
			String registrationIdEncode = URLEncoder.encode(registrationId,
					"UTF-8");
			// URLEncoder applies form encoding, so a space in a path segment becomes '+'.
			String userNameEncode = URLEncoder.encode(username, "UTF-8");
			String groupIdEncode = URLEncoder.encode(groupId, "UTF-8");
			String urlStr = "http://backend.example/user/user/updateGCMDataOfUser/" + userNameEncode + "/"
					+ registrationIdEncode + "/" + groupIdEncode;
			LoginLibUtils loginLibUtils = new LoginLibUtils();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if(type != null) {
				nameValuePairs.add(new BasicNameValuePair("type", type));
			}
			
			// The raw offset ignores daylight saving time; UTC+5:30 is 19800000 ms, which is sent
			// as 330 minutes.
			int rawOffsetMillis = TimeZone.getDefault().getRawOffset();
			// Converting the raw offset from milliseconds to minutes
			nameValuePairs.add(new BasicNameValuePair("timezone", "" +TimeUnit.MINUTES.convert(rawOffsetMillis, TimeUnit.MILLISECONDS)));
			LoginLibUtils.log("TimeZone.getDefault()-activated", "" +TimeUnit.MINUTES.convert(rawOffsetMillis, TimeUnit.MILLISECONDS) + "time" );
			
			String details = loginLibUtils.getDataFromWeb(context, urlStr, nameValuePairs, 3000L, false, 1);
			// The registration id is stored locally only when the server returns a non-empty
			// reply; a null or empty reply leaves it unchanged.
			if (details != null && details.length() != 0) {
				LoginLibUtils.log("response", details + "res");
				LoginLibUtils.setRegistrationId(context, registrationId);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * AsyncTask that registers the device on the server in the background.
	 */
	private class LoadAssetsData extends AsyncTask<Void, Integer, Void> {
		private String registrationId;
		private String username;
		private String groupId;
		private Context context;
		String type;

		public LoadAssetsData(Context appContext, final String registrationId,
				final String username, final String groupId, final String type) {
			this.context = appContext;
			this.registrationId = registrationId;
			this.groupId = groupId;
			this.username = username;
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {

			registerOnServer(context, registrationId, username, groupId, type);
			return null;
		}
	}
}
