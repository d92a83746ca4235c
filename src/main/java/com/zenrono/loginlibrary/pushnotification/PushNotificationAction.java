package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;

/**
 * A button of a notification: its text and icon, the class it opens, or, as a dismiss action,
 * nothing but clearing the notification.
 */
public class PushNotificationAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionClass;
	private String actionText;
	private int imageResId;
	private boolean dismissAction;

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public boolean isDismissAction() {
		return dismissAction;
	}

	public void setDismissAction(boolean dismissAction) {
		this.dismissAction = dismissAction;
	}
}
