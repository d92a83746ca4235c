/*
 * Registers a new user of a group from a device and records the session in one background pass.
 * doInBackground posts the group id and the account email as a form and accepts only a 200 reply.
 * It parses the reply into user data, requires at least one session cookie, stores the user, the
 * cookies, the group id and the new-API flag, and only then sets registered. onPostExecute reads
 * that flag on the UI thread and calls exactly one of the two abstract callbacks.
 */
package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-tap sign-up: registers a new user of the group with the server and keeps the user and the
 * session cookies through LoginTask, then reports the outcome to the subclass on the UI thread.
 */
public abstract class RegisterLoginTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The form with groupId and email is posted here.
	 */
	private static final String REGISTER_URL = "https://backend.coursehub.example/mobile/user/signUpWithDevice";

	private Context context;
	private String groupId;
	private boolean registered;

	public RegisterLoginTask(String GSGroupId, Context context) {
		this.groupId = GSGroupId;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParameters = new BasicHttpParams();
		// Waits 6000 ms to connect and 10000 ms for data; on a timeout an IOException is logged
		// and the task reports failure.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		httpclient.setParams(httpParameters);

		// The capacity of 2 matches the two form fields added below.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		String email = UserEmailFetcher.getEmail(context);
		// Sends an empty email rather than null when the device gives none.
		nameValuePairs.add(new BasicNameValuePair("email", email == null ? "" : email));
		try {
			HttpPost postMethod = new HttpPost(REGISTER_URL);
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(postMethod);
			String body = EntityUtils.toString(response.getEntity());
			// The body is read before the status is checked so it can be logged when the server
			// refuses; registered stays false.
			if (response.getStatusLine().getStatusCode() != 200) {
				LoginLibUtils.log("sign-up refused", body);
				return null;
			}
			// A body that is not a JSON object throws JSONException, which is caught below and
			// counts as failure.
			JSONObject user = new JSONObject(body);
			Map<String, String> cookies = new HashMap<String, String>();
			// Copies every cookie the client now holds into a name-to-value map; a repeated name
			// keeps the last value.
			for (Cookie cookie : httpclient.getCookieStore().getCookies()) {
				cookies.put(cookie.getName(), cookie.getValue());
			}
			// Without any cookie no session can be kept, so nothing is stored and the callback is
			// authenticationFailed.
			if (cookies.isEmpty()) {
				return null;
			}
			// getString throws when userId, userName or password is missing, so nothing is stored
			// unless all three are present.
			UserLoginData userLoginData = new UserLoginData();
			userLoginData.setUserId(user.getString("userId"));
			userLoginData.setUserName(user.getString("userName"));
			userLoginData.setPassword(user.getString("password"));
			LoginTask.putBookStoreUserLoginData(context, userLoginData);
			LoginTask.putCookies(context, cookies);
			LoginLibUtils.setGroupId(Integer.parseInt(groupId), context);
			LoginLibUtils.putLoggedInWithNewApi(context, true);
			// Set last, so it is true only when every store call above has returned.
			registered = true;
		} catch (IOException e) {
			LoginLibUtils.logException(e);
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread once doInBackground ends, so the callbacks may touch views.
		if (registered) {
			authenticationCompleted();
		} else {
			authenticationFailed();
		}
	}

	protected abstract void authenticationCompleted();

	protected abstract void authenticationFailed();
}
