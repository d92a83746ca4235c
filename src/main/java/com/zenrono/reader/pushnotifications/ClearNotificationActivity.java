package com.zenrono.reader.pushnotifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

/**
 * Opened by a notification's dismiss action ("Later"): clears that notification, marks its intent
 * used and closes.
 */
public class ClearNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int iUniqueId = getIntent().getIntExtra("iUniqueId", 0);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(this, iUniqueId, true);
		finish();
	}
}
