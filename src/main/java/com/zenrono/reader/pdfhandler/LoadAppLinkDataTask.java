/*
 * Resolves an app link in three AsyncTask phases that share one AppLinkData instance: onPreExecute
 * asks the link action manager for stored data on the UI thread, doInBackground posts the link to
 * the deep-linking endpoint only when no result is present and the device is connected, and
 * onPostExecute acts on the result back on the UI thread. A result of "0" opens the link with any
 * app that can view it; a JSON result is dispatched by its actionClass, error or other content; an
 * empty result ends in an error toast.
 */
package com.zenrono.reader.pdfhandler;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.HandleOpenHTMLPushNotification;
import com.zenrono.reader.gs.manager.LinkActionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loads the app link data
 */
public abstract class LoadAppLinkDataTask extends AsyncTask<Void, Integer, Void>{
	protected ProgressDialog mProgressDialog;
	protected Context context;
	
	/**
	 * Set in the background phase when a web lookup was needed but there was no connection;
	 * onPostExecute reads it to choose between the connection toast and the generic error toast.
	 */
	private boolean showInternetErrorMessage;
	protected AppLinkData appLinkData;
	
	public LoadAppLinkDataTask(Context context, AppLinkData appLinkData){
		this.appLinkData = appLinkData;
		this.context = context;
		
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		LinkActionManager manager = new LinkActionManager();
		manager.openLinkActionDAO();
		manager.getAppLinkData(appLinkData);
		manager.closeLinkActionDAO();
		
	}

	@Override
	protected Void doInBackground(Void... params) {

		// A stored non-empty result skips the network call entirely.
		if(appLinkData.getResultJSON()==null||appLinkData.getResultJSON().length()==0){
			if (LoginLibUtils.isConnected(context)) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				LoginLibUtils.log("link", appLinkData.getLink() + "ss");
				nameValuePairs.add(new BasicNameValuePair("url", appLinkData.getLink()));
				appLinkData.setResultJSON(new LoginLibUtils().getDataFromWeb(context,
						"https://learning.example/mobile/home/deepLinking", nameValuePairs,
						3000L, true, 5));
			} else{
				showInternetErrorMessage = true;
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		
		// This branch matches only the exact string "0"; it is tested before any parsing, so a "0"
		// result never reaches the JSON parser.
		if((appLinkData.getResultJSON()!=null)&&(appLinkData.getResultJSON().length()>0)&&(appLinkData.getResultJSON().equalsIgnoreCase("0"))){
			try{
				
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(appLinkData.getLink() ) );
				context.startActivity(intent);

			}
			catch (ActivityNotFoundException e){
				Toast.makeText(context, "No Application was found to handle the link.", Toast.LENGTH_SHORT).show();
			}
			
		}
		else if((appLinkData.getResultJSON()!=null)&&(appLinkData.getResultJSON().length()>0)){
			try {
				// A non-empty result that is not a JSON object throws here and ends in the generic
				// error toast.
				JSONObject json = new JSONObject(appLinkData.getResultJSON());
				if(json.has("actionClass")){
					
					// The result is stored before dispatch, so it is saved even when the activity
					// launch that follows fails.
					LinkActionManager manager = new LinkActionManager();
					manager.openLinkActionDAO();
					manager.insert(appLinkData);
					manager.closeLinkActionDAO();
					
					String actionClass = json.getString("actionClass");
					if(actionClass.equalsIgnoreCase("com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity")){
						LoginLibConstants.HOME_ACTIVITY="testing";
						HandleOpenHTMLPushNotification handler = new HandleOpenHTMLPushNotification(json.getString("actionJson"), context);
						handler.handleNotification();
						return;
					}
					Intent intent;
					try {
						// The activity is found by name at runtime; the optional actionJson string
						// is passed on as the pushNotificationJson extra, and an unknown class
						// name leads to the update message instead of a crash.
						intent = new Intent(context, Class
								.forName(actionClass));
						
						if(json.has("actionJson")){
							intent.putExtra("pushNotificationJson", json.getString("actionJson"));
						}
						context.startActivity(intent);
					} catch (ClassNotFoundException e) {
						LoginLibUtils.showToastInCenter(context, "Feature not available in the app. Please update to latest version.");
						LoginLibUtils.logException(e);
					}
					
					
				}
				else if(json.has("error")){
					
					if(json.has("message")){
						String message = json.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}else{
						try{
							Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(appLinkData.getLink() ) );
							context.startActivity(intent);

						}
						catch (ActivityNotFoundException e){
							Toast.makeText(context, "No Application was found to handle the link.", Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
				else{
					// JSON with neither actionClass nor error is handed whole to the HTML
					// notification handler.
					HandleOpenHTMLPushNotification handler = new HandleOpenHTMLPushNotification(appLinkData.getResultJSON(), context);
					handler.handleNotification();
				}
			} catch (JSONException e) {
				LoginLibUtils.showToastInCenter(context, "Some error occured");
				LoginLibUtils.logException(e);
				
			}
			
			
		}
		else{
			if(showInternetErrorMessage){
				LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				
			}else{
				LoginLibUtils.showToastInCenter(context, "Some error occured");
				
			}
			
		}

		
		
	}
	
	
	public abstract void postSuccess();
	public abstract void postFailed();

}
