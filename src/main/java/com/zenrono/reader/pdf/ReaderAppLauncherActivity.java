/*
 * A launch-only activity. onCreate sets the app store and hands off to the splash screen through
 * LauncherClass. It then starts a background copy of bundled assets, schedules two one-shot
 * notification alarms, registers for push notifications and finishes itself. The asset copy runs
 * once, guarded by a stored extracted flag. The dictionary path, entered through
 * initiateCloudAssetsLoading, looks up an earlier DownloadManager request by its stored reference,
 * then either reuses a finished zip or starts a new download. The zip is extracted into the app's
 * databases folder and the extracted file is renamed.
 */
package com.zenrono.reader.pdf;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.download.FileDownloadHelper;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;
import com.zenrono.reader.pushnotifications.CourseSubscriptionNotificationAlarm;
import com.zenrono.reader.pushnotifications.GetStartedNotificationAlarm;
import com.zenrono.reader.pushnotifications.LoadNotificationsTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

public class ReaderAppLauncherActivity extends AccountAuthenticatorActivity implements View.OnClickListener, Serializable {

	/**
	 * Chooses in initiateCloudAssetsLoading between downloading the dictionary and deleting a
	 * leftover zip.
	 */
	private boolean isDictionaryDatabaseAvailable;
	private static final long serialVersionUID = 1L;
	public static final String DOWNLOAD_DICTIONARY_URL = "http://downloads.example/static/dictionary.zip";

	public ReaderAppLauncherActivity() {
		isDictionaryDatabaseAvailable = false;
	}


	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new LoginLibUtils().setAppStore(getApplicationContext());

		// This activity goes into the splash Intent as an extra, so it must stay Serializable.
		new LauncherClass().startBookStoreActivity(this, this);

		// Asset copying runs on a background thread, so onCreate does not wait for it.
		new LoadAssetsData().execute();

		setGetStartedAlarm();

		setRegistrationAlarm();

		new ServerUtil().registerForPushNotification(this);
		// finish() only marks the activity to close, so the tracking call below still runs; the
		// activity does not stay on the back stack behind the splash.
		finish();

		
		LoginLibUtils.trackPageView(this, "App Launched", false);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	@SuppressLint("NewApi")
	private void initiateCloudAssetsLoading() {
		if (!isDictionaryDatabaseAvailable) {
			// From Honeycomb on, a plain execute() runs AsyncTasks one at a time, so the thread
			// pool lets the dictionary work run alongside LoadAssetsData.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new DictionaryDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // for downloading in parallel
			else
				new DictionaryDownloader().execute();
		} else {
			// With the dictionary already available, any zip left on external storage is removed.
			File dictionaryZip = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/dictionary.zip");
			if (dictionaryZip.exists())
				dictionaryZip.delete();
		}
	}

	@SuppressLint("SdCardPath")
	public void postSuccessfulDownload(String outFile) {

		try {
			ZipExtracter.extract(new FileInputStream(Environment.getExternalStorageDirectory() + outFile), "/data/data/" + getPackageName() + "/databases/", Environment.getExternalStorageDirectory() + outFile, this);
			File file = new File("/data/data/" + getPackageName() + "/databases/" + "dictionary.sqlite3");
			// The extracted dictionary.sqlite3 is given the name dictionary.sqlite6 in the same
			// databases folder.
			file.renameTo(new File("/data/data/" + getPackageName() + "/databases/" + "dictionary.sqlite6"));
		} catch (Exception e) {
			LoginLibUtils.logException(e);
			LoginLibUtils.setDownloadReference(this, "dictionary", 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
	}

	/**
	 * Here start the alarm for the course subscription notification
	 */
	private void setRegistrationAlarm() {
		Context context = getApplicationContext();
		// A stored flag keeps this alarm to a single scheduling across launches; it is set right
		// after scheduling.
		if (!CourseSubscriptionNotificationAlarm.isRegistrationAlarmSet(context)) {
			// INTERVAL_DAY is added to the current wall-clock time, and RTC_WAKEUP wakes the
			// device when it is reached.
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this, CourseSubscriptionNotificationAlarm.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			// fires after 24 hours
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
			CourseSubscriptionNotificationAlarm.putRegistrationAlarmStatus(context, true);
		}
	}

	/**
	 * Here start the alarm to load the notification for the get started alarm
	 */
	private void setGetStartedAlarm() {
		Context context = getApplicationContext();

		LoginLibUtils.log("get-alarm", "start");
		// Runs only while the shown count is 0 or 1.
		if (GetStartedNotificationAlarm.getRegisterNotificationShownCount(this) < 2) {
			LoginLibUtils.log("get-alarm", "after if");
			// Notification loading is attempted even when the alarm is already set, because it has
			// its own stored guard.
			initiateNotificationLoadingTask(context);
			if (!GetStartedNotificationAlarm.isRegistrationAlarmSet(context)) {
				LoginLibUtils.log("get-alarm", "after second if");
				// The delay below is in milliseconds: 21600000 = 6 × 60 × 60 × 1000.
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(this, GetStartedNotificationAlarm.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				// fires after 6 hours
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 21600000, pendingIntent);
				LoginLibUtils.log("i am called", "getstartedAlarm");
				GetStartedNotificationAlarm.putRegistrationAlarmStatus(context, true);
			}
		}
	}

	/**
	 * Starts loading the notifications unless they have already been loaded.
	 * 
	 * @param context
	 *            context used for the loading task
	 */
	public void initiateNotificationLoadingTask(Context context) {
		// Nothing is started when the stored flag says the loading task has already run.
		if (!GetStartedNotificationAlarm.isLoadNotificationRun(context)) {
			// Same group id that ReaderGetStartedSplashActivity stores before opening
			// PostLoginActivity.
			String groupId = "4441"; // here it is hardcoded
			LoadNotificationsTask loadNotificationsTask = new LoadNotificationsTask(context, groupId, false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				loadNotificationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				loadNotificationsTask.execute();
		}
	}

	/**
	 * A stored reference of 0 means no earlier dictionary request is known, and the task goes
	 * straight to a new download.
	 */
	private class DictionaryDownloader extends AsyncTask<Void, Integer, Void> {
		public DictionaryDownloader() {
			super();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Context context = getApplicationContext();
				long downloadReference = LoginLibUtils.getDownloadReference(context, "dictionary");
				if (downloadReference != 0) {
					DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
					myDownloadQuery.setFilterById(downloadReference);

					DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
					Cursor cursor = manager.query(myDownloadQuery);

					// With no row for the reference, or a status not handled below (such as
					// failed), control falls through to a new download.
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(columnIndex);
						// Check status
						switch (status) {
							// The earlier request is still in progress, so it is left alone and no
							// second download starts.
							case DownloadManager.STATUS_PAUSED:
							case DownloadManager.STATUS_PENDING:
							case DownloadManager.STATUS_RUNNING:
								cursor.close();
								return null;
							case DownloadManager.STATUS_SUCCESSFUL:
								File dictionaryZip = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/dictionary.zip");
								// The request finished but the zip is gone, so break leads to a
								// new download.
								if (!dictionaryZip.exists())
									break;
								cursor.close();
								// The finished zip is reused and extracted without downloading
								// again.
								postSuccessfulDownload("/Android/data/" + context.getPackageName() + "/dictionary.zip");
								return null;

						}
					}
					cursor.close();
				}
				File dictionaryZip = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/dictionary.zip");
				// mkdirs creates the parent folders, plus a directory at the zip path itself when
				// no file is there. The check below then removes that empty directory or an old
				// zip, leaving the parent path ready.
				dictionaryZip.mkdirs();
				if (dictionaryZip.exists()) {
					dictionaryZip.delete();
				}

				CustomFileDownloader fileDownloadHelper = new CustomFileDownloader("dictionary");

				fileDownloadHelper.download(DOWNLOAD_DICTIONARY_URL, context, "/Android/data/" + context.getPackageName(), "dictionary.zip", "Dictionary", "dictionary", false, 0.0d);
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			return null;
		}
	}

	/**
	 * Every hook is simplified: progress and plain failure are ignored, and cancellation is never
	 * requested.
	 */
	private class CustomFileDownloader extends FileDownloadHelper {

		public CustomFileDownloader(String bookType) {
			super(bookType);
		}

		@Override
		public void publishDownloadProgress(int progress, int fileSize) {

		}

		@Override
		public boolean verifyDownloadCancel() {
			return false;
		}

		@Override
		public void postSuccessfulFailed() {
			// context and bookId come from FileDownloadHelper. Resetting the reference to 0 makes
			// the next run start over.
			LoginLibUtils.setDownloadReference(context, bookId, 0);
		}

		@Override
		public void postSuccessfulDownload(String downloadFilePath) {
			// The path is rebuilt from the helper's output folder and file name, not from
			// downloadFilePath, to match the external-storage-relative form that the outer method
			// expects.
			ReaderAppLauncherActivity.this.postSuccessfulDownload(outputFilePath + "/" + outputFileName);
		}

		@Override
		public void postFailureDownload() {

		}

	}

	private class LoadAssetsData extends AsyncTask<Void, Integer, Void> {
		public LoadAssetsData() {
			super();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The flag is stored only after every asset has been copied without an exception,
				// so a failure partway leaves it false and the next launch copies everything
				// again.
				boolean isExtracted = LoginLibUtils.isExtracted(ReaderAppLauncherActivity.this);
				if (!isExtracted) {
					AssetManager assetManager = getAssets();
					String assetNames[];
					String dirPath = "groupId";// folder name under assets
					assetNames = assetManager.list(dirPath);
					for (int i = 0; i < assetNames.length; i++) {
						// Each asset keeps its name, e.g. "groupId/x" is copied to "<external
						// storage>/Android/data/<package>/x".
						String destinationPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + assetNames[i];
						FileUtils.copyFileFromAsset(ReaderAppLauncherActivity.this, dirPath + "/" + assetNames[i], destinationPath);
					}
					LoginLibUtils.putIsExtracted(ReaderAppLauncherActivity.this, true);
				}
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}

			return null;
		}

	}

	@Override
	public void onClick(View v) {

	}
}
