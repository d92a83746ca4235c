package com.zenrono.bookstore.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the login of the book store: the signed-in user and the session cookies the server set,
 * which every later request to the server sends.
 */
public class LoginTask {

	private static final String LOGIN_PREFERENCES = "bookStoreLogin";
	private static final String COOKIE_PREFERENCES = "bookStoreCookies";

	/**
	 * Never null: before sign-up the user's fields are null.
	 */
	public static UserLoginData getBookStoreUserLoginData(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		UserLoginData userLoginData = new UserLoginData();
		userLoginData.setUserId(preferences.getString("userId", null));
		userLoginData.setUserName(preferences.getString("userName", null));
		userLoginData.setPassword(preferences.getString("password", null));
		return userLoginData;
	}

	public static void putBookStoreUserLoginData(Context context, UserLoginData userLoginData) {
		SharedPreferences.Editor editor = context.getApplicationContext()
				.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString("userId", userLoginData.getUserId());
		editor.putString("userName", userLoginData.getUserName());
		editor.putString("password", userLoginData.getPassword());
		editor.commit();
	}

	/**
	 * The session cookies, name to value; empty before sign-up.
	 */
	public static Map<String, String> getCookies(Context context) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : context.getApplicationContext()
				.getSharedPreferences(COOKIE_PREFERENCES, Context.MODE_PRIVATE).getAll().entrySet()) {
			cookies.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return cookies;
	}

	public static void putCookies(Context context, Map<String, String> cookies) {
		SharedPreferences.Editor editor = context.getApplicationContext()
				.getSharedPreferences(COOKIE_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.clear();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			editor.putString(cookie.getKey(), cookie.getValue());
		}
		editor.commit();
	}
}
