package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part of a DownloadManager download, which Robolectric leaves undone: fetch the
 * enqueued request's URL (from the stub server) into the request's destination, mark the request
 * successful and send ACTION_DOWNLOAD_COMPLETE with its id. Used by the tests and the start command.
 */
public final class DownloadHost {
	private DownloadHost() {}

	private static ShadowDownloadManager downloads() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** Ids of the requests enqueued so far that have not finished. */
	public static long[] pending() {
		ShadowDownloadManager downloads = downloads();
		long[] ids = new long[downloads.getRequestCount()];
		int n = 0;
		for (long id = 0; n < ids.length && id < 10000; id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			if (request != null && shadowOf(request).getStatus() != DownloadManager.STATUS_SUCCESSFUL
					&& shadowOf(request).getStatus() != DownloadManager.STATUS_FAILED) {
				ids[n++] = id;
			}
		}
		return java.util.Arrays.copyOf(ids, n);
	}

	/** Fetches download id, marks it successful and broadcasts its completion; returns the file. */
	public static File complete(long id) throws IOException {
		DownloadManager.Request request = downloads().getRequest(id);
		File destination = new File(shadowOf(request).getDestination().getPath());
		destination.getParentFile().mkdirs();
		long size = 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString())
				.openConnection();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; size += n) {
				out.write(buffer, 0, n);
			}
		}
		shadowOf(request).setTotalSize(size);
		shadowOf(request).setBytesSoFar(size);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		finished(id);
		return destination;
	}

	/** The host gives up on download id: it fails, and its completion is broadcast. */
	public static void fail(long id) {
		shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		finished(id);
	}

	/**
	 * Completes the pending downloads, and those their completion starts ("download all" goes on
	 * chapter by chapter), until none is left after settle has run; returns how many were completed.
	 */
	public static int completeAll(Runnable settle) throws IOException {
		int count = 0;
		for (long[] ids = pending(); ids.length > 0; ids = pending()) {
			for (long id : ids) {
				complete(id);
				count++;
			}
			settle.run();
		}
		return count;
	}

	private static void finished(long id) {
		Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// a real download takes a while: the app registers its receiver right after enqueueing
		// (FileDownloadHelper), so the completion waits until it listens for each download
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).size() < downloads()
				.getRequestCount() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
