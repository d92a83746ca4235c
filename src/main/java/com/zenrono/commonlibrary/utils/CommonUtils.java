package com.zenrono.commonlibrary.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import com.zenrono.loginlibrary.data.StoreBook;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State and helpers shared by the reader screens: whether the app is in front, the chapter list
 * being read, the progress of running chapter downloads.
 */
public class CommonUtils {

	/** True while one of the app's screens is in front. */
	public static boolean applicationRunningFlag;

	/** The chapters of the list the open chapter belongs to. */
	public static ArrayList<StoreBook> storeBookList;

	/** The progress bar of each chapter being downloaded, by book id. */
	private static HashMap<String, View> shelfProgressBarHashMap = new HashMap<String, View>();

	private static final String PREFERENCES = "downloadPercent";

	public static HashMap<String, View> getShelfProgressBarHashMap() {
		return shelfProgressBarHashMap;
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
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

	/** Keeps how far the chapter's download has got, in percent. */
	public static void setDownloadPercentInSharedPref(Context context, String bookId, int percentage) {
		context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_WORLD_WRITEABLE).edit()
				.putInt(bookId, percentage).commit();
	}

	/** Keeps how far the download of the chapter's new version has got, in percent. */
	public static void setVersionDownloadPercentInSharedPref(Context context, String bookId, int percentage) {
		context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_WORLD_WRITEABLE).edit()
				.putInt("version_" + bookId, percentage).commit();
	}
}
