/*
 * Shows a loading screen after login while a background task loads the course category tree, then
 * hands that tree to the category screen and closes itself. onCreate resets the shared tab label
 * and position constants, builds the layout and starts ReaderProjectMetaDataTask. While the task
 * runs, a timer rotates progress messages when offline data is unavailable. When the task ends,
 * the checksum of the first child category is saved. If nothing loaded, a retry layout appears,
 * and clicking it restarts the task once the device is connected. onDestroy cancels the timers and
 * sets activityDestroyedFlag so a late result does not launch the next screen.
 */
package com.zenrono.loginlibrary.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;
import com.bribelia.android.exceltutorial.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class PostLoginActivity extends SherlockActivity implements View.OnClickListener{

	private String title;

	/**
	 * Shown by setTextChangeTimer, which advances one entry every five seconds; see that method
	 * for which entries actually appear.
	 */
	private String[] textForLoading={ "Preparing course for you for first usage..",
			"Loading subjects..",
			"Almost done..",
	"It is taking longer than expected. Please wait.."};
	/**
	 * Index into textForLoading. It is written on the timer thread and read on the UI thread.
	 */
	private int currentMessage=-1;

	private ReaderProjectMetaDataTask	   dataTask;
	private Timer textChangeTimer;

	/**
	 * Set in onDestroy and checked before the next screen is started.
	 */
	private boolean activityDestroyedFlag;

	private BroadcastReceiver broadcastReceiver;
	private View parseTryViewLayout;
	private Timer timer;
	private View loadingIndicator;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundleParams();
		setUpWindow();
		// These labels and positions are static and shared, so setting them here resets any values
		// another screen changed earlier.
		LoginLibConstants.STUDY_TEXT="STUDY";
		LoginLibConstants.TEST_TEXT="TEST";
		LoginLibConstants.REVISE_TEXT="REVISE";
		LoginLibConstants.STUDY_POSITION=0;
		LoginLibConstants.TEST_POSITION=1;
		LoginLibConstants.REVISE_POSITION=2;
		initializeCommonPostLoginView();	
		LoginLibUtils.getGroupId(this);
		LoginLibUtils.registerLogoutReceivers(this);
		ServerUtil serverUtil=new ServerUtil();
		serverUtil.registerForPushNotification(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowTitleEnabled(true);
			// The action bar shows a fixed loading title, not the title passed in the intent.
			LoginLibUtils.setActionBarTitle("Loading..", getSupportActionBar(),this);
		}
		return true;
	}
	
	private void setUpWindow() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void getBundleParams() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			title=bundle.getString("title");
		}
		// A missing or empty title falls back to a fixed default. The same check runs again before
		// the next screen is launched.
		if(title==null || title.length()<1){
			title="GradeStack";
		}
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}
	private ViewGroup flashAppLoginView;
	private void initializeCommonPostLoginView() {
		initializeCommonPostLoginScreenValues();
		flashAppLoginView = (ViewGroup) View.inflate(this,R.layout.post_login_layout, null);
		createFlashAppLoginView();
		setContentView(flashAppLoginView);
		parseTryViewLayout = flashAppLoginView
				.findViewById(R.id.parseTryViewLayout);
		// Retry restarts the task and hides this layout only when a connection exists; otherwise a
		// toast asks the user to connect.
		parseTryViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginLibUtils.isConnected(PostLoginActivity.this)) {
					setUpPostLogin(LoginLibUtils
							.isConnected(PostLoginActivity.this), 0);
					parseTryViewLayout.setVisibility(View.INVISIBLE);
				} else {
					LoginLibUtils.showToastInCenter(PostLoginActivity.this,
							"Please connect to internet.");
				}
			}
		});
		// The static field gets the application context rather than this activity, so it does not
		// keep the activity alive.
		if (LoginLibUtils.CONTEXT == null) {
			LoginLibUtils.CONTEXT = getApplicationContext();
		}
		setUpPostLogin(LoginLibUtils.isConnected(this), 200);
	}

	private void initializeCommonPostLoginScreenValues() {
	//is common for post login if exists add here
	}


	private void createFlashAppLoginView() {
		 loadingIndicator = flashAppLoginView
				.findViewById(R.id.courseLoadingProgressBar);
		LoginLibUtils.setProgressAnimation(loadingIndicator);
	}
	private void setUpPostLogin(boolean isNetworkAvailable,
			long byDelayTimeMillis) {
		loadingIndicator.setVisibility(View.VISIBLE);
		timer = new Timer();
			// A new task is created on every call, because an AsyncTask can be executed only once;
			// a retry cannot reuse the finished one.
			dataTask = new ReaderProjectMetaDataTask(
					isNetworkAvailable, this, loadingIndicator);

			// From API 11 on, plain execute runs tasks one at a time on a shared serial executor.
			// THREAD_POOL_EXECUTOR lets this task start without queuing behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
			} else {
				dataTask.execute(new Void[0]);
			}
				
		
	}
	/**
	 * Called from doInBackground, so it runs off the UI thread; every view change therefore goes
	 * through runOnUiThread.
	 */
	private void setTextChangeTimer() {
		final TextView textView=(TextView) findViewById(R.id.courseLoadingMessage);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				textView.setVisibility(View.VISIBLE);
				loadingIndicator.setVisibility(View.VISIBLE);
				
			}
		});
		// Cancels a timer left over from an earlier load so that two timers never advance
		// currentMessage at the same time.
		try{
			if(textChangeTimer!=null){
				textChangeTimer.cancel();
				textChangeTimer=null;
			}
		}catch(Exception e){

		}
		textChangeTimer=new Timer();
		currentMessage=0;
		// The timer fires at once and then every 5000 ms. currentMessage is set to 0 and
		// incremented before use, so the first tick shows entry 1, and entries 2 and 3 follow at 5
		// s and 10 s. At 15 s the index reaches 4, which is not below the length of 4, and the
		// timer stops, so this timer never shows entry 0.
		textChangeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				currentMessage++;
				try{
					if(textForLoading.length>currentMessage)
					{

					try{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try{
									textView.setText(textForLoading[currentMessage]);
			
								}
								catch(ArrayIndexOutOfBoundsException e){
									LoginLibUtils.logException(e);
								}
							}
						});}
					catch(ArrayIndexOutOfBoundsException e){
						textChangeTimer.cancel();
					}
					}
					else{ 
						textChangeTimer.cancel();

					}
				}
				catch(RuntimeException e){

				}
			}
		}, 0, 5000);

	}
	/**
	 * Task subclass bound to this activity. It is built with the current group id turned into a
	 * string.
	 */
	private class ReaderProjectMetaDataTask extends ProjectMetaDataTask{

		public ReaderProjectMetaDataTask(boolean isNetworkAvailable,Context context, View loadingIndicator){
			super(isNetworkAvailable,context,loadingIndicator,""+LoginLibUtils.getGroupId(context),true);
		}

		@Override
		protected void startPostLoginActivity(CourseCategory courseCategoryData) {
			// The next screen is launched only while the activity is alive, but the activity
			// finishes in every case.
			if(!activityDestroyedFlag){
			try {
				// The target class is looked up by name at run time. If it is not found, the
				// exception is logged and no screen is launched.
				Class scroll=Class.forName("com.zenrono.reader.category.ScrollCategoryActivity");
				Intent postLoginActivityIntent=new Intent(PostLoginActivity.this,scroll);
				if(title==null || title.length()<1){
					title="GradeStack";
				}
				postLoginActivityIntent.putExtra("title",title);
				// CourseCategory is Parcelable, so the whole tree travels inside this intent
				// extra.
				postLoginActivityIntent.putExtra("courseCategory",courseCategoryData);
				postLoginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(postLoginActivityIntent);
			} catch (ClassNotFoundException e) {
				LoginLibUtils.logException(e);
			}
			}
			PostLoginActivity.this.finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The rotating messages start only when offlineDataUnavailable is set; otherwise only
			// the indicator shows.
			if(offlineDataUnavailable){
				setTextChangeTimer();}
			return super.doInBackground(params);
		}


		@Override
		protected void onPostExecute(Void result) {
			// File data takes precedence. Its checksum is saved, and the base onPostExecute is not
			// called in this branch.
			if(courseCategoryDataFromFile!=null){
				// get(0) requires the loaded tree to have at least one child category.
				String currentChecksum=courseCategoryDataFromFile.getChildCategory().get(0).getChecksum();
				LoginLibUtils.putLastHierarchyChecksum(PostLoginActivity.this, currentChecksum);
			}else if(courseCategoryDataFromNetwork!=null){
				String currentChecksum=courseCategoryDataFromNetwork.getChildCategory().get(0).getChecksum();
				LoginLibUtils.putLastHierarchyChecksum(PostLoginActivity.this, currentChecksum);
				if(LoginLibUtils.getApplicaionOpenInfo(PostLoginActivity.this) && courseCategoryDataFromNetwork==null){
					Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
				}else{
					super.onPostExecute(result);
				}
			}else{
				// Nothing loaded: the message and indicator are hidden and the retry layout is
				// shown.
				TextView textView=(TextView) findViewById(R.id.courseLoadingMessage);
				textView.setVisibility(View.INVISIBLE);
				loadingIndicator.setVisibility(View.INVISIBLE);
				parseTryViewLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are cancelled so that no tick changes views after the activity is destroyed.
		if(timer!=null){
			timer.cancel();
		}
		if(textChangeTimer!=null){
			textChangeTimer.cancel();
		}
		activityDestroyedFlag=true;
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Starts a fresh thread for every Runnable, with no pooling and no limit.
	 */
	class ThreadPerTaskExecutor implements Executor {
	    @Override
		public void execute(Runnable r) {
	        new Thread(r).start();
	    }
	}
}
