package com.zenrono.loginlibrary.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The e-mail address of the device's Google account.
 */
public class UserEmailFetcher {

	/** The first Google account's address, or null when the device has none. */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length == 0) {
			return null;
		}
		return accounts[0].name;
	}
}
