package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Loads the course tree of a group. When the tree saved by an earlier load exists it is parsed and
 * handed on at once (startPostLoginActivity from onProgressUpdate); the tree is then fetched from
 * the server, which saves it for the next start, and a tree from the server is handed on in
 * onPostExecute.
 */
public abstract class ProjectMetaDataTask extends AsyncTask<Void, Void, Void> {

	protected Context context;
	private boolean isNetworkAvailable;
	private String groupId;
	/** True when no tree of this user and group has been saved yet. */
	protected boolean offlineDataUnavailable;
	protected CourseCategory courseCategoryDataFromFile;
	protected CourseCategory courseCategoryDataFromNetwork;
	private boolean useSavedTree;

	/**
	 * @param loadingIndicator
	 *            the loading view the caller shows meanwhile
	 * @param useSavedTree
	 *            whether a saved tree is handed on before the server is asked
	 */
	public ProjectMetaDataTask(boolean isNetworkAvailable, Context context, View loadingIndicator,
			String groupId, boolean useSavedTree) {
		this.isNetworkAvailable = isNetworkAvailable;
		this.context = context;
		this.groupId = groupId;
		this.useSavedTree = useSavedTree;
		String savedTree = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ context.getPackageName() + "/user" + groupId
				+ LoginTask.getBookStoreUserLoginData(context).getUserId() + ".txt";
		offlineDataUnavailable = !new File(savedTree).exists();
	}

	@Override
	protected Void doInBackground(Void... params) {
		JsonParser jsonParser = new JsonParser(context);
		if (useSavedTree && !offlineDataUnavailable) {
			try {
				courseCategoryDataFromFile = jsonParser.parseProjectMetaDataOffline(context,
						isNetworkAvailable, groupId);
			} catch (IOException e) {
				LoginLibUtils.logException(e);
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
			if (courseCategoryDataFromFile != null) {
				publishProgress();
			}
		}
		try {
			courseCategoryDataFromNetwork = jsonParser.parseProjectMetaData(context,
					isNetworkAvailable, groupId);
		} catch (IOException e) {
			LoginLibUtils.logException(e);
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		startPostLoginActivity(courseCategoryDataFromFile);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (courseCategoryDataFromNetwork != null) {
			startPostLoginActivity(courseCategoryDataFromNetwork);
		}
	}

	/**
	 * Hands the loaded tree on, on the UI thread.
	 */
	protected abstract void startPostLoginActivity(CourseCategory courseCategoryData);
}
