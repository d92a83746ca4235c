package com.zenrono.android.pushnotification.handler;

import android.app.Activity;

/**
 * The action class that push messages, app links and the "chapter downloaded" notification name to
 * open a chapter. The app only loads it by name (PushMessageHandler.isClass, Utils.checkForNotifications)
 * and then opens the chapter from the message's JSON with HandleOpenHTMLPushNotification; nothing
 * starts this screen.
 */
public class OpenHtmlBookActivity extends Activity {
}
