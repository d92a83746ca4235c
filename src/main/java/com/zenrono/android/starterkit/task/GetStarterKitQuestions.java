/*
 * Fetches a question set from the backend on a background thread, parses it into questionList,
 * then calls postSuccessful or postFailed on the UI thread. The request depends on which fields
 * are set: a nonzero testId selects the test-data endpoint, otherwise challengeId plus courseId
 * are sent, otherwise courseId alone. doInBackground runs getQuestions, which downloads the
 * response, checks it for a failed-user reply, reads kitId and passes the questions text to
 * parseQuestionData. onPostExecute judges the outcome only by whether questionList holds at least
 * one entry, so subclasses read that list in postSuccessful.
 */
package com.zenrono.android.starterkit.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO.QUESTION_TYPE;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetStarterKitQuestions extends AsyncTask<Void, Integer, Void>{
	
	private Context context;
	private String groupId;
	private String kitId;
	/**
	 * Filled on the background thread and read by subclasses after onPostExecute; it stays empty
	 * when the request or the parse fails.
	 */
	protected List<StarterKitQuestionTO> questionList = new ArrayList<StarterKitQuestionTO>();
	private String challengeId;
	/**
	 * Left at 0 by the challenge constructor, and 0 means no test, so that constructor never
	 * reaches the test endpoint.
	 */
	private int testId;
	
	public GetStarterKitQuestions(String groupId,Context context, int testId) {
		
		this.context = context;
		this.groupId = groupId;
		this.testId = testId;
	}
	/**
	 * A null challengeId makes the request fall back to the course-only form.
	 */
	public GetStarterKitQuestions(String challengeId,String groupId,Context context) {
		
		this.context = context;
		this.groupId = groupId;
		this.challengeId = challengeId;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	/**
	 * The boolean result is discarded by doInBackground; only the contents of questionList decide
	 * success.
	 */
	private boolean getQuestions()
	{
		try
		{
			String url = "http://backend.quizapp.example/starterkit/kit/getKitOfAUser";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// testId wins over challengeId: with testId 5 and a challengeId set, only testId=5 is
			// sent and groupId is not sent.
			if(testId != 0)
			{
				LoginLibUtils.log("testId", testId+"s");
				url = "http://backend.quizapp.example/teacherPush/teacher/getTestData";
				nameValuePairs.add(new BasicNameValuePair("testId", testId+""));
			}
			else if(challengeId != null)
			{
				nameValuePairs.add(new BasicNameValuePair("challengeId", challengeId));
				nameValuePairs.add(new BasicNameValuePair("courseId", groupId));
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("courseId", groupId));
			}
			
			String response = new LoginLibUtils().getDataFromWeb(context, 
					url,nameValuePairs, -1L, false, 5);
			LoginLibUtils.log("ska", response+"s");
			if(response == null)
			{
				return false;
			}else if(response.length() == 0)
			{
				return false;
			}else
			{
				// The context must be an Activity; any other Context throws ClassCastException
				// here, which the outer catch turns into false.
				if(JsonParser.parseFailedUser(response,(Activity)context))
				{
					LoginLibUtils.forceLogout(context);
					return false;
				}else
				{
					JSONObject jsonObject = new JSONObject(response);
					// kitId must be set before parsing because parseQuestionData stamps it into
					// every question; the numeric field is stored as text, so 12 becomes "12".
					kitId = "" + jsonObject.getInt("kitId");
					// The questions field is read as a string and parsed again as a JSON array in
					// parseQuestionData.
					String questions = jsonObject.getString("questions");
					parseQuestionData(questions);
					return true;
				}
			}
		}catch (Exception e)
		{
			LoginLibUtils.logException(e);
			return false;
		}
	}
	private void parseQuestionData(String response) {
		try {
			LoginLibUtils.log("res", "res"+response);
			JSONArray questionArray = new JSONArray(response);
			
			for(int i=0;i<questionArray.length();i++)
			{
				
				// Each question is added to the list before its fields are read, but a
				// JSONException anywhere clears the whole list rather than leaving partial
				// entries.
				StarterKitQuestionTO questionTO = new StarterKitQuestionTO();
				questionTO.setKitId(kitId);
				questionTO.setTestId(testId);
				questionList.add(questionTO);
				JSONObject questionJson = questionArray.getJSONObject(i);
				if(questionJson.has("questionType"))
				{
					String questionType = questionJson.getString("questionType");
					
					// Types other than SC or MC, in any letter case, leave the question type
					// unset.
					if(questionType.equalsIgnoreCase("SC"))
					{
						questionTO.setQuestionType(QUESTION_TYPE.SCQ);
					}else if(questionType.equalsIgnoreCase("MC"))
					{
						questionTO.setQuestionType(QUESTION_TYPE.MCQ);
					}
				}
				if(questionJson.has("questionTitle"))
				{
					String value = questionJson.getString("questionTitle");
					questionTO.setQuestionTitle(value);
				}
				if(questionJson.has("questionId"))
				{
					String value = questionJson.getString("questionId");
					questionTO.setQuestionId(value);
				}
				
				if(questionJson.has("wrongAttempt"))
				{
					String value = questionJson.getString("wrongAttempt");
					questionTO.setWrongAttempt(value);
				}
				
				if(questionJson.has("subject"))
				{
					String value = questionJson.getString("subject");
					questionTO.setSubject(""+value+"");
				}
				
				if(questionJson.has("questionText"))
				{
					String value = questionJson.getString("questionText");
					if(value.contains("\n"))
					{
						// Newlines become break tags, so "a\nb" is stored as "a<br/>b".
						value = value.replaceAll("\n", "<br/>");
					}
					questionTO.setQuestionText(value);
				}
				
				if(questionJson.has("options"))
				{
					List<String> options = new ArrayList<String>();
					questionTO.setOptions(options);
					JSONArray optionArray = questionJson.getJSONArray("options");
					for(int j =0;j<optionArray.length();j++)
					{
						options.add(optionArray.getString(j));
					}
				}
				
				
				if(questionJson.has("answers"))
				{
					List<Integer> answers = new ArrayList<Integer>();
					questionTO.setCorrectAnswers(answers);
					JSONArray ansArray = questionJson.getJSONArray("answers");
					for(int j =0;j<ansArray.length();j++)
					{
						answers.add(ansArray.getInt(j));
					}
				}

				if(questionJson.has("answer"))
				{
					String answer = questionJson.getString("answer");
					questionTO.setSingleAnswer(answer);
				}
				
				if(questionJson.has("explaination"))
				{
					String explaination = questionJson.getString("explaination");
					// Drops opening p tags with any attributes and all closing p tags, keeping the
					// text inside: "<p class='x'>Hi</p>" becomes "Hi".
					explaination =	explaination.replaceAll("<p[^>]*?>", "");
					explaination =	explaination.replaceAll("</p>", "");
					questionTO.setExplaination(explaination);
				}
				
				
			}
			
		} catch (JSONException e) {
			
			LoginLibUtils.logException(e);
			// Clearing makes onPostExecute report failure even when earlier questions parsed
			// correctly.
			questionList.clear();
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// One question is enough to count as success.
		if(questionList != null && questionList.size() >= 1)
		{
			postSuccessful();
		}else
		{
			postFailed();
		}
	}
	public abstract void postSuccessful();
	public abstract void postFailed();
	@Override
	protected Void doInBackground(Void... params) {
		getQuestions();
		return null;
	}

	
}
