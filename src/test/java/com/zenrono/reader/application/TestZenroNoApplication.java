package com.zenrono.reader.application;

import java.io.File;
import java.util.UUID;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it in the tests (it picks this class by its name): the device's
 * external storage is a new folder whose path holds no digits. LoadPDFTask finds the folder to
 * unpack a chapter into at the first place the chapter's id stands in its path, and Robolectric's
 * own temporary folders end in random digits that now and then hold that id.
 */
public class TestZenroNoApplication extends ZenroNoApplication {

	@Override
	public void onCreate() {
		File storage = new File(System.getProperty("java.io.tmpdir"),
				"robolectric-storage/" + UUID.randomUUID().toString().replaceAll("[^a-f]", ""));
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		super.onCreate();
	}
}
