/*
 * Sets default texts for two subscribe and two get-started notifications as soon as the task is
 * built. In the background it then fetches a JSON array of notification texts for a store or group
 * id. Each entry goes to the matching alarm helper under its index, through the same calls the
 * defaults used. After parsing, whether or not the JSON was valid, it records through
 * putLoadNotificationRun that the load ran. A null or empty response skips parsing, so that flag
 * is not written then.
 */
package com.zenrono.reader.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadNotificationsTask extends AsyncTask<Void, Integer, Void> {

	private Context context;
	private String uniqueId;
	/**
	 * Chooses between the store path and the group-id path for uniqueId when the request URL is
	 * built.
	 */
	private boolean isStore;
	
	public LoadNotificationsTask(Context context, String uniqueId, boolean isStore){
		this.context = context;
		this.isStore = isStore;
		this.uniqueId = uniqueId;
		
		// A single instance is refilled and passed four times, so each call must read its texts
		// before the next setters overwrite them.
		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();	
		pushNotificationInfo.setTitle(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE);
		// Running the defaults in the constructor puts them in place before the fetch starts, and
		// they are all that is passed if the fetch returns nothing.
		CourseSubscriptionNotificationAlarm.putSubscribeNotification(context, pushNotificationInfo, 1);
		
		pushNotificationInfo.setTitle(LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE);
		CourseSubscriptionNotificationAlarm.putSubscribeNotification(context, pushNotificationInfo, 2);
		
		pushNotificationInfo.setTitle(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE);
		GetStartedNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, 1);
		
		pushNotificationInfo.setTitle(LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE);
		GetStartedNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, 2);
	}

	@Override
	protected Void doInBackground(Void... params) {
		LoginLibUtils loginLibUtils = new LoginLibUtils();
		String stringToAppend;
		
		// For id 42 the suffix is /store/42 when isStore is true, otherwise /groupId/42.
		if(isStore)
		  stringToAppend = "/store/" + uniqueId;
		else
		  stringToAppend = "/groupId/" + uniqueId;
		
		// Appends the suffix to the notification-text URL and fetches it without cookies.
		String notificationText = loginLibUtils.getDataFromWebWithoutCookie(context, LoginLibConstants.GET_NOTIFICATION_TEXT_URL + stringToAppend, null, 3000L, false, 1);
				
		if(notificationText != null && notificationText.length() > 0){
			parseResponse(notificationText);
		}
		
		return null;
	}

	private void parseResponse(String responseText) {
		try {
			JSONArray notificationInfoArray = new JSONArray(responseText);
			for(int i=0; i < notificationInfoArray.length(); i++){
				JSONObject notificationInfoJson = notificationInfoArray.getJSONObject(i);
				// Every entry must have all five keys; a missing key throws JSONException, which
				// ends the loop, so later entries are dropped while earlier ones were already
				// passed on.
				String type = notificationInfoJson.getString("type");
				String title = notificationInfoJson.getString("title");
				String message = notificationInfoJson.getString("msg");
				String longMessage = notificationInfoJson.getString("longMsg");
				String index = notificationInfoJson.getString("index");
				
				PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();	
				pushNotificationInfo.setTitle(title);
				pushNotificationInfo.setMessage(message);
				pushNotificationInfo.setLongMessage(longMessage);
				// Matching is by substring and subscribe is tested first, so a type such as
				// subscribeGetStarted goes to the subscription helper and a type matching neither
				// is skipped; an index of "2" is passed as slot 2, the slot the second default
				// used.
				if(type.contains("subscribe"))
					CourseSubscriptionNotificationAlarm.putSubscribeNotification(context, pushNotificationInfo, Integer.parseInt(index));
				else if(type.contains("getStarted"))
					GetStartedNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, Integer.parseInt(index));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sits after the catch, so the flag is set even when the JSON was malformed.
		GetStartedNotificationAlarm.putLoadNotificationRun(context, true);
	} 
	
}
