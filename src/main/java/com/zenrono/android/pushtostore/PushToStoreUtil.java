/*
 * Counts calls per category in the "showPushPopup" preferences and decides when to replace the
 * calling activity with PushToStoreActivity. Categories listed in map open the store page only
 * once their stored count reaches the threshold, and then the count goes back to 0. Any other
 * category opens it on every call. The Context passed in must be an Activity, because it is cast
 * and finished.
 */
package com.zenrono.android.pushtostore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PushToStoreUtil {
	/**
	 * Per-category thresholds; categories missing here have no limit.
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();
	static {
		map.put("study", 1);
	}

	public static synchronized boolean showPushPopupAndIncrement(Context ctx,
			String category) {
		boolean pushPopupShown = false;
		SharedPreferences pushToStorePopup = ctx.getApplicationContext()
				.getSharedPreferences("showPushPopup", Context.MODE_PRIVATE);
		// The count is read before it is incremented. For "study" (threshold 1), the first call
		// stores 1 and shows nothing because 0 >= 1 is false. The second call reads 1 and shows
		// the page, and the count is reset to 0, so the page appears on every second call.
		int count = getDownloadCount(ctx, category);
		SharedPreferences.Editor editor = pushToStorePopup.edit();
		editor.putInt(category + "_count", count + 1);
		editor.commit();
		if (map.containsKey(category)) {
			if (count >= map.get(category)) {
				pushPopupShown = true;
				editor.putInt(category + "_count", 0);
				editor.commit();

				// The cast throws ClassCastException for a non-Activity context. The caller is
				// finished before the new activity starts.
				finishParentActivity((Activity) ctx);

				Intent pushToStoreActivityIntent = new Intent(ctx,
						PushToStoreActivity.class);
				ctx.startActivity(pushToStoreActivityIntent);
			}
		}

		else {
			// For a category not in map the page opens every time, and its stored count only
			// grows.
			pushPopupShown = true;
			finishParentActivity((Activity) ctx);

			Intent pushToStoreActivityIntent = new Intent(ctx,
					PushToStoreActivity.class);
			ctx.startActivity(pushToStoreActivityIntent);

		}

		return pushPopupShown;
	}

	public static void finishParentActivity(
			final Activity parentActivity) {

		parentActivity.finish();
	}

	public static int getDownloadCount(Context context, String category) {
		SharedPreferences pushToStorePopup = context.getApplicationContext()
				.getSharedPreferences("showPushPopup", Context.MODE_PRIVATE);
		// Returns 0 when the category has never been counted.
		int pushPopupCount = pushToStorePopup.getInt(category + "_count", 0);
		return pushPopupCount;
	}

}
