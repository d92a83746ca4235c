package com.zenrono.loginlibrary.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.bribelia.android.exceltutorial.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Helpers of the login library: the user's settings and progress kept in preferences, network and
 * storage checks, server requests, screen scaling, toasts, logging and the analytics calls (which
 * only log the event in this build).
 */
public class LoginLibUtils {

	/** The application context, set by the first screen that needs it. */
	public static Context CONTEXT;

	private static final String TAG = "LoginLibUtils";
	private static final String PREFERENCES = "loginLibUtils";
	/** Purchases made through the app store; nothing is bought in this build. */
	private static final String PURCHASE_PREFERENCES = "purchases";
	private static final String ACTION_LOGOUT = "com.zenrono.loginlibrary.LOGOUT";
	/** The course store app the push-to-store screen sends the user to. */
	private static final String COURSE_STORE_PACKAGE = "com.example.coursestore";

	/** The three modes a chapter is read in; the code is what the databases and extras hold. */
	public enum UserSelection {
		STUDY(0), TEST(1), REVISE(2);

		private final int code;

		UserSelection(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public static UserSelection getValue(int code) {
			for (UserSelection selection : values()) {
				if (selection.code == code) {
					return selection;
				}
			}
			return null;
		}
	}

	/** Colour of each mode's header and tab indicator. */
	public static HashMap<UserSelection, Integer> colorHashMap = new HashMap<UserSelection, Integer>();
	/** Label of each mode's tab; the course tree may rename them. */
	public static HashMap<UserSelection, String> bottomBarTextHashMap = new HashMap<UserSelection, String>();
	/** Tab position of each mode; the course tree may reorder them. */
	public static HashMap<UserSelection, Integer> orderMap = new HashMap<UserSelection, Integer>();
	/** Icon of each mode's tab. */
	public static HashMap<UserSelection, Integer> iconHashMap = new HashMap<UserSelection, Integer>();

	static {
		colorHashMap.put(UserSelection.STUDY, 0xFF2E8B57);
		colorHashMap.put(UserSelection.TEST, 0xFFE07020);
		colorHashMap.put(UserSelection.REVISE, 0xFF3F6FC0);
		bottomBarTextHashMap.put(UserSelection.STUDY, LoginLibConstants.STUDY_TEXT);
		bottomBarTextHashMap.put(UserSelection.TEST, LoginLibConstants.TEST_TEXT);
		bottomBarTextHashMap.put(UserSelection.REVISE, LoginLibConstants.REVISE_TEXT);
		orderMap.put(UserSelection.STUDY, LoginLibConstants.STUDY_POSITION);
		orderMap.put(UserSelection.TEST, LoginLibConstants.TEST_POSITION);
		orderMap.put(UserSelection.REVISE, LoginLibConstants.REVISE_POSITION);
		iconHashMap.put(UserSelection.STUDY, R.drawable.study_tab_icon);
		iconHashMap.put(UserSelection.TEST, R.drawable.test_tab_icon);
		iconHashMap.put(UserSelection.REVISE, R.drawable.revise_tab_icon);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_WORLD_WRITEABLE);
	}

	private static String today() {
		GregorianCalendar calendar = new GregorianCalendar();
		return calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.DAY_OF_YEAR);
	}

	// ---------------------------------------------------------------- logging and analytics

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable), throwable);
	}

	public static void trackEvent(Context context, String category, String action, String label, long value) {
		log("trackEvent", category + " / " + action + " / " + label + " / " + value);
	}

	public static void trackFlurryEvent(String event, Map<String, String> parameters) {
		log("trackFlurryEvent", event + " " + parameters);
	}

	public static void publishMixPanel(String event, Context context) {
		log("publishMixPanel", event);
	}

	public static void trackPageView(Context context, String page, boolean unique) {
		log("trackPageView", page);
	}

	public static void startEasyTracker(Activity activity) {
		log("startEasyTracker", activity.getClass().getSimpleName());
	}

	public static void stopEasyTracker(Activity activity) {
		log("stopEasyTracker", activity.getClass().getSimpleName());
	}

	// ---------------------------------------------------------------- device and screen

	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isSDPresent(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void showToastInCenter(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Sizes in the layouts are given for an 800 x 1280 screen; these factors scale them. */
	public static void setScales(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		LoginLibConstants.scaleX = metrics.widthPixels / 800f;
		LoginLibConstants.scaleY = metrics.heightPixels / 1280f;
	}

	public static void setActionBarTitle(String title, ActionBar actionBar, Context context) {
		actionBar.setTitle(title);
	}

	/** Starts the frame animation a loading indicator has as its background. */
	public static void setProgressAnimation(final View view) {
		Drawable background = view.getBackground();
		if (background instanceof AnimationDrawable) {
			final AnimationDrawable animation = (AnimationDrawable) background;
			view.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
		}
	}

	/** Height the view takes at the screen's width. */
	public static int measureCellHeight(Context context, View view) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	// ---------------------------------------------------------------- login

	public static int getGroupId(Context context) {
		return getPreferences(context).getInt("groupId", 0);
	}

	public static void setGroupId(int groupId, Context context) {
		getPreferences(context).edit().putInt("groupId", groupId).commit();
	}

	/** True once the user signed up through the one-tap sign-up, until a forced logout. */
	public static boolean isLoggedInWithNewApi(Context context) {
		return getPreferences(context).getBoolean("loggedInWithNewApi", false);
	}

	public static void putLoggedInWithNewApi(Context context, boolean loggedIn) {
		getPreferences(context).edit().putBoolean("loggedInWithNewApi", loggedIn).commit();
	}

	/** Each registered screen closes when the user is logged out. */
	public static void registerLogoutReceivers(final Activity activity) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.unregisterReceiver(this);
				activity.finish();
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(ACTION_LOGOUT));
	}

	/** Ends the session the server no longer accepts and closes the screens that need it. */
	public static void forceLogout(Context context) {
		LoginTask.putCookies(context, new HashMap<String, String>());
		putLoggedInWithNewApi(context, false);
		context.sendBroadcast(new Intent(ACTION_LOGOUT).setPackage(context.getPackageName()));
	}

	public static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString("registrationId", registrationId).commit();
	}

	/** Notifications are on unless the user turned them off. */
	public static boolean isUserRegisteredForNotification(Context context) {
		return getPreferences(context).getBoolean("notificationsOn", true);
	}

	/** The courses whose tree was loaded for the signed-in user (one saved tree file each). */
	public static int getUserCoursesCount(Context context) {
		String userFileEnd = LoginTask.getBookStoreUserLoginData(context).getUserId() + ".txt";
		String[] names = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
				+ context.getPackageName()).list();
		int count = 0;
		if (names != null) {
			for (String name : names) {
				if (name.startsWith("user") && name.endsWith(userFileEnd)) {
					count++;
				}
			}
		}
		return count;
	}

	// ---------------------------------------------------------------- course tree

	public static void putLastHierarchyChecksum(Context context, String checksum) {
		getPreferences(context).edit().putString("lastHierarchyChecksum", checksum).commit();
	}

	public static void putOrderHashMap(Context context, HashMap<UserSelection, Integer> map) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (Map.Entry<UserSelection, Integer> entry : map.entrySet()) {
			editor.putInt("order_" + entry.getKey().name(), entry.getValue());
		}
		editor.commit();
	}

	/** Loads the saved tab order into orderMap. */
	public static HashMap<UserSelection, Integer> getOrderHashMap(Context context) {
		SharedPreferences preferences = getPreferences(context);
		for (UserSelection selection : UserSelection.values()) {
			if (preferences.contains("order_" + selection.name())) {
				orderMap.put(selection, preferences.getInt("order_" + selection.name(), 0));
			}
		}
		return orderMap;
	}

	public static void putBottomBarTextHashMap(Context context, HashMap<UserSelection, String> map) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (Map.Entry<UserSelection, String> entry : map.entrySet()) {
			editor.putString("text_" + entry.getKey().name(), entry.getValue());
		}
		editor.commit();
	}

	/** Loads the saved tab labels into bottomBarTextHashMap. */
	public static HashMap<UserSelection, String> getBottomBarTextHashMap(Context context) {
		SharedPreferences preferences = getPreferences(context);
		for (UserSelection selection : UserSelection.values()) {
			if (preferences.contains("text_" + selection.name())) {
				bottomBarTextHashMap.put(selection, preferences.getString("text_" + selection.name(), null));
			}
		}
		return bottomBarTextHashMap;
	}

	// ---------------------------------------------------------------- purchases

	/** What the course tree said: every chapter of the group is open. */
	public static void putIsUserPaidForTheGroup(Context context, boolean paid, String groupId) {
		getPreferences(context).edit().putBoolean("groupOpen_" + groupId, paid).commit();
	}

	/** True only when the group was bought; nothing is bought in this build. */
	public static boolean isUserPaidForTheGroup(Context context, int groupId) {
		return getProductPurchasedInfo(context, "group_" + groupId);
	}

	/** True only when the product was bought; nothing is bought in this build. */
	public static boolean getProductPurchasedInfo(Context context, String productId) {
		return context.getApplicationContext().getSharedPreferences(PURCHASE_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(String.valueOf(productId), false);
	}

	/** Opens the course store's page in the store the app came from. */
	public static void gotoCourseStore(Activity activity) {
		String link;
		if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON) {
			link = "http://www.amazon.com/gp/mas/dl/android?p=" + COURSE_STORE_PACKAGE;
		} else if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.SAMSUNG) {
			link = "samsungapps://ProductDetail/" + COURSE_STORE_PACKAGE;
		} else {
			link = "market://details?id=" + COURSE_STORE_PACKAGE;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/** Finds the store the app was installed from. */
	public void setAppStore(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if ("com.amazon.venezia".equals(installer)) {
			LoginLibConstants.appStore = LoginLibConstants.APP_STORE.AMAZON;
		} else if ("com.sec.android.app.samsungapps".equals(installer)) {
			LoginLibConstants.appStore = LoginLibConstants.APP_STORE.SAMSUNG;
		} else {
			LoginLibConstants.appStore = LoginLibConstants.APP_STORE.GOOGLE;
		}
	}

	// ---------------------------------------------------------------- usage and progress

	public static boolean getApplicaionOpenInfo(Context context) {
		return getPreferences(context).getBoolean("applicationOpened", false);
	}

	public static void putApplicaionInfo(Context context, boolean opened) {
		getPreferences(context).edit().putBoolean("applicationOpened", opened).commit();
	}

	public static boolean isExtracted(Context context) {
		return getPreferences(context).getBoolean("assetsExtracted", false);
	}

	public static void putIsExtracted(Context context, boolean extracted) {
		getPreferences(context).edit().putBoolean("assetsExtracted", extracted).commit();
	}

	public static void setPDFOpenCount(Context context, int count) {
		getPreferences(context).edit().putInt("pdfOpenCount", count).commit();
	}

	public static int getEarnedPoints(Context context) {
		return getPreferences(context).getInt("earnedPoints", 0);
	}

	/** Marks a task (e.g. "study", "practice") done today, with the points it earned. */
	public static void putTaskCompletedForToday(Context context, boolean completed, String task, int points) {
		getPreferences(context).edit().putBoolean("task_" + task + "_" + today(), completed)
				.putInt("taskPoints_" + task + "_" + today(), points).commit();
	}

	/** Keeps the score of the last attempt of a chapter's test (topic "0") or a lesson's test. */
	public static void putTestGiven(Context context, TestScoreTO scoreTO) {
		String key = scoreTO.getBookId() + "_" + scoreTO.getTopicId();
		getPreferences(context).edit().putFloat("userScore_" + key, (float) scoreTO.getUserScore())
				.putFloat("totalScore_" + key, (float) scoreTO.getTotalScore()).commit();
	}

	/** Fills in the last score; -10000 when the test was never taken. */
	public static TestScoreTO getLastTestScore(Context context, TestScoreTO scoreTO) {
		String key = scoreTO.getBookId() + "_" + scoreTO.getTopicId();
		SharedPreferences preferences = getPreferences(context);
		scoreTO.setUserScore(preferences.getFloat("userScore_" + key, -10000f));
		scoreTO.setTotalScore(preferences.getFloat("totalScore_" + key, 0f));
		return scoreTO;
	}

	// ---------------------------------------------------------------- chapters

	public static void setDownloadReference(Context context, String bookId, long downloadReference) {
		getPreferences(context).edit().putLong("download_" + bookId, downloadReference).commit();
	}

	/** The DownloadManager id of the chapter's download; 0 when none was started. */
	public static long getDownloadReference(Context context, String bookId) {
		return getPreferences(context).getLong("download_" + bookId, 0);
	}

	public static void setVersionDownloadReference(Context context, String bookIdWithVersion, long downloadReference) {
		getPreferences(context).edit().putLong("versionDownload_" + bookIdWithVersion, downloadReference).commit();
	}

	public static long getVersionDownloadReference(Context context, String bookIdWithVersion) {
		return getPreferences(context).getLong("versionDownload_" + bookIdWithVersion, 0);
	}

	/** The version of the chapter on the device; null before it was stored. */
	public static String getVersionNumber(Context context, String bookId) {
		return getPreferences(context).getString("version_" + bookId, null);
	}

	/** Records the chapter's version as the one on the device. */
	public static boolean insertVersionNumber(Context context, StoreBook storeBook) {
		String version = storeBook.getVersion();
		if (version == null || version.length() == 0) {
			return false;
		}
		return getPreferences(context).edit().putString("version_" + storeBook.getBookID(), version).commit();
	}

	/** Records that the lessons of the chapter's mode are stored in the database. */
	public static void persistBook(Context context, String bookId, boolean persisted, UserSelection selection) {
		getPreferences(context).edit().putBoolean("persisted_" + bookId + "_" + selection.getCode(), persisted)
				.commit();
	}

	/** True when the DownloadManager row the cursor points at finished successfully. */
	public static boolean checkStatus(Cursor cursor) {
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		return status == DownloadManager.STATUS_SUCCESSFUL;
	}

	// ---------------------------------------------------------------- streams and server

	public static String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in = new InputStreamReader(is, "UTF-8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
			logException(ex);
		} catch (IOException ex) {
			logException(ex);
		}
		return out.toString();
	}

	/**
	 * Sends a request with the session cookies: a form POST of the parameters, or a GET when there
	 * are none. The timeout is in milliseconds (-1: none); compressed asks for a gzip reply; the
	 * request is tried up to attempts times. Returns the reply, or "" when every attempt failed.
	 */
	public String getDataFromWeb(Context context, String url, List<NameValuePair> parameters, long timeout,
			boolean compressed, int attempts) {
		return request(context, url, parameters, timeout, compressed, attempts, true);
	}

	/** The same as getDataFromWeb, without the session cookies. */
	public String getDataFromWebWithoutCookie(Context context, String url, List<NameValuePair> parameters,
			long timeout, boolean compressed, int attempts) {
		return request(context, url, parameters, timeout, compressed, attempts, false);
	}

	private String request(Context context, String url, List<NameValuePair> parameters, long timeout,
			boolean compressed, int attempts, boolean withCookies) {
		for (int attempt = 1; attempt <= Math.max(1, attempts); attempt++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				if (timeout > 0) {
					connection.setConnectTimeout((int) timeout);
					connection.setReadTimeout((int) timeout);
				}
				if (withCookies) {
					StringBuilder cookies = new StringBuilder();
					for (Map.Entry<String, String> cookie : LoginTask.getCookies(context).entrySet()) {
						if (cookies.length() > 0) {
							cookies.append("; ");
						}
						cookies.append(cookie.getKey()).append('=').append(cookie.getValue());
					}
					if (cookies.length() > 0) {
						connection.setRequestProperty("Cookie", cookies.toString());
					}
				}
				if (compressed) {
					connection.setRequestProperty("Accept-Encoding", "gzip");
				}
				if (parameters != null) {
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(URLEncodedUtils.format(parameters, "UTF-8").getBytes("UTF-8"));
					out.close();
				}
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					log("getDataFromWeb", url + " answered " + status);
					continue;
				}
				InputStream in = connection.getInputStream();
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				return slurp(in, 1024);
			} catch (IOException e) {
				logException(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return "";
	}
}
