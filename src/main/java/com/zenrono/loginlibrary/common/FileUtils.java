package com.zenrono.loginlibrary.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where each downloaded chapter lies, and the file work around it.
 */
public class FileUtils {

	private static final String PREFERENCES = "chapterPaths";

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_WORLD_WRITEABLE);
	}

	/** Keeps the path of the chapter's downloaded zip. */
	public static void setRootPathOfChapter(Context context, String bookId, String path) {
		getPreferences(context).edit().putString(bookId, path).commit();
	}

	/** The path of the chapter's downloaded zip; "" when the chapter was never downloaded. */
	public static String getRootPathOfChapter(Context context, String bookId) {
		return getPreferences(context).getString(bookId, "");
	}

	/** The folder the chapter's zip unpacks into: the zip's path without ".zip". */
	public static String getRootPathOfChapterWithoutZip(String zipPath) {
		if (zipPath != null && zipPath.endsWith(".zip")) {
			return zipPath.substring(0, zipPath.length() - ".zip".length());
		}
		return zipPath;
	}

	/** Deletes the folder with everything in it. */
	public static boolean deleteDirectory(File directory) {
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else {
					child.delete();
				}
			}
		}
		return directory.delete();
	}

	/** Copies a file of the app's assets to the given path. */
	public static void copyFileFromAsset(Context context, String assetPath, String destinationPath) throws IOException {
		File destination = new File(destinationPath);
		destination.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(assetPath);
		OutputStream out = new FileOutputStream(destination);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
