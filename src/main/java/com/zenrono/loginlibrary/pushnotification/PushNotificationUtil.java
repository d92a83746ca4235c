package com.zenrono.loginlibrary.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Push helpers: status messages for whoever listens, and the one tapped notification whose action
 * waits for the app's category screen.
 */
public class PushNotificationUtil {

	/** Broadcast that carries a status message in the extra "message". */
	public static final String DISPLAY_MESSAGE_ACTION = "com.zenrono.loginlibrary.pushnotification.DISPLAY_MESSAGE";

	private static final String PENDING_PREFERENCES = "pendingPushNotification";

	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps the notification until getPushNotificationInfo takes it.
	 */
	public static void putPushNotificationInfo(Context context, PushNotificationInfo pushNotificationInfo) {
		SharedPreferences.Editor editor = context.getApplicationContext()
				.getSharedPreferences(PENDING_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString("info", new Gson().toJson(pushNotificationInfo));
		editor.commit();
	}

	/**
	 * Takes the kept notification, so that its action runs once; null when none is kept.
	 */
	public static PushNotificationInfo getPushNotificationInfo(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PENDING_PREFERENCES, Context.MODE_PRIVATE);
		String info = preferences.getString("info", null);
		if (info == null) {
			return null;
		}
		preferences.edit().remove("info").commit();
		return new Gson().fromJson(info, PushNotificationInfo.class);
	}
}
