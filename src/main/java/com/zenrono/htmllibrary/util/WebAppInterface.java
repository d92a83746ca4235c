/*
 * Receives taps on images and video galleries from a test page's JavaScript, as JSON array
 * strings. It builds ImageData or VideoData objects from them and passes them to the activity that
 * hosts the page. Which activity is called is chosen by checking the type of the stored context.
 * Malformed JSON or a missing required key is logged and otherwise ignored.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.TestExplanationActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Android" JavaScript interface of the test pages: an image or a video gallery tapped in a
 * question or a solution opens on the screen that shows it.
 */
public class WebAppInterface {

	/**
	 * The hosting activity. Any other context type makes both methods do nothing after parsing.
	 */
	private Context context;

	public WebAppInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void imageClicked(String path) {
		try {
			// Only the first element of the array is used. "image" is required, since getString
			// throws and the exception is caught and logged. The caption falls back to "" when
			// absent.
			JSONObject imageObject = new JSONArray(path).getJSONObject(0);
			ImageData imageData = new ImageData();
			imageData.setImage(imageObject.getString("image"));
			imageData.setCaption(imageObject.optString("caption"));
			if (context instanceof TestStarterKitActivity) {
				((TestStarterKitActivity) context).imageInteractiveObjectClicked(imageData);
			} else if (context instanceof TestExplanationActivity) {
				((TestExplanationActivity) context).imageInteractiveObjectClicked(imageData);
			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
	}

	@JavascriptInterface
	public void videoGalleryClicked(String pathList) {
		try {
			// An empty array gives an empty list, which is still passed on.
			JSONArray jsonArray = new JSONArray(pathList);
			ArrayList<VideoData> videoDatas = new ArrayList<VideoData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject videoObject = jsonArray.getJSONObject(i);
				VideoData videoData = new VideoData();
				// The value of the "video" key is stored with setImage.
				videoData.setImage(videoObject.getString("video"));
				videoData.setCaption(videoObject.optString("caption"));
				videoDatas.add(videoData);
			}
			// Only TestExplanationActivity receives video galleries.
			if (context instanceof TestExplanationActivity) {
				((TestExplanationActivity) context).videoGalleryInteractiveObjectClicked(videoDatas);
			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
	}
}
