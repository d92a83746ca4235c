/*
 * Builds and posts a notification from a PushNotificationInfo. generateNotification posts only
 * when the user is registered for notifications. On Jelly Bean and later it builds an expandable
 * notification with Notification.Builder and action buttons; on older versions it fills a custom
 * RemoteViews layout. Both paths take an id from the clock and use it as the notification id, as
 * the PendingIntent request code and as the key under which PushNotificationActivity's open flag
 * is set to false. A tap opens PushNotificationActivity and a dismiss action opens
 * ClearNotificationActivity. Images named by the info are downloaded on the calling thread, which
 * blocks until the download ends.
 */
package com.zenrono.reader.pushnotifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.widget.RemoteViews;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.bribelia.android.exceltutorial.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class SendPushNotificationUtil {
	
	/**
	 * Four background colors for the letter badge; setProfileImage picks one by the character code
	 * modulo 4.
	 */
	private int[] initialColor = {R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4};
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void generateBiggerNotifications(PushNotificationInfo pushNotificationInfo, Context context, boolean vibrate){
		// Masking the millisecond clock to its low 28 bits keeps the id a positive int; two calls
		// in the same millisecond get the same id, and the later notification replaces the earlier
		// one.
		int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

		PendingIntent pIntent = setNotificationIntent(pushNotificationInfo, context, iUniqueId);

		// A null or empty long message falls back to the short one, so the expanded text matches
		// the collapsed text instead of being blank; this changes the caller's info object.
		if(pushNotificationInfo.getLongMessage() == null || pushNotificationInfo.getLongMessage().length() == 0)
			pushNotificationInfo.setLongMessage(pushNotificationInfo.getMessage());
    	
		// Title, message and long message pass through Html.fromHtml, so HTML markup in them is
		// rendered rather than shown as text.
		Notification.Builder builder = new Notification.Builder(context)
        .setContentTitle(Html.fromHtml(pushNotificationInfo.getTitle()))
        .setContentText(Html.fromHtml(pushNotificationInfo.getMessage()))
        .setSmallIcon(R.drawable.notification_bar_icon)
       .setContentIntent(pIntent)
        .setAutoCancel(true)
        .setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(pushNotificationInfo.getLongMessage())));
		try {
			if(pushNotificationInfo.getImagePath() != null && pushNotificationInfo.getImagePath().length() > 0) {
				// The image path is appended to a fixed host prefix; a failed download is printed
				// and leaves the notification without a large icon.
				InputStream imageStream = new URL("http://images.example" + pushNotificationInfo.getImagePath()).openStream();
				Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				// Data that is no image decodes to null: the notification goes without the icon.
				if (imageBitmap != null) {
					Resources res = context.getResources();
					int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
					int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
					// Scales to the platform's large-icon size without keeping the aspect ratio;
					// with filter false the scaling does no smoothing.
					imageBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
					builder.setLargeIcon(imageBitmap);
				}
			}
			else
			{
				// With no image path, the launcher icon becomes the large icon.
				Bitmap launcherBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				Resources res = context.getResources();
				int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
				int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
				launcherBitmap = Bitmap.createScaledBitmap(launcherBitmap, width, height, false);
				builder.setLargeIcon(launcherBitmap);
			}
				
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Creating this also writes the open flag for the same id to false; it shares pIntent's
		// request code, but its target activity differs, so FLAG_CANCEL_CURRENT here leaves
		// pIntent valid.
		PendingIntent clearNotificationIntent = setClearNotificationIntent(pushNotificationInfo, context, iUniqueId);
        if(pushNotificationInfo.getActions().size()>0)
        {
        	for(int i = 0; i<pushNotificationInfo.getActions().size();i++)
        	{
        		// Dismiss actions get the clear intent, and every other action reuses the tap
        		// intent, so those buttons act like tapping the body.
        		if(pushNotificationInfo.getActions().get(i).isDismissAction()){
             		builder.addAction(pushNotificationInfo.getActions().get(i).getImageResId(), pushNotificationInfo.getActions().get(i).getActionText(), clearNotificationIntent);
             		LoginLibUtils.log("clear", "intent");
        		}
        		else{
        			builder.addAction(pushNotificationInfo.getActions().get(i).getImageResId(), pushNotificationInfo.getActions().get(i).getActionText(), pIntent);
        		}
        	}
        }
        Notification mNotification = builder.build();
        
        // Sound and vibration come from the system defaults and are added only when the caller
        // asks for them.
        if(vibrate){
	        // Set the default notification options
	        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
	        mNotification.defaults |= Notification.DEFAULT_SOUND;
        }
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
      		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts under iUniqueId, the id PushNotificationActivity reads from its extras to cancel
        // this notification.
        mNotificationManager.notify(iUniqueId,mNotification);
	}

	private PendingIntent setClearNotificationIntent(
			PushNotificationInfo pushNotificationInfo, Context context,
			int iUniqueId) {
		// The intent carries the info and the id so ClearNotificationActivity knows which
		// notification it handles.
		Intent notificationIntent = new Intent(context, ClearNotificationActivity.class);
		notificationIntent.putExtra("pushNotificationInfo", pushNotificationInfo);
		notificationIntent.putExtra("iUniqueId", iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(context, iUniqueId, false);
		// CLEAR_TOP removes activities above an existing instance, and SINGLE_TOP reuses that
		// instance when it is already on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT discards an earlier PendingIntent with the same request code and an
		// equal intent, so its extras are not reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, iUniqueId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
		
	}

	private PendingIntent setNotificationIntent(
			PushNotificationInfo pushNotificationInfo, Context context,
			int iUniqueId) {
		Intent notificationIntent = new Intent(context, PushNotificationActivity.class);
		notificationIntent.putExtra("pushNotificationInfo", pushNotificationInfo);
		notificationIntent.putExtra("iUniqueId", iUniqueId);
		// Written before the PendingIntent exists, so PushNotificationActivity sees false on the
		// first tap and runs the action.
		PushNotificationActivity.setStatusOfNotificationIntent(context, iUniqueId, false);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, iUniqueId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;

		
	}

	public void generateNotification(Context context, PushNotificationInfo pushNotificationInfo, boolean vibrate) {
		LoginLibUtils.log("generate", "notification called");
		if(LoginLibUtils.isUserRegisteredForNotification(context)){
			// Notification.Builder with BigTextStyle needs API 16; older devices take the
			// RemoteViews path.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				generateBiggerNotifications(pushNotificationInfo,context,vibrate);
			}
			else
			{
				int icon = R.drawable.notification_bar_icon;
		        long when = System.currentTimeMillis();

		        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        Notification notification = new Notification();
		        // Fills the custom layout before the icon, time and content intent are set.
		        setRemoteView(context, pushNotificationInfo, notification);

		        if (pushNotificationInfo != null) { 
		            notification.icon = icon;
		            notification.when = when;
		            
		            notification.flags |= Notification.FLAG_AUTO_CANCEL;
		            // Same 28-bit clock id as the newer path, also used as request code and flag
		            // key.
		            int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
		            notification.contentIntent = setNotificationIntent(pushNotificationInfo, context, iUniqueId);
		            if(vibrate){
			            // Set the default notification options
			            notification.defaults |= Notification.DEFAULT_VIBRATE;
			            notification.defaults |= Notification.DEFAULT_SOUND;
		            }
		            try {
		            	notificationManager.notify(iUniqueId, notification);
		            	
		             } catch(RuntimeException exception) {
		            	 LoginLibUtils.logException(exception);
		             }
		        }
			}	
		}
		
	}
	
	private void setRemoteView(Context context,
			PushNotificationInfo pushNotificationInfo, Notification notification) {
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		// The ticker shows the raw title, while the layout's title text goes through
		// Html.fromHtml.
		notification.tickerText = pushNotificationInfo.getTitle();
        notification.contentView = contentView;
      
        setProfileImage(contentView, pushNotificationInfo, context);
        setTitleText(contentView, pushNotificationInfo.getTitle(), pushNotificationInfo.getMessage(), context);
        
	}

	private void setAppImage(RemoteViews remoteViews){
        remoteViews.setImageViewResource(R.id.notificationImageView, R.drawable.ic_launcher);
    }
    
	private void setProfileImage(RemoteViews remoteViews, PushNotificationInfo pushNotificationInfo, Context context) {

		try {
			if (pushNotificationInfo.getImagePath() != null && pushNotificationInfo.getImagePath().length() > 0) {

				InputStream imageStream = new URL("http://images.example" + pushNotificationInfo.getImagePath()).openStream();
				Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				// setImageBitmap is invoked by name on the image view; data that is not an image
				// decodes to a null bitmap.
				remoteViews.setBitmap(R.id.notificationImageView, "setImageBitmap", imageBitmap);

			} else {

				if (pushNotificationInfo.getFirstLetter() != null && pushNotificationInfo.getFirstLetter().length() > 0) {
					
					// Shows only the first character, uppercased.
					remoteViews.setTextViewText(R.id.notificationNameTextView,
							pushNotificationInfo.getFirstLetter().toUpperCase().charAt(0) + "");
					char firstLetter = pushNotificationInfo.getFirstLetter().charAt(0);
					// The color comes from the character before uppercasing: 'a' (97) and 'A' (65)
					// both give 1 and pick color_2, while 'b' (98) gives 2 and picks color_3.
					int letterColor = context.getResources().getColor(initialColor[firstLetter % 4]);
					remoteViews.setInt(R.id.notificationNameTextView,
							"setBackgroundColor", letterColor);
				} else {
					// With neither an image path nor a letter, the launcher icon is shown.
					setAppImage(remoteViews);
				}
			}
		} catch (MalformedURLException e) {
			LoginLibUtils.logException(e);
		} catch (IOException e) {
			LoginLibUtils.logException(e);
		}
		catch (RuntimeException e){
			
		}
		
	}

	private void setTitleText(RemoteViews remoteViews, String title, String message, Context context){
		
		remoteViews.setTextViewText(R.id.notificationTitleTxt, Html.fromHtml(title));
		remoteViews.setTextViewText(R.id.notificationMessageTxt, Html.fromHtml(message));
		Date date = new Date();
		DateFormat originalFormat = android.text.format.DateFormat
				.getTimeFormat(context.getApplicationContext());
		// Shows the time the view was built, formatted to the device's 12- or 24-hour setting,
		// e.g. 14:05 or 2:05 PM.
		remoteViews.setTextViewText(R.id.notificationTimeTxt, "" + originalFormat.format(date));
		
	}
}
