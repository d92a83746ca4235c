package com.zenrono.loginlibrary.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the user's report of a fault in a lesson, a test question, a flash card or a quiz
 * question to the server, with the fields the reporting screen put in the map, and tells the
 * user whether it arrived.
 */
public class ReportTask extends AsyncTask<Void, Void, Boolean> {

	private static final String REPORT_URL = "http://backend.example/report/submitReport";

	/** What the report is about. */
	public enum REPORT_TYPE {
		HTML, MCQ, FLASH, STARTER_KIT
	}

	private REPORT_TYPE type;
	private Map<String, String> data;
	private Context context;

	public ReportTask(REPORT_TYPE type, Map<String, String> data, Context context) {
		this.type = type;
		this.data = data;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", type.name()));
		nameValuePairs.add(new BasicNameValuePair("groupId", "" + LoginLibUtils.getGroupId(context)));
		for (Map.Entry<String, String> entry : data.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		String response = new LoginLibUtils().getDataFromWeb(context, REPORT_URL, nameValuePairs, 3000L, false, 1);
		return "1".equals(response.trim());
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		if (sent) {
			LoginLibUtils.showToastInCenter(context, "Thank you for reporting.");
		} else {
			LoginLibUtils.showToastInCenter(context, "Report could not be sent. Please try again.");
		}
	}
}
