/*
 * Supplies images to Html.fromHtml from an in-memory cache keyed by source URL. On a miss it
 * returns a zero-size transparent drawable and starts a download on the thread pool. When a bitmap
 * arrives, onPostExecute caches it and renders the same HTML again into the TextView, and that
 * second pass finds the image in the cache. A failed download is logged and leaves the empty
 * space.
 */
package com.zenrono.android.imageparser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Html.ImageGetter for the images of a question's HTML: an image not loaded yet shows as an empty
 * space, is fetched in the background and the text is laid out again with it.
 */
public class URLImageParser implements Html.ImageGetter {

	/**
	 * Static, so an image fetched by one parser is served from memory to every later parser in the
	 * process.
	 */
	private static Hashtable<String, Drawable> loadedImages = new Hashtable<String, Drawable>();

	private TextView textView;
	private Context context;
	private String text;

	public URLImageParser(TextView textView, Context context, String text) {
		this.textView = textView;
		this.context = context;
		this.text = text;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable loaded = loadedImages.get(source);
		if (loaded != null) {
			return loaded;
		}
		Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
		// Zero bounds make the placeholder take no room in the layout until the real image
		// replaces it.
		placeholder.setBounds(0, 0, 0, 0);
		// On the thread pool, the images of one text download in parallel instead of queueing on
		// AsyncTask's serial executor.
		new ImageLoaderTask(source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return placeholder;
	}

	private class ImageLoaderTask extends AsyncTask<Void, Void, Drawable> {
		private String source;

		ImageLoaderTask(String source) {
			this.source = source;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null) {
					return null;
				}
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				// A drawable's bounds start empty, so without this the image span would draw
				// nothing.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			} catch (Exception e) {
				LoginLibUtils.logException(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			if (drawable != null) {
				loadedImages.put(source, drawable);
				// Parsing again calls getDrawable for each image, and the ones now in the cache
				// come back with their bitmap.
				textView.setText(Html.fromHtml(text, URLImageParser.this, null));
			}
		}
	}
}
