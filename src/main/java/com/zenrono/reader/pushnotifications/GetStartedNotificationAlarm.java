/*
 * Runs as an alarm receiver that shows a get-started prompt, at most twice, when no user is signed
 * in or the user fails the newer login check. Its shown count and optional custom texts live in
 * the "getStarted" preferences: getRegisterNotification reads the count, selects the first or
 * second texts, advances the count and, on the first showing, schedules this receiver again a day
 * later. The remaining methods store custom texts and two independent boolean flags, each in its
 * own preferences file under the key "value".
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * shows the get started notification to users who are not logged in
 */
public class GetStartedNotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		UserLoginData data = LoginTask.getBookStoreUserLoginData(context);
		Context tempContext = context.getApplicationContext();
		LoginLibUtils.log("event", "receivedss" + (data != null ? data.getUserName() : null));
		// Any one condition suffices: missing login data, a null or empty user name, or a failed
		// new-API login check, so a user with a stored name who fails that check still gets the
		// prompt.
		if (data == null || data.getUserName() == null
				|| data.getUserName().length() <= 0
				|| !LoginLibUtils.isLoggedInWithNewApi(context)) {
			LoginLibUtils.log("event", "received in if");
			// Building the notification also advances the stored count, so reaching this call
			// counts as one showing.
			PushNotificationInfo pushNotificationInfo = GetStartedNotificationAlarm
					.getRegisterNotification(tempContext);
			if (pushNotificationInfo != null) {
				LoginLibUtils.log("event", "received in second if");
				SendPushNotificationUtil util = new SendPushNotificationUtil();
				util.generateNotification(tempContext, pushNotificationInfo, false);
				PushNotificationUtil.displayMessage(context,pushNotificationInfo.getMessage());
				JSONObject json = new JSONObject();
				try {
					json.put("type", "getStarted");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Defaults to 0 when nothing is stored, which selects the first notification.
	 */
	public static int getRegisterNotificationShownCount(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("getStarted", Context.MODE_PRIVATE);
		int count = preferences.getInt("count", 0);
		return count;
	}

	public static void putRegisterNotificationShownCount(Context context,
			int count) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("getStarted", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("count", count);
		editor.commit();
	}

	private static void resetAlarmForSecondRegistration(Context context) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent newIntent = new Intent(context,
				GetStartedNotificationAlarm.class);
		// The intent names this receiver explicitly, so it differs from the subscription alarm's
		// intent even though both use request code 0; FLAG_ONE_SHOT lets the pending intent be
		// sent only once.
		PendingIntent newPendingIntent = PendingIntent.getBroadcast(context, 0,
				newIntent, PendingIntent.FLAG_ONE_SHOT);
		
		// setting for at least 24 hours
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_DAY, newPendingIntent);

	}

	/**
	 * builds the get started notification for the number of times it has
	 * already been shown; returns null once both notifications were shown
	 * 
	 * @param context
	 * @return
	 */
	private static PushNotificationInfo getRegisterNotification(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("getStarted", Context.MODE_PRIVATE);
		String type = "register";
		String message;
		String title;
		String longMessage;
		int notificationCount = getRegisterNotificationShownCount(context);

		// Trace: count 0 uses the texts ending in 1, stores 1 and schedules the second run; count
		// 1 uses the texts ending in 2 and stores 2 without scheduling; count 2 or more returns
		// null. The count is written before the notification is shown, so a later failure still
		// uses up that showing.
		if (notificationCount == 0) {
			// Each field falls back separately to its library default when no custom text with
			// suffix 1 has been stored.
			message = preferences.getString("message1",
					LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_MESSAGE);
			title = preferences.getString("title1",
					LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_TITLE);
			longMessage = preferences.getString("longMessage1",
					LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE);

			putRegisterNotificationShownCount(context, 1);
			resetAlarmForSecondRegistration(context);
		} else if (notificationCount == 1) {

			message = preferences.getString("message2",
					LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_MESSAGE);
			title = preferences.getString("title2",
					LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_TITLE);
			longMessage = preferences.getString("longMessage2",
					LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE);

			putRegisterNotificationShownCount(context, 2);
		} else{
			// no more notifications
			return null;
		}

		PushNotificationInfo notificationInfo = new PushNotificationInfo();
		notificationInfo.setActionType(type);
		notificationInfo.setLongMessage(longMessage);
		notificationInfo.setMessage(message);
		notificationInfo.setTitle(title);
		PushNotificationAction action;
		ArrayList<PushNotificationAction> actions = notificationInfo.getActions();

		// The dismissing "Later" action is added ahead of "Start Learning!", and both carry an
		// empty action class.
		action = new PushNotificationAction();
		action.setActionClass("");
		action.setActionText("Start Learning!");
		action.setImageResId(R.drawable.get_started_notification_btn_icon);
		
		PushNotificationAction action2 = new PushNotificationAction();
		action2.setActionClass("");
		action2.setImageResId(R.drawable.later);
		action2.setActionText("Later");
		action2.setDismissAction(true);
		actions.add(action2);

		actions.add(action);
		return notificationInfo;

	}

	/**
	 * The count becomes the key suffix: count 2 writes title2, message2 and longMessage2, which
	 * the second showing reads; counts other than 1 and 2 write keys that are never read here.
	 */
	public static void putRegisterNotification(Context context,
			PushNotificationInfo notificationInfo, int count) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("getStarted", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("title" + count, notificationInfo.getTitle());
		editor.putString("message" + count, notificationInfo.getMessage());
		editor.putString("longMessage" + count,
				notificationInfo.getLongMessage());
		editor.commit();
	}

	/**
	 * Returns false until putLoadNotificationRun has stored true.
	 */
	public static boolean isLoadNotificationRun(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("loadNotificationRun", Context.MODE_PRIVATE);
		boolean isRun = preferences.getBoolean("value", false);
		return isRun;
	}

	public static void putLoadNotificationRun(Context context, boolean value) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("loadNotificationRun", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("value", value);
		editor.commit();
	}

	/**
	 * Uses its own "getStartedAlarm" file, so this flag is independent of the subscription
	 * receiver's alarm flag.
	 */
	public static boolean isRegistrationAlarmSet(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("getStartedAlarm", Context.MODE_PRIVATE);
		boolean isSet = preferences.getBoolean("value", false);
		return isSet;
	}

	public static void putRegistrationAlarmStatus(Context context,
			boolean status) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("getStartedAlarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("value", status);
		editor.commit();
	}

}
