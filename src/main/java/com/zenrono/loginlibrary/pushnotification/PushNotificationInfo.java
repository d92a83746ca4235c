/*
 * Holds one notification's texts, its image path, the class and URL its tap opens, raw JSON and
 * its buttons as a Serializable bean. PushNotificationUtil writes it to preferences with Gson and
 * reads it back, so the field names are the keys of the stored JSON.
 */
package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notification to show and what its tap does; travels in intents as the extra
 * "pushNotificationInfo".
 */
public class PushNotificationInfo implements Serializable {

	/**
	 * Fixed at 1 so instances serialized into intents stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String message;
	private String longMessage;
	/**
	 * Plain strings; this class does not check their values.
	 */
	private String actionType;
	private String secondaryAction;
	private String actionClass;
	private String url;
	private String json;
	private String imagePath;
	private String firstLetter;
	/**
	 * Starts empty, and getActions returns this same list, so buttons are added by calling add on
	 * what it returns.
	 */
	private ArrayList<PushNotificationAction> actions = new ArrayList<PushNotificationAction>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLongMessage() {
		return longMessage;
	}

	public void setLongMessage(String longMessage) {
		this.longMessage = longMessage;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getSecondaryAction() {
		return secondaryAction;
	}

	public void setSecondaryAction(String secondaryAction) {
		this.secondaryAction = secondaryAction;
	}

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public ArrayList<PushNotificationAction> getActions() {
		return actions;
	}
}
