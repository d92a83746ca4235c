package com.zenrono.loginlibrary.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Base of the screen a notification tap opens: the app says how it starts, buys and closes; the
 * kinds of reminder the user has tapped are kept here.
 */
public abstract class CommonPushNotificationActivity extends Activity {

	private static final String TAPPED_PREFERENCES = "pushNotificationTapped";

	protected Intent intent;

	protected abstract void startApplication();

	protected abstract void initiatePurchase(String productId, String groupId, String projectId);

	protected abstract void closeActivity();

	public static void putSubscribeNotification(Context context, boolean tapped) {
		putTapped(context, "subscribe", tapped);
	}

	public static void putRegisterNotification(Context context, boolean tapped) {
		putTapped(context, "register", tapped);
	}

	public static void putshowNotification(Context context, boolean tapped) {
		putTapped(context, "showNotification", tapped);
	}

	private static void putTapped(Context context, String type, boolean tapped) {
		SharedPreferences.Editor editor = context.getApplicationContext()
				.getSharedPreferences(TAPPED_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putBoolean(type, tapped);
		editor.commit();
	}
}
