package com.zenrono.flashlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zenrono.flashlib.database.QuestionManager;

/**
 * Flash-card settings kept in the app's preferences, and the chapter score from the stored cards.
 */
public class FlashLibUtils {

	private static final String PREFS = "flash_lib";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The card image path, with PROJECT_ID where a card's project (and topic) goes. */
	public static void putWebPath(Context context, String path) {
		prefs(context).edit().putString("web_path", path).commit();
	}

	public static String getWebPath(Context context) {
		return prefs(context).getString("web_path", "");
	}

	/** Records whether the cards of the unzipped chapter folder are stored. */
	public static void persistFlashZipFile(Context context, String unzippedDirectoryName, boolean persisted) {
		prefs(context).edit().putBoolean("zip_" + unzippedDirectoryName, persisted).commit();
	}

	/** The folder of the last stored flash data, "" before the first. */
	public static String getLastFlashZipFile(Context context) {
		return prefs(context).getString("last_zip", "");
	}

	public static void putLastFlashZipFile(Context context, String path) {
		prefs(context).edit().putString("last_zip", path).commit();
	}

	/** The share of the project's cards seen so far, in percent. */
	public static int getLastScore(Context context, int projectId) {
		QuestionManager questionManager = new QuestionManager(context);
		if (!questionManager.openQuestionDB()) {
			return 0;
		}
		int total = sum(questionManager.getQuestionsCountByProject(projectId));
		int seen = sum(questionManager.getSeenQuestionsCountByProject(projectId));
		questionManager.closeQuestionDB();
		return total == 0 ? 0 : seen * 100 / total;
	}

	private static int sum(Cursor cursor) {
		int sum = 0;
		try {
			while (cursor.moveToNext()) {
				sum += cursor.getInt(1);
			}
		} finally {
			cursor.close();
		}
		return sum;
	}
}
