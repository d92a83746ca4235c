/*
 * Runs as an alarm receiver that shows a course-subscription prompt to a signed-in user with no
 * registered courses, at most twice. The "subscribe" preferences hold both the shown count and
 * optional custom texts: getSubscriptionNotification reads the count, picks the first or second
 * texts, advances the count and, on the first showing, schedules this receiver again a day later.
 * putSubscribeNotification writes custom texts that override the built-in defaults, and a separate
 * "alarm" preferences file records a registration-alarm flag.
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
 * checks if course should be subscribed to currently signed in user and show the
 * notification for course subscription
 */
public class CourseSubscriptionNotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Later work uses the application context, while login data is read with the receiver's
		// own context.
		Context tempContext = context.getApplicationContext();
		UserLoginData data = LoginTask.getBookStoreUserLoginData(context);

		/*
		 * User has to be signed in and have no course registered for
		 * him to get this notification.
		 */
		if (data != null && data.getUserName() != null
				&& data.getUserName().length() > 0
				&& LoginLibUtils.getUserCoursesCount(tempContext) == 0) {

			// This call advances the stored count, so the prompt counts as shown as soon as it is
			// built, before the notification is generated.
			PushNotificationInfo notificationInfo = CourseSubscriptionNotificationAlarm
					.getSubscriptionNotification(tempContext);
			if (notificationInfo != null) {
				SendPushNotificationUtil util = new SendPushNotificationUtil();
				util.generateNotification(tempContext, notificationInfo, false);
				PushNotificationUtil.displayMessage(tempContext,
						notificationInfo.getMessage());

				JSONObject json = new JSONObject();
				try {
					json.put("type", "subscribe");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns 0 when nothing has been stored, which selects the first notification.
	 */
	public static int getSubscribeNotificationShownCount(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("subscribe", Context.MODE_PRIVATE);
		int count = preferences.getInt("count", 0);
		return count;
	}

	public static void putSubscribeNotificationShownCount(Context context,
			int count) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("subscribe", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("count", count);
		editor.commit();
	}

	/**
	 * register an alarm for second notification
	 * 
	 * @param context
	 */
	private static void resetAlarmForSecondRegistration(Context context) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent newIntent = new Intent(context,
				CourseSubscriptionNotificationAlarm.class);
		// FLAG_ONE_SHOT gives a pending intent that can be sent only once; the alarm targets this
		// same receiver, so onReceive runs again about a day later and, with the count now 1,
		// builds the second notification.
		PendingIntent newPendingIntent = PendingIntent.getBroadcast(context, 0,
				newIntent, PendingIntent.FLAG_ONE_SHOT);
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_DAY,
				newPendingIntent);
		LoginLibUtils.log("sasa", "resetting alarm");

	}

	/**
	 * builds the subscription notification for the number of times it has
	 * already been shown; returns null once both notifications were shown
	 * 
	 * @param context
	 * @return
	 */
	public static PushNotificationInfo getSubscriptionNotification(
			Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("subscribe", Context.MODE_PRIVATE);
		String type = "subscribe";
		String message;
		String title;
		String longMessage;
		int notificationCount = getSubscribeNotificationShownCount(context);

		// Trace: count 0 uses the texts ending in 1, stores 1 and schedules the repeat; count 1
		// uses the texts ending in 2 and stores 2; count 2 or more returns null, so there is no
		// third prompt and no alarm is set after the second showing.
		if (notificationCount == 0) {
			// Each field falls back separately to its library default when no custom text with
			// suffix 1 has been stored.
			message = preferences.getString("message1",
					LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE);
			title = preferences.getString("title1",
					LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_TITLE);
			longMessage = preferences.getString("longMessage1",
					LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE);
			LoginLibUtils.log("sasa", "first time");
			putSubscribeNotificationShownCount(context, 1);
			resetAlarmForSecondRegistration(context);
		} else if (notificationCount == 1) {

			message = preferences.getString("message2",
					LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE);
			title = preferences.getString("title2",
					LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_TITLE);
			longMessage = preferences.getString("longMessage2",
					LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE);
			LoginLibUtils.log("sasa", "second time");
			putSubscribeNotificationShownCount(context, 2);
		} else{
			LoginLibUtils.log("sasa", "third time");
			return null;
		}

		PushNotificationInfo notificationInfo = new PushNotificationInfo();
		notificationInfo.setActionType(type);
		notificationInfo.setLongMessage(longMessage);
		notificationInfo.setMessage(message);
		notificationInfo.setTitle(title);
		PushNotificationAction action;
		ArrayList<PushNotificationAction> actions = notificationInfo.getActions();

		// Both buttons carry an empty action class; the dismissing "Later" button is added to the
		// list before "Open Store!".
		action = new PushNotificationAction();
		action.setActionClass("");
		action.setActionText("Open Store!");
		action.setImageResId(R.drawable.subscribe);
		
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
	 * Keys are the field name plus count, so count 1 or 2 writes the texts read for the first or
	 * second showing; other counts write keys that getSubscriptionNotification never reads.
	 */
	public static void putSubscribeNotification(Context context,
			PushNotificationInfo notificationInfo, int count) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("subscribe", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("title" + count, notificationInfo.getTitle());
		editor.putString("message" + count, notificationInfo.getMessage());
		editor.putString("longMessage" + count,
				notificationInfo.getLongMessage());
		editor.commit();
	}

	/**
	 * Reads a flag from the separate "alarm" preferences, false until putRegistrationAlarmStatus
	 * stores true.
	 */
	public static boolean isRegistrationAlarmSet(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("alarm", Context.MODE_PRIVATE);
		boolean isSet = preferences.getBoolean("value", false);
		return isSet;
	}

	public static void putRegistrationAlarmStatus(Context context,
			boolean status) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("alarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("value", status);
		editor.commit();
	}

}
