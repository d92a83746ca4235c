package com.zenrono.loginlibrary.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the zips the server sends (chapters, the course tree) and remembers which zips are being
 * unpacked at the moment.
 */
public class ZipExtracter {

	private static final String PREFERENCES = "zipExtraction";

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_WORLD_WRITEABLE);
	}

	/**
	 * Unpacks every entry of the zip into the folder, keeping the entries' paths. Returns false
	 * when the zip could not be read or written out.
	 */
	public static boolean extract(InputStream zipStream, String destinationDirectory, String zipPath, Context context) {
		ZipInputStream zip = new ZipInputStream(zipStream);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destinationDirectory, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					write(zip, file);
				}
				zip.closeEntry();
			}
			return true;
		} catch (IOException e) {
			LoginLibUtils.logException(e);
			return false;
		} finally {
			close(zip);
		}
	}

	/**
	 * Writes the file the zip holds to textFile and deletes the zip. Returns false when the zip
	 * holds no file or could not be read.
	 */
	public static boolean extractFile(InputStream zipStream, String textFile, String zipFile, Context context) {
		ZipInputStream zip = new ZipInputStream(zipStream);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					File file = new File(textFile);
					file.getParentFile().mkdirs();
					write(zip, file);
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			LoginLibUtils.logException(e);
			return false;
		} finally {
			close(zip);
			new File(zipFile).delete();
		}
	}

	private static void write(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			LoginLibUtils.logException(e);
		}
	}

	/** True while the zip at the path is being unpacked. */
	public static boolean getZipExtrationStatusForFile(Context context, String zipPath) {
		return getPreferences(context).getBoolean(zipPath, false);
	}

	public static void setZipExtractionStatusForFile(Context context, String zipPath, boolean extracting) {
		getPreferences(context).edit().putBoolean(zipPath, extracting).commit();
	}
}
