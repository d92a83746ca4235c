/*
 * Runs a downloaded book's flash-card import on a background AsyncTask: doInBackground resolves
 * the book's chapter folder, publishes it in shared FlashLibConstants fields and preferences,
 * parses its json.txt through FlashJsonParser into the question and response tables, and on
 * success deletes the previously imported folder. onPostExecute then records application info and
 * may broadcast a download-complete intent. storeBook must be non-null, since its book id picks
 * the folder.
 */
package com.zenrono.flashlib.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.data.ProjectFlashCard;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is used to parse the unzipped Json data and save it into the
 * local database
 * 
 */
@SuppressLint("NewApi")
public class PersistFlashDataTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * This variable will hold the context
	 */
	private Context context;

	/**
	 * This variable will hold the application specific path of the sd card
	 */
	private String appSdCardPath;

	/**
	 * This variable will hold the name of the unzipped directory
	 */
	private String unzipedDirectoryName = null;

	List<ProjectFlashCard> projectFlashCards = null;

	private QuestionManager questionManager;
	private ResponseManager responseManager;
	private boolean downloadAll;
	private boolean showDownloadCompletePrompt;
	private StoreBook storeBook;
	private ArrayList<StoreBook> storeBooks;
	private LoginLibUtils.UserSelection selection;

	/**
	 * The path argument is replaced in persistFlashData by the folder derived from storeBook.
	 */
	public PersistFlashDataTask(Context contextObject, String path, String unzippedDirectoryName, boolean restartApp, boolean showPrompt,
			StoreBook storeBook, ArrayList<StoreBook> storeBooks, LoginLibUtils.UserSelection selection, boolean downloadAll, boolean showDownloadCompletePrompt) {
		context = contextObject;
		appSdCardPath = path;
		this.unzipedDirectoryName = unzippedDirectoryName;
		questionManager = new QuestionManager(context);
		responseManager = new ResponseManager(context);
		this.storeBook = storeBook;
		this.storeBooks = storeBooks;
		this.selection = selection;
		this.downloadAll = downloadAll;
		this.showDownloadCompletePrompt = showDownloadCompletePrompt;
	}

	private void showDownloadCompletePrompt() {
		// The broadcast goes out only for a single-book download with the prompt requested; its
		// action is the package name plus ".DownladComplete".
		if (!this.downloadAll && this.storeBook != null && showDownloadCompletePrompt) {
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + ".DownladComplete");
			intent.putExtra("bookName", this.storeBook.getName());
			intent.putExtra("storeBook", this.storeBook);
			intent.putParcelableArrayListExtra("storeBookList", this.storeBooks);
			intent.putExtra("selection", this.selection.getCode());
			context.sendBroadcast(intent);
		}
	}

	private void persistFlashData() {
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		// The constructor's path is overwritten here by this book's chapter root with its zip part
		// removed.
		String downloadedFilePath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
		appSdCardPath = downloadedFilePath;

		// These static values are read elsewhere; a root of "/sd/b1" gives a web image path of
		// "/sd/b1//PROJECT_ID/flashCard".
		FlashLibConstants.WEB_IMAGE_PATH = appSdCardPath + "//PROJECT_ID/flashCard";

		FlashLibUtils.putWebPath(context, FlashLibConstants.WEB_IMAGE_PATH);

		FlashLibConstants.SD_CARD = appSdCardPath;
		FlashLibConstants.UNZIPPED_DIR = unzipedDirectoryName;

		boolean newDataPersisted = persistNewZipData();

		// The unzipped directory is recorded whether or not parsing succeeded; only the cleanup
		// depends on the result.
		FlashLibUtils.persistFlashZipFile(context, unzipedDirectoryName, true);

		if (newDataPersisted) {
			removeOldDataFiles();
		}
		questionManager.closeQuestionDB();
		responseManager.closeresponseDB();

	}

	@Override
	protected Void doInBackground(Void... params) {
		// All parsing and database work runs here, off the thread that constructs and starts the task.
		persistFlashData();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Date date = new Date();

		LoginLibUtils.putApplicaionInfo(context, true);
		System.out.println("CHECKVB End  Time " + date.getTime());

		showDownloadCompletePrompt();
	}

	/**
	 * 
	 * This method will remove old zip data
	 */

	private void removeOldDataFiles() {

		// The stored path is read before the new one is saved, so the previous import's folder is
		// deleted and not the current one; an empty stored path deletes nothing.
		String dirPath = FlashLibUtils.getLastFlashZipFile(context);
		if (dirPath.length() > 0) {
			File oldDataFile = new File(dirPath);
			FileUtils.deleteDirectory(oldDataFile);
		}

		FlashLibUtils.putLastFlashZipFile(context, appSdCardPath + "/" + unzipedDirectoryName);
	}

	/*
	 * Persist new Zip Data When new zip file is downloaded it will persist new
	 * data
	 */

	private boolean persistNewZipData() {

		FlashJsonParser flashJsonParser = new FlashJsonParser();

		LoginLibUtils.log("persist new zip data", "started");
		// The nested json/flash location is tried first, then json.txt at the root.
		String jsonFilePath = appSdCardPath + "//json/flash/json.txt";

		File pathFile = new File(jsonFilePath);
		if (!pathFile.exists()) {
			jsonFilePath = appSdCardPath + "//json.txt";
		}

		pathFile = new File(jsonFilePath);
		if (!pathFile.exists()) {
			// No json file in either place counts as success, so old data files are still removed.
			return true;
		}

		boolean isTaskSuccessfull = false;
		try {
			isTaskSuccessfull = flashJsonParser.parseFlashCardJsonData(context, jsonFilePath);
			if (isTaskSuccessfull) {
				// delete json file
				new File(jsonFilePath).delete();
			}
		} catch (Exception e) {
			// Exceptions are swallowed and reported only as false, which keeps the previous folder
			// on disk.
			isTaskSuccessfull = false;
		}

		return isTaskSuccessfull;
	}

}
