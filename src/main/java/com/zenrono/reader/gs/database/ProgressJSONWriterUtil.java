/*
 * Uploads lesson progress: writeProgressJson serialises the given items to a JSON array file in
 * the app's external data folder, reads that file back as a string and sends it on an AsyncTask.
 * syncJson posts the string together with the stored user name and password, and marks the same
 * items as sent in the progress database only when the server answers "1". Null or empty input
 * does nothing, and a write failure stops before any upload.
 */
package com.zenrono.reader.gs.database;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.stream.JsonWriter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgressJSONWriterUtil
{

	public void writeProgressJson(List<GSLessonProgress> jsonWriteObjects,
			Context context)
	{
		if (jsonWriteObjects == null || jsonWriteObjects.size() == 0) return;
		String progressFilePath = Environment
				.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ context.getPackageName()
				+ "/userprogress.txt";

		try
		{

			File progressFile = new File(progressFilePath);

			// createNewFile leaves an existing file alone; FileWriter then truncates it, so each
			// call replaces the previous upload file.
			progressFile.createNewFile();

			JsonWriter writer = new JsonWriter(new FileWriter(
					progressFilePath));

			writer.beginArray();

			for (GSLessonProgress lessonProgress : jsonWriteObjects)
			{
				writer.beginObject();
				writer.name("type").value("topic");
				writer.name("typeId").value(lessonProgress.getLessonId());
				// Read status is written as a string, so a status of 1 becomes "1".
				writer.name("completionPercentage")
						.value(lessonProgress.getReadStatus() + "");
				writer.endObject();
			}

			writer.endArray();

			writer.close();

		}
		catch (IOException e)
		{
			LoginLibUtils.logException(e);
			return;
		}
		try
		{
			// The file is read back so the text uploaded is exactly what was written.
			String slurped = LoginLibUtils.slurp(new FileInputStream(
					progressFilePath), 256);
			try
			{
				// Started with plain execute(), so it runs on AsyncTask's default executor rather
				// than the thread pool.
				new SendProgressDataToServer(context, slurped, jsonWriteObjects)
						.execute();
			}
			catch (RuntimeException e)
			{
				LoginLibUtils.logException(e);
				return;
			}
			catch (ExceptionInInitializerError e)
			{
				return;
			}

		}
		catch (FileNotFoundException e)
		{
			LoginLibUtils.logException(e);
		}
	}

	private class SendProgressDataToServer
			extends
				AsyncTask<Void, Integer, Void>
	{
		List<GSLessonProgress> lessonProgresses;
		String data;
		Context context;

		public SendProgressDataToServer(Context context, String data,
				List<GSLessonProgress> lessonProgresses)
		{
			this.lessonProgresses = lessonProgresses;
			this.data = data;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{

			syncJson(context, data, lessonProgresses);
			return null;

		}

	}

	public static void syncJson(Context context, String slurped,
			List<GSLessonProgress> jsonWriteObjects)
	{
		String updateUrl = "https://backend.learning.example/user/user/updateCompletionStatus";

		List<NameValuePair> userData = new ArrayList<NameValuePair>(4);
		// The same JSON is sent twice, under JSONString and under jsonData.
		userData.add(new BasicNameValuePair("JSONString", slurped));
		UserLoginData bookStoreUserLoginData = LoginTask
				.getBookStoreUserLoginData(context);
		userData.add(new BasicNameValuePair("userName", bookStoreUserLoginData
				.getUserName()));
		userData.add(new BasicNameValuePair("password", bookStoreUserLoginData
				.getPassword()));
		userData.add(new BasicNameValuePair("jsonData", slurped));

		LoginLibUtils loginLibUtils = new LoginLibUtils();

		String response = loginLibUtils.getDataFromWeb(context, updateUrl,
				userData, 3000L, false, 1);
		if (response == null || response.length() == 0) return;

		// Only a reply of "1", in any case, counts as success; any other reply leaves the items
		// unmarked.
		if (response.equalsIgnoreCase("1"))
		{
			GSLessonProgressManager gsLessonProgressManager = new GSLessonProgressManager();
			gsLessonProgressManager.openGSLessonProgressDB();
			
			// An SQLException while marking is swallowed and the progress database is still closed
			// afterwards.
			try
			{
				gsLessonProgressManager
						.setSentStatusDone(jsonWriteObjects);
			}
			catch (SQLException e)
			{
				
			}
			gsLessonProgressManager.closeGSLessonProgressDB();
			
		}

	}
}
