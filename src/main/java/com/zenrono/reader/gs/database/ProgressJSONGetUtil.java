/*
 * Fetches a group's completion data from the server on a background AsyncTask and saves it into
 * the lesson progress database. getProgressFromServer creates the task and starts it;
 * doInBackground calls getJSON, which posts the group id and hands the reply to parseCompleteJSON.
 * That parser reads projectData first, filling the shared list of per-project counts, and then
 * completionDetails, whose progress rows are inserted together with that list, so the order of the
 * two calls matters. cancelTask stops a task that is still pending or running.
 */
package com.zenrono.reader.gs.database;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.gs.data.ProjectData;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressJSONGetUtil
{
	private GetProgressAndPriceDataFromServer	progressTask;
	/**
	 * Per-project counts filled by parseProjectData and handed to insertAll; the list is never
	 * cleared, so entries accumulate across fetches on the same instance.
	 */
	List<ProjectData> list = new ArrayList<ProjectData>();

	public void cancelTask()
	{
		if (this.progressTask != null && (progressTask.getStatus() == AsyncTask.Status.RUNNING || progressTask.getStatus() == AsyncTask.Status.PENDING)) this.progressTask
				.cancel(true);
	}

	public void getProgressFromServer(Context context)
	{

		try
		{
			// If creating the task fails, the fetch is abandoned; an ExceptionInInitializerError
			// returns without being logged.
			setProgressTask(new GetProgressAndPriceDataFromServer(context));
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
		// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
		// executor is named explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getProgressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else getProgressTask().execute();
	}

	class GetProgressAndPriceDataFromServer extends AsyncTask<Void, Integer, Void>
	{
		Context	context;

		public GetProgressAndPriceDataFromServer(Context context)
		{
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			getJSON(context);
			return null;
		}

	}

	/**
	 * Blocks until getDataFromWeb returns, which is why it is normally reached through the
	 * background task.
	 */
	public void getJSON(Context context)
	{
		String completionUrl = "http://backend.learning.example/mobile/groupData/getUserCompletionDetails";

		LoginLibUtils loginLibUtils = new LoginLibUtils();

		List<NameValuePair> userData = new ArrayList<NameValuePair>(4);
		userData.add(new BasicNameValuePair("groupId",
				LoginLibUtils.getGroupId(context) + ""));

		String dataFromWeb = loginLibUtils.getDataFromWeb(context, completionUrl,
				userData, 3000L, false, 1);
		
		parseCompleteJSON(dataFromWeb, context);
	}

	private void parseCompleteJSON(String dataFromWeb, Context context)
	{
		JSONObject completeJSONObject;
		JSONArray projectDataArray;
		JSONArray completionDetails;
		try
		{      
			// Both arrays are read before either is parsed, so a malformed reply or a missing key
			// is logged and nothing at all is stored.
			completeJSONObject = new JSONObject(dataFromWeb);
			projectDataArray = completeJSONObject.getJSONArray("projectData");
			completionDetails = completeJSONObject
					.getJSONArray("completionDetails");
			parseProjectData(projectDataArray, context);
			parseCompletionDetails(completionDetails, context);
		}
		catch (JSONException e)
		{
			LoginLibUtils.logException(e);
		}
	}

	private void parseProjectData(JSONArray projectDataArray, Context context)
	{
		JSONObject projectObject;
		ProjectData projectData;
		LoginLibUtils.UserSelection selection ;
		try
		{
			// A bad entry ends the loop through the catch, keeping the projects added before it.
			for (int i = 0; i < projectDataArray.length(); i++)
			{
				projectObject = projectDataArray.getJSONObject(i);
				projectData = new ProjectData();
				projectData.setProject_id(projectObject.getInt("project_id"));
				String type = projectObject.getString("type");
				// type matches case-insensitively: "revise" and "test" map to their selections,
				// anything else to STUDY.
				if(type.equalsIgnoreCase("revise"))
				{
					selection = LoginLibUtils.UserSelection.REVISE;
				}
				else if(type.equalsIgnoreCase("test"))
				{
					selection = LoginLibUtils.UserSelection.TEST;
				}
				else
				{
					selection = LoginLibUtils.UserSelection.STUDY;
				}
				projectData.setSelection(selection);
				projectData.setCount(projectObject.getInt("cnt"));
				list.add(projectData);
			}
		}
		catch (Exception e)
		{
			LoginLibUtils.logException(e);
		}
	}

	/**
	 * Every reported item is marked read (status 1) for the current user, with project_id as
	 * chapter, topic_id as lesson and group_id as subject. Rows are written only after the whole
	 * array parses, so one bad entry stores none of them.
	 */
	private void parseCompletionDetails(JSONArray completionDetails, Context context)
	{
		List<GSLessonProgress> gsLessonProgressList;
		JSONObject completionObject;
		GSLessonProgress gsLessonProgress;
		UserLoginData userLoginData ;
		LoginLibUtils.UserSelection selection ;
		try
		{gsLessonProgressList =  new ArrayList<GSLessonProgress>();
		userLoginData = LoginTask.getBookStoreUserLoginData(context); 
			for (int i = 0; i < completionDetails.length(); i++)
			{
			completionObject = completionDetails.getJSONObject(i);
			gsLessonProgress= new GSLessonProgress();
			gsLessonProgress.setChapterId(completionObject.getString("project_id"));
			gsLessonProgress.setLessonId(completionObject.getString("topic_id"));
			gsLessonProgress.setReadStatus(1);
			gsLessonProgress.setSubjectId(completionObject.getString("group_id"));
			gsLessonProgress.setUserId(userLoginData.getUserName());
			String type = completionObject.getString("type");
			if(type.equalsIgnoreCase("revise"))
			{
				selection = LoginLibUtils.UserSelection.REVISE;
			}
			else if(type.equalsIgnoreCase("test"))
			{
				selection = LoginLibUtils.UserSelection.TEST;
			}
			else
			{
				selection = LoginLibUtils.UserSelection.STUDY;
			}
			
			gsLessonProgress.setContentType(selection);
			gsLessonProgressList.add(gsLessonProgress);
			
			}
		GSLessonProgressManager gsLessonProgressManager = new GSLessonProgressManager();
		gsLessonProgressManager.openGSLessonProgressDB();
		gsLessonProgressManager.insertAll(gsLessonProgressList, list);
		gsLessonProgressManager.closeGSLessonProgressDB();
		}
		catch (Exception e)
		{
			LoginLibUtils.logException(e);
		}
	}

	public GetProgressAndPriceDataFromServer getProgressTask()
	{
		return progressTask;
	}

	public void setProgressTask(
			GetProgressAndPriceDataFromServer progressTask)
	{
		this.progressTask = progressTask;
	}
}
