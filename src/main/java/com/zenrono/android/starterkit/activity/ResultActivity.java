/*
 * Shows a quiz result from the answered question list passed in the intent, and uploads the
 * answers to get a percentile and rank. onCreate tallies correct, wrong and unanswered questions
 * and draws a pie chart with the truncated percentage score. It also builds a five-per-row grid of
 * question buttons that open ExplanationActivity, and serializes the answers to JSON. onResume
 * uploads that JSON on a background task while percentile is still null, and the task's completion
 * fills a 20-bar percentile gauge or offers a refresh button for retrying. The first back press
 * may be consumed by a store push popup.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.graph.view.MyGraphView;
import com.zenrono.android.graph.view.PieChartData;
import com.zenrono.android.pushtostore.PushToStoreUtil;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.to.UserResponse;
import com.zenrono.android.starterkit.to.UserResponses;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends SherlockActivity{

	private boolean askForSignup;
	private int[] colors;
	private int correctQuestionCount;
	private List<StarterKitQuestionTO> questionList;
	/**
	 * Receives the same values, colours, labels and score that are given to the pie chart view.
	 */
	PieChartData chartData = new PieChartData();

	private TextView scoreTxt;
	private TextView writerNameTxt;
	private ImageViewRounded writerProfileImageView;
	private LinearLayout percentileLayout;
	private TextView resultMessageTxt;

	private Bitmap profileBitmap;
	private View startKitBtn;
	/**
	 * Set once the push popup has been shown, so the next back press leaves.
	 */
	boolean pushPopupShown;

	/**
	 * Stays null until a server reply with a "percentile" key is parsed; null both triggers the
	 * upload in onResume and selects the retry view.
	 */
	private String percentile;
	private String kitId;
	private int notAttemptedQuestionCount;
	private int wrongQuestionCount;
	private int totalQuestionCount;
	private String rank;
	private String totalUsers;
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.starter_kit_pass_layout);


		questionList = (List<StarterKitQuestionTO>)getIntent().getExtras().getSerializable("questionList");
		// At least one question is required, because the first question supplies kitId and the
		// score divides by the list size.
		if(questionList != null && questionList.size() >= 1){
			kitId = questionList.get(0).getKitId();
			percentileLayout = (LinearLayout) findViewById(R.id.percentileLayout);
			// The gauge stays hidden until an upload result is shown.
			percentileLayout.setVisibility(View.GONE);

			// Index 0 is the "Correct" slice and index 1 the "Incorrect" slice, matching the label
			// order in setPieChart.
			colors = new int[2];
			colors[0] = Color.rgb(140, 255, 128);
			colors[1] = Color.rgb(255, 128, 140);

			setPieChart();
			setExplainationBtn();

			// json must exist before onResume starts the upload, which reads it.
			json = getJson();
			setQuestionsLayout();
			setStarterKitBtn();

			LoginLibUtils.putTaskCompletedForToday(ResultActivity.this, true, "practice", 1);
		}else{
			finish();
		}
	}


	private void setPieChart() {
		setCorrectQuestionCount();

		// Unanswered questions go into the incorrect slice; for example 6 correct, 3 wrong and 1
		// blank give {6, 4}.
		float[] values = {correctQuestionCount, wrongQuestionCount + notAttemptedQuestionCount};
		String[] textArray = {"Correct", "Incorrect"};

		values = MyGraphView.calculateData(values);
		chartData.setValues(values);
		chartData.setColors(colors);
		chartData.setText(textArray);	

		// For example, 7 correct out of 9 gives 77.77, shown as 77 because intValue truncates.
		Float score = correctQuestionCount*100f/totalQuestionCount;
		chartData.setScore(score.intValue());
		PieChart pieChart = (PieChart) findViewById(R.id.piechart);

		for (int i = 0; i < values.length; i++) {
			// Slices pair values, labels and colours by index, so all three arrays must stay the
			// same length.
			pieChart.addPieSlice(new PieModel(textArray[i], values[i], colors[i]));
		}

		pieChart.setInnerValueString(score.intValue()+"");

		pieChart.setUsePieRotation(false);
		pieChart.startAnimation();
	}

	/**
	 * Counters are reset first so that a repeated call does not add to earlier totals.
	 */
	private void setCorrectQuestionCount() {
		correctQuestionCount = 0;
		wrongQuestionCount = 0;
		notAttemptedQuestionCount = 0;

		totalQuestionCount = questionList.size();

		for(int i =0;i < totalQuestionCount;i++){
			// A null or empty answer list counts as not attempted; otherwise the question's own
			// correctness flag decides.
			if(questionList.get(i).getUserAnswers() == null || questionList.get(i).getUserAnswers().size() == 0){
				notAttemptedQuestionCount++;
			}else{
				if(questionList.get(i).isUserAnsweredCorrectly()){
					correctQuestionCount++;
				}else{
					wrongQuestionCount++;
				}
			}
		}
	}


	private void setScoreTxt(){
		scoreTxt = (TextView) findViewById(R.id.scoreTxt);
		// Uses the same truncated percentage as the pie chart centre.
		Float score = correctQuestionCount*100f/totalQuestionCount;
		scoreTxt.setText("Score: "+score.intValue()+"%");
	}

	private void setExplainationBtn() {
	}

	private void startExplainationActivity(int index) {
		Intent intent = new Intent(this, ExplanationActivity.class);
		// The list is passed as an ArrayList so that it goes in as the Serializable extra
		// ExplanationActivity reads.
		intent.putExtra("questionList",(ArrayList<StarterKitQuestionTO>) questionList);
		intent.putExtra("index", index);
		startActivity(intent);
	}


	private String getJson()
	{
		UserResponses responses = new UserResponses();
		responses.setKitId(kitId);

		ArrayList<UserResponse> allResponses;
		allResponses = new ArrayList<UserResponse>();

		// The list is attached before it is filled; later additions show up because the same list
		// object is held.
		responses.setUserResponses(allResponses);


		for(int i=0;i<questionList.size();i++)
		{
			// Unanswered questions get no entry in the upload.
			if(questionList.get(i).getUserAnswers()==null || questionList.get(i).getUserAnswers().size()<1)
			{
			}
			else
			{
				UserResponse userResponse;
				userResponse = new UserResponse();

				allResponses.add(userResponse);

				ArrayList<String> reponseList;
				reponseList = new ArrayList<String>();

				userResponse.setCorrect(questionList.get(i).isUserAnsweredCorrectly());
				userResponse.setTime(questionList.get(i).getTimeTaken());
				userResponse.setQuestionId(questionList.get(i).getQuestionId());

				int j=0;

				for(j=0;j<questionList.get(i).getUserAnswers().size();j++)
				{
					// Each answer is converted to its string form by concatenation.
					reponseList.add(""+questionList.get(i).getUserAnswers().get(j));
				}
				userResponse.setResponse(reponseList);
			}

		}
		Gson gson = new Gson();
		// The whole UserResponses object, kit id included, is serialized with Gson.
		String jsonString = gson.toJson(responses, UserResponses.class);
		LoginLibUtils.log("responses", jsonString+"s");

		System.out.println(jsonString+"s");
		return jsonString;
	}


	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Uploads only while no percentile is known, so returning to the screen after a success
		// sends nothing, but returning after a failure retries.
		if(percentile==null)
		{
			LocalUpdateDataToServer uploadTask = new LocalUpdateDataToServer(ResultActivity.this);
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
			// executor is chosen explicitly.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				uploadTask.execute();
			}
		}

		super.onResume();
	}


	/**
	 * Built on the UI thread, where the constructor shows the progress bar. The request runs in
	 * doInBackground, and onPostExecute updates the screen whatever the outcome.
	 */
	private class LocalUpdateDataToServer extends AsyncTask<Void, Integer, Void>
	{
		private Context context;
		public LocalUpdateDataToServer(Context context){
			findViewById(R.id.percentileLoadingProgressBar).setVisibility(View.VISIBLE);
			this.context = context;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setPercentileView decides what to show by whether percentile was set, not by the
			// request's success flag.
			setPercentileView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			requestCallback();
			return null;
		}


		private boolean requestCallback() {

			String response;
			boolean success;

			try {

				String url = "https://backend.example/starterkit/kit/storeKitResult";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The answers JSON goes to the server as the single form field "responseJson".
				nameValuePairs.add(new BasicNameValuePair("responseJson", json));

				response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs,3000 , true , 5);

				// A null or empty reply, a failed-user reply (which also forces a logout) or any
				// exception counts as failure and leaves percentile null.
				if(response == null){
					success = false;
				}else{
					if(response.length() == 0){
						success = false;
					}else{
						if(JsonParser.parseFailedUser(response, (Activity) context)){
							LoginLibUtils.forceLogout(context);
							success = false;
						}else{
							parseJSON(response);
							success = true;
						}
					}
				}
			} catch (Exception e) {
				LoginLibUtils.logException(e);
				success = false;
			}
			return success;
		}

		/**
		 * Each key is optional, and each integer is stored as a string; if "percentile" is
		 * missing, the screen treats the request as failed. A JSONException keeps whatever fields
		 * were set before it.
		 */
		private void parseJSON(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("percentile")){
					percentile = jsonObject.getInt("percentile")+"";
				}
				if(jsonObject.has("totalUser")){
					totalUsers = jsonObject.getInt("totalUser")+"";
				}
				if(jsonObject.has("rank")){
					rank = jsonObject.getInt("rank")+"";
				}
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
		}

	}

	private void setPercentileView(){
		findViewById(R.id.percentileLoadingProgressBar).setVisibility(View.GONE);
		final View refreshIconLayout = findViewById(R.id.refreshIconLayout);
		// Without a percentile, a toast and a refresh icon appear; a click re-runs the upload only
		// if percentile is still null, and hides the icon.
		if(percentile==null)
		{
			LoginLibUtils.showToastInCenter(this,"Please connect to internet.");
			refreshIconLayout.setVisibility(View.VISIBLE);
			refreshIconLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(percentile==null)
					{
						LocalUpdateDataToServer uploadTask = new LocalUpdateDataToServer(ResultActivity.this);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
						{
							uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{
							uploadTask.execute();
						}
						refreshIconLayout.setVisibility(View.INVISIBLE);
					}

				}
			});
		}
		else
		{
			refreshIconLayout.setVisibility(View.INVISIBLE);
			// The percentile is parsed back from the string stored by parseJSON.
			int percentileValue = Integer.parseInt(percentile);
			LoginLibUtils.log("temp", percentileValue+"sa");

			final TextView percentileView = (TextView) findViewById(R.id.percentileText);
			final TextView rankText = (TextView) findViewById(R.id.rankText);

			String rankHtml = "Your rank is "+"<b>"+rank+"</b>"+" out of "+"<b>"+totalUsers+"</b>"+" users";
			rankText.setVisibility(View.INVISIBLE);
			percentileView.setVisibility(View.INVISIBLE);

			rankText.setText(Html.fromHtml(rankHtml));
			percentileView.setText(percentileValue+"%");


			// grey out the bars above the percentile, each bar standing for 5%
			int id;
			// Views bar1 to bar20 are looked up by name, each standing for 5%. For percentile 42,
			// bars 1 to 8 keep their colour, since 8*5 = 40 is not above 42, and bars 9 to 20 turn
			// grey.
			for(int i=0;i<20;i++)
			{
				id = getResources().getIdentifier("id/bar" + (i + 1), null,getPackageName());
				View singleBarItem = findViewById(id);

				if((i+1)*5>percentileValue)
				{
					singleBarItem.setBackgroundColor(Color.rgb(217, 217, 217));
				}
			}

			percentileLayout.setVisibility(View.VISIBLE);

			// Grows the gauge horizontally from zero width to full width over 800 ms, with height
			// unchanged; the percentile and rank texts appear when the animation ends.
			ScaleAnimation animation = new ScaleAnimation(0f, 1f,1f, 1f);
			animation.setDuration(800);
			percentileLayout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					percentileView.setVisibility(View.VISIBLE);
					rankText.setVisibility(View.VISIBLE);
				}
			});
		}
	}


	private void setQuestionsLayout() {
		int id;
		TextView questionTextView;
		StarterKitQuestionTO question;
		LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.solutionLayout);

		int width = getResources().getDisplayMetrics().widthPixels;
		// Width is capped at 600 px; txtWidth is only logged.
		int actualWidth = (width>600)?600:width;

		int txtWidth = actualWidth/5;
		LoginLibUtils.log("txt width", txtWidth+"s");
		// Screen width in inches divided by 20, clamped to 0.115 to 0.15 in, then enlarged by 1.2.
		// For example, 1080 px at 420 xdpi gives 0.1286 in, which is in range, so the text is
		// 0.154 in.
		float smallestInch = (float) ((getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().xdpi)/20.0);
		if(smallestInch>0.15f|| smallestInch<0.115f)
			smallestInch = (smallestInch>0.15f)?0.15f:0.115f;
		float textSizeInch = (float) (smallestInch*1.2);

		// ceil(size / 5) rows are needed, so this length is always enough.
		LinearLayout[] linearLayouts = new LinearLayout[(questionList.size()%5==0)?questionList.size():questionList.size()+1];
		int count = -1;
		for(int i=0;i<questionList.size();i++)
		{
			// A new row is inflated and added for every fifth question; count indexes the current
			// row.
			if(i%5==0)
			{
				count++;
				linearLayouts[count] = (LinearLayout) View.inflate(this, R.layout.question_single_row, null);
				solutionLayout.addView(linearLayouts[count]);
			}

			// Cells question1 to question5 are chosen by i % 5 + 1, so i = 7 uses row 1, cell
			// question3. Only cells that receive a question are made visible.
			id = getResources().getIdentifier("id/question"+(i%5+1), null,getPackageName());
			questionTextView = (TextView) linearLayouts[count].findViewById(id);
			questionTextView.setVisibility(View.VISIBLE);
			questionTextView.setTextColor(Color.WHITE);
			questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_IN,textSizeInch);
			questionTextView.setGravity(Gravity.CENTER);


			question = questionList.get(i);
			// Unanswered questions get the same background as wrong ones.
			if(question.getUserAnswers()==null || question.getUserAnswers().size()<=0)
			{
				questionTextView.setBackgroundResource(R.drawable.wrong_question_background);
			}
			else
			{
				if(question.isUserAnsweredCorrectly())
				{
					questionTextView.setBackgroundResource(R.drawable.correct_question_background);
				}
				else
				{
					questionTextView.setBackgroundResource(R.drawable.wrong_question_background);
				}
			}


			questionTextView.setText("Q"+(i+1));

			// A final copy is needed for the anonymous listener to open the explanation at this
			// question.
			final int index=i;


			questionTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startExplainationActivity(index);
				}
			});


		}
	}


	// Options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; only the action bar title and up button are set.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Results", actionBar,this);
		}

		return true;
	}


	private void setStarterKitBtn() {
		startKitBtn = findViewById(R.id.startKitBtn);
		startKitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The kit is started only when a connection is available; otherwise a toast is
				// shown.
				if(LoginLibUtils.isConnected(ResultActivity.this)){
					starterKitBtnClicked();
				}else{
					LoginLibUtils.showToastInCenter(ResultActivity.this, "Please connect to internet.");
				}
			}
		});
	}

	protected void starterKitBtnClicked() {
		LoginLibUtils.trackFlurryEvent("TEST_SKILLS_FROM_REPORT_CLICKED", null);
		// This activity closes only if the starter kit actually started.
		boolean started = StarterKitUtils.startStarterKitActivity(LoginLibUtils.getGroupId(ResultActivity.this), ResultActivity.this);
		if(started){
			finish();
		}
	}



	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The up button goes through onBackPressed, so it may also show the push popup.
		if (item.getItemId() == android.R.id.home)
		{
			// action bar back button
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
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

	boolean adShown = false;
	@Override
	public void onBackPressed() {
		// Once pushPopupShown is set, the short circuit skips the popup call entirely. Otherwise,
		// a true return from that call means the popup was shown and this press is consumed.
		if(pushPopupShown || !PushToStoreUtil.showPushPopupAndIncrement(this,"starterKits")){
			super.onBackPressed();
		}else{
			pushPopupShown = true;
		}
	}


	@Override
	public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}

}
