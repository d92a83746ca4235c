/*
 * Turns the string extras of an incoming push Intent into a PushNotificationInfo and passes it to
 * SendPushNotificationUtil for display. readMessage first uses isClass to check whether the named
 * action class can be loaded in this build. If it cannot, the pushed content is replaced by an
 * update prompt that links to the store page picked by LoginLibConstants.appStore. Otherwise the
 * extras are copied across unchanged, and the handler either stores a group id (for "showN") or
 * posts the notification. The extras are read without a null check, so the Intent must carry a
 * Bundle, although any single extra may be missing.
 */
package com.bribelia.android.exceltutorial;

import android.content.Context;
import android.content.Intent;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.pushnotifications.SendPushNotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

	/**
	 * Any of these extras may be null. Later steps test actionClass, actionType, title and json
	 * for null or empty before using them.
	 */
	public static void readMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("message");
        LoginLibUtils.log("messagess", message);

        String actionType = intent.getExtras().getString("actionType");
        LoginLibUtils.log("action Class", actionType);
        String secondaryAction = intent.getExtras().getString("secondaryAction");
        String url = intent.getExtras().getString("url");
        String json = intent.getExtras().getString("json");
        String actionClass = intent.getExtras().getString("actionClass");
        // An action class missing from this build means the app is outdated
        if((actionClass!=null && actionClass.length()>0) && !isClass(actionClass)){
        	
        	// The update prompt always uses the app name as its title and ignores any pushed
        	// title.
        	String title=context.getString(R.string.app_name);
        	message = "New update available. Touch to update.";
        	// The toast-style display gets the replacement text, not the pushed message.
        	PushNotificationUtil.displayMessage(context, message);
			PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
			pushNotificationInfo.setActionType("install");
			if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON){
				pushNotificationInfo.setUrl("http://www.amazon.com/gp/mas/dl/android?p="+context.getPackageName());
			}else if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.SAMSUNG){
				pushNotificationInfo.setUrl("samsungapps://ProductDetail/"+context.getPackageName());
			}else{
				pushNotificationInfo.setUrl("market://details?id="+context.getPackageName());
			}
			
			pushNotificationInfo.setTitle(title);
			pushNotificationInfo.setMessage(message);
			new SendPushNotificationUtil().generateNotification(context, pushNotificationInfo, true);
	       }else{

       // A missing or empty pushed title falls back to the app name.
       String title = intent.getExtras().getString("title");
       if(title==null || title.length()==0){
       title=context.getString(R.string.app_name);
       }
       String imagePath = intent.getExtras().getString("imagePath");
       String firstLetter = intent.getExtras().getString("firstLetter");
			
		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
		pushNotificationInfo.setActionType(actionType);
		pushNotificationInfo.setSecondaryAction(secondaryAction);
		pushNotificationInfo.setActionClass(actionClass);
		
		LoginLibUtils.log("received", actionType + "s");
		LoginLibUtils.log("received", url + "s");

		// This display runs before the action type is checked, so it also runs for "showN" pushes
		// that post no notification.
		PushNotificationUtil.displayMessage(context, message);
		pushNotificationInfo.setImagePath(imagePath);
		pushNotificationInfo.setMessage(message);
		pushNotificationInfo.setTitle(title);
		pushNotificationInfo.setUrl(url);
		pushNotificationInfo.setJson(json);
		pushNotificationInfo.setFirstLetter(firstLetter);
		
		if ((actionType!=null)&&(actionType.equalsIgnoreCase("openApp"))) {
			if((secondaryAction!=null)&&(secondaryAction.equalsIgnoreCase("PaymentOffer"))){
			}
		}
		// A "showN" action shows no notification; it only stores a group id from the JSON. A
		// non-numeric groupId is skipped like malformed JSON.
		if ((actionType!=null)&&(actionType.equalsIgnoreCase("showN"))) {
			if(json!=null && json.length()>0) {
				try {
					// For example, json {"groupId":"7"} stores group id 7. If the key is absent,
					// nothing is stored and no error is raised.
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.has("groupId")) {
						String stringGroupId = jsonObject.getString("groupId");
						int groupId =  Integer.parseInt(stringGroupId);
						LoginLibUtils.setGroupId(groupId, context);
						
					}
					
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				
			}
			
		}else{
		// Every action type other than "showN" reaches this line, including a null actionType.
		new SendPushNotificationUtil().generateNotification(context, pushNotificationInfo, true);
				
	       }
	}
        
	}
	/**
	 * Class.forName loads and initialises the class. Only ClassNotFoundException maps to false;
	 * any other throwable raised during loading is not caught here.
	 */
	public static boolean isClass(String className) {
		try {
			Class.forName(className);

		} catch (ClassNotFoundException e) {

			return false;

		}
		return true;

	}


}
