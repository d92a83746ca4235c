package com.zenrono.loginlibrary.common;

/**
 * Values shared by the login library and the screens built on it: screen scale factors, the
 * labels and order of the study / test / revise tabs, the default reminder texts and the server
 * address of the reminder texts.
 */
public class LoginLibConstants {

	/** The stores the app can be installed from; decides which store link the app opens. */
	public enum APP_STORE {
		GOOGLE, AMAZON, SAMSUNG
	}

	public static APP_STORE appStore = APP_STORE.GOOGLE;

	/** Screen size relative to the 800 x 1280 design screen; set by LoginLibUtils.setScales. */
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;

	public static String STUDY_TEXT = "STUDY";
	public static String TEST_TEXT = "TEST";
	public static String REVISE_TEXT = "REVISE";

	public static int STUDY_POSITION = 0;
	public static int TEST_POSITION = 1;
	public static int REVISE_POSITION = 2;

	/** "FREE" once the course tree holds a locked category. */
	public static String USER_STATUS;

	/** Set when a reader was opened from a link or a notification rather than from the course. */
	public static String HOME_ACTIVITY = null;
	/** The screen Back returns to from a reader when no home activity is set. */
	public static Class<?> PREVIOUS_ACTIVITY = null;

	public static boolean SHOW_PROGRESS_BAR_ONSPLASH = true;

	/** Reminder texts; the path "/groupId/<id>" or "/store/<id>" is appended. */
	public static final String GET_NOTIFICATION_TEXT_URL = "http://backend.example/notification/getNotificationText";

	public static final String GET_STARTED_FIRST_NOTIFICATION_TITLE = "Learn MS Excel";
	public static final String GET_STARTED_FIRST_NOTIFICATION_MESSAGE = "Your Excel course is waiting. Get started now!";
	public static final String GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE = "Sign up with one tap and learn formulas, charts and pivot tables step by step.";
	public static final String GET_STARTED_SECOND_NOTIFICATION_TITLE = "Excel made easy";
	public static final String GET_STARTED_SECOND_NOTIFICATION_MESSAGE = "Start learning Excel in a few minutes a day.";
	public static final String GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE = "Short lessons, tests and flash cards help you master Excel. Start learning today!";

	public static final String SUBSCRIBE_FIRST_NOTIFICATION_TITLE = "Pick your course";
	public static final String SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE = "Subscribe to a course and start learning.";
	public static final String SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE = "You have not subscribed to any course yet. Subscribe to the Excel course and start with the first chapter.";
	public static final String SUBSCRIBE_SECOND_NOTIFICATION_TITLE = "Your course is waiting";
	public static final String SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE = "Subscribe now and keep learning.";
	public static final String SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE = "Subscribe to a course to get lessons, tests and flash cards for every chapter.";
}
