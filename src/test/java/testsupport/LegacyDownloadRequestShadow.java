package testsupport;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * DownloadManager.Request as the host treats an app with legacy storage (targetSdk below 29, as
 * this app's): any folder of external storage is a valid destination and is created. Robolectric's
 * own shadow accepts only the standard folders from SDK 29 on, whatever the app targets.
 * Set for every test (and the start command) in robolectric.properties.
 */
@Implements(DownloadManager.Request.class)
public class LegacyDownloadRequestShadow extends ShadowDownloadManager.ShadowRequest {

	@RealObject
	private DownloadManager.Request request;

	@Override
	@Implementation
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
			throws Exception {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
			return super.setDestinationInExternalPublicDir(dirType, subPath);
		}
		File folder = new File(Environment.getExternalStorageDirectory(), dirType);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
		}
		setDestinationFromBase(folder, subPath);
		return request;
	}
}
