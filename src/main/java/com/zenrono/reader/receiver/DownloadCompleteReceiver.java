/*
 * Handles a book-download broadcast by telling the user the book is ready. While
 * DownloadCompleteActivity is resumed, the broadcast is ignored. When
 * CommonUtils.applicationRunningFlag is set, the same extras are forwarded to that activity.
 * Otherwise a notification is built from the user selection and the book's matching open action
 * and passed to SendPushNotificationUtil. displayNotification is a separate path that posts a
 * platform Notification directly, using the context stored by onReceive.
 */
package com.zenrono.reader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.reader.pushnotifications.PushNotificationActivity;
import com.zenrono.reader.pushnotifications.SendPushNotificationUtil;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadCompleteReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive and read by displayNotification, so it is null until onReceive has run
	 * on this instance.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// While the popup activity is resumed, this broadcast produces neither a second activity
		// nor a notification.
		if (!DownloadCompleteActivity.downloadActivityFlag) {
			// The sender must supply bookName, storeBookList, selection and storeBook, with
			// selection given as the UserSelection code as an int.
			Bundle extras = intent.getExtras();
			String bookName = extras.getString("bookName");

			ArrayList<StoreBook> storeBooksList = extras
					.getParcelableArrayList("storeBookList");
			int selection = extras.getInt("selection");
			StoreBook storeBook = extras
					.getParcelable("storeBook");

			if (CommonUtils.applicationRunningFlag) {

				Intent downloadIntent = new Intent(context, DownloadCompleteActivity.class);

				downloadIntent.putExtra("bookName", bookName);
				downloadIntent.putExtra("storeBook", storeBook);
				downloadIntent.putParcelableArrayListExtra("storeBookList",
						storeBooksList);
				downloadIntent.putExtra("selection", selection);
				downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
				downloadIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(downloadIntent);
			} else {

				String action ="";
				String type = "";
				String bookId = storeBook.getBookID();
				
				// REVISE, STUDY and TEST each read their own OpenAction: OPEN_FLASH_CARD gives
				// action "flashCard", and anything else gives "html". For example, STUDY with a
				// study action of OPEN_FLASH_CARD yields type "study" and action "flashCard". A
				// code matching none of the three leaves both strings empty.
				if (selection == LoginLibUtils.UserSelection.REVISE.getCode()) {
					StoreBook.OpenAction openAction = storeBook.getReviseAction();
					if (openAction == StoreBook.OpenAction.OPEN_FLASH_CARD) {
						action = "flashCard";
					} else {
						action = "html";
					}
					type = "revise";
				} else if (selection == LoginLibUtils.UserSelection.STUDY
						.getCode()) {
					StoreBook.OpenAction openAction = storeBook.getStudyAction();
					if (openAction == StoreBook.OpenAction.OPEN_FLASH_CARD) {
						action = "flashCard";
					} else {
						action = "html";
					}
					type = "study";
				} else if (selection == LoginLibUtils.UserSelection.TEST
						.getCode()) {
					StoreBook.OpenAction openAction = storeBook.getTestAction();
					if (openAction == StoreBook.OpenAction.OPEN_FLASH_CARD) {
						action = "flashCard";
					} else {
						action = "html";
					}
					type = "test";
				}
				// The notification and its open action both point at this class, which is named by
				// a string.
				String actionClass = "com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity";
				String projectId = storeBook.getProjectID();
				String parentGroupId = storeBook.getParentGroupId();
					// The payload is built by concatenation; each value is quoted and escaped by
					// JSONObject.quote, so a quote or backslash in the name or IDs stays valid JSON.
					String jsonStr = "{" + "\"bookId\":" + JSONObject.quote(bookId) + ","
							+ "\"type\":" + JSONObject.quote(type) + "," + "\"projectId\":"
							+ JSONObject.quote(projectId) + "," + "\"parentGroupId\":"
							+ JSONObject.quote(parentGroupId) + "," + "\"action\":" + JSONObject.quote(action) + "," + "\"name\":"
							+ JSONObject.quote(storeBook.getName()) + "}";

				PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
				pushNotificationInfo.setActionType(type);
				pushNotificationInfo.setActionClass(actionClass);
				pushNotificationInfo.setTitle(context.getResources().getString(
						R.string.app_name));
				pushNotificationInfo.setMessage("Your book " + bookName
						+ " is downloaded!!");

				LoginLibUtils.log("log", jsonStr+"json");
				pushNotificationInfo.setJson(jsonStr);
				// Both actions are appended to the list obtained from getActions rather than set
				// back on the info object.
				ArrayList<PushNotificationAction> listOfActions = pushNotificationInfo
						.getActions();
				PushNotificationAction openChapterAction = new PushNotificationAction();
				openChapterAction.setActionClass(actionClass);

				// TEST gets the "Start Test!" label and the test icon. Every other selection,
				// including a code matching none of the three, gets "Open Chapter!".
				if (selection == LoginLibUtils.UserSelection.TEST.getCode()) {
					openChapterAction.setActionText("Start Test!");
					openChapterAction.setImageResId(R.drawable.test_grey);
				} else {
					openChapterAction.setActionText("Open Chapter!");
					openChapterAction.setImageResId(R.drawable.study_grey_notification);
				}

				// Add action

				PushNotificationAction pushNotificationAction = new PushNotificationAction();
				pushNotificationAction.setActionClass(""); // empty because this has to cancel the notification only
				pushNotificationAction.setImageResId(R.drawable.later);
				pushNotificationAction.setActionText("Later");
				pushNotificationAction.setDismissAction(true);

				// Later is added before the open action, so the list holds Later first.
				listOfActions.add(pushNotificationAction);
				listOfActions.add(openChapterAction);

				SendPushNotificationUtil util = new SendPushNotificationUtil();
				util.generateNotification(context, pushNotificationInfo, false);
			}
		}

	}

	/**
	 * Posts a platform Notification whose tap opens PushNotificationActivity, with the info and
	 * the notification ID as extras. It reads the context field, so it must run after onReceive on
	 * the same receiver instance.
	 */
	public void displayNotification(String message,
			PushNotificationInfo pushNotificationInfo) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		Notification notification = new Notification();
		notification.icon = icon;
		notification.when = when;

		/**
		 * 
		 * Trimming down the time stamp so that it fits in an integer id
		 * 
		 * */
		int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

		Intent notificationIntent = new Intent(context,
				PushNotificationActivity.class);

		notificationIntent.putExtra("pushNotificationInfo",
				pushNotificationInfo);
		notificationIntent.putExtra("iUniqueId", iUniqueId);
		// Masking to the low 28 bits keeps the ID non-negative and below 268,435,456. The same
		// value serves as the notification ID, the PendingIntent request code and the key
		// registered here with false.
		PushNotificationActivity.setStatusOfNotificationIntent(context,
				iUniqueId, false);
		// CLEAR_TOP with SINGLE_TOP delivers the intent to a PushNotificationActivity already on
		// top instead of stacking a new one.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so this
		// intent's extras are the ones delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				iUniqueId, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.contentIntent = pendingIntent;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(context, "MS Excel Tutorial",
				message, pendingIntent);
		mNotificationManager.notify(iUniqueId, notification);
	}

}
