package com.bribelia.android.exceltutorial;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;

/**
 * The app's push service, the one GCM looks up by name: a new registration id goes to the server,
 * each message becomes a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/** The id is stored now, so ServerUtil sends it to the server for the user and group. */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		new ServerUtil().registerForPushNotification(context);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		PushMessageHandler.readMessage(context, intent);
	}
}
