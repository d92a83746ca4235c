// Stand-in for the GCM client (com.google.android.gcm): receives push intents and starts the app's <package>.GCMIntentService with them.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, GCMRegistrar.getServiceClassName(context));
		context.startService(service);
	}
}
