/*
 * Shows the result of a test in a tabbed pager and keeps it in step with a server. A test that has
 * just been finished arrives through the static TestStarterKitActivity.testTO: it is graded
 * locally, its answers are encoded, the pager is built, and LocalUpdateDataToServer posts the
 * attempt and brings back percentile and rank. Without that object, the test is rebuilt from the
 * book extras, LoadResultData fetches the earlier attempt, and the server's answers are written
 * onto the questions before grading. The score and count fields are filled by grading and read by
 * the pager adapter and the upload, so grading must run before setViewPager or either task.
 */
package com.zenrono.htmllibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.zenrono.android.pushtostore.PushToStoreUtil;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.htmllibrary.gs.adapter.TestResultAdapter;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestParserUtil;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultActivity extends SherlockActivity {

	private PagerSlidingTabStrip resultTabs;
	private ViewPager mJazzy;
	private TestTO testTO;
	private int correctQuestionCount;
	private int wrongQuestionCount;
	private int notAttemptedQuestionCount;
	private TextView takeAnotherTestBtn;
	private TextView solutionsBtn;
	private View mainResultLayout;
	private View resultLoadingProgressBar;
	/**
	 * False only on the just-finished path, where the attempt is still to be uploaded; it is true
	 * when results are loaded from the server.
	 */
	private boolean dataAlreadySubmitted;
	private int totalQuestionCount;
	private double userScore;
	private double totalScore;
	private String percentile;
	private String rank;
	private String totalUsers;
	private TestResultAdapter testResultAdapter;
	/**
	 * Comma-separated "1"/"0" flags, one per question (e.g. "1,0,1"); despite the name it is not
	 * JSON.
	 */
	private String userCorrectAnsJson = "";
	/**
	 * JSON array with one string per question: option letters like "A,C", the typed text for
	 * fill-in questions, or "###-1###" for unattempted ones.
	 */
	private String userAnswersJson = "";

	private String bookId;
	private GSBookContent bookContent;
	public CommonHandler commonHandler;
	private GSTopic gsTopic;
	private int topicIndex;
	private String userId;
	private String projectId;

	private boolean askForSignup;
	private boolean adShown;

	/**
	 * Set once the store popup has swallowed a back press, so that it appears at most once for
	 * this activity.
	 */
	boolean pushPopupShown;

	/**
	 * Delegates to commonHandler, which is only assigned in onCreate, so this must not be called
	 * before then.
	 */
	public void getTopicFromDatabase(GSTopic topic) {
		commonHandler.getTopicFromDatabase(topic);
	}

	/**
	 * Rebuilds the test from the intent extras, taking the first topic of the lesson at
	 * topicIndex. If parsing yields no questions, it calls finish(), and onCreate checks
	 * isFinishing() right after this call.
	 */
	private void setTestTO() {
		dataAlreadySubmitted = true;
		commonHandler = (CommonHandler) getIntent().getExtras().getSerializable("commonHandler");
		bookContent = (GSBookContent) getIntent().getExtras().get("bookContent");
		topicIndex = getIntent().getExtras().getInt("loadTopic", 0);
		bookId = getIntent().getExtras().getString("current_open_book_book_id");
		userId = getIntent().getExtras().getString("userId");
		projectId = getIntent().getExtras().getString("projectId");
		gsTopic = (GSTopic) bookContent.getLessonList().get(topicIndex).getTopicArray().get(0);
		// Loads the topic's content through the handler before TestParserUtil parses that same
		// topic.
		commonHandler.getTopicFromDatabase(gsTopic);
		testTO = TestParserUtil.parseTestJsonUtil(this, gsTopic, bookId);

		if (testTO != null && testTO.getQuestionList() != null && testTO.getQuestionList().size() > 0) {
			testTO.setTestName(bookContent.getLessonList().get(topicIndex).getLessonTitle());
			testTO.setBookId(bookId);
			// The topic id is the lesson id turned into a string, and LoadResultData later sends
			// it as "topicId".
			testTO.setTopicId(bookContent.getLessonList().get(topicIndex).getLessonId()+"");
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With testFinished true, the graded test is handed over through a static field instead of
		// an extra; if that field is null, the server path below is used.
		boolean testFinished = getIntent().getExtras().getBoolean("testFinished", false);
		if (testFinished) {
			testTO = TestStarterKitActivity.testTO;
		}
		setContentView(R.layout.gs_complete_result_layout);
		LoginLibUtils.setScales(this);
		resultLoadingProgressBar = findViewById(R.id.resultLoadingProgressBar);
		LoginLibUtils.setProgressAnimation(resultLoadingProgressBar);
		mainResultLayout = findViewById(R.id.mainResultLayout);
		// No test in memory means results come from the server: the main layout stays hidden until
		// LoadResultData has parsed the response and made it visible.
		if (testTO == null) {
			dataAlreadySubmitted = true;
			mainResultLayout.setVisibility(View.GONE);
			setTestTO();
			if (isFinishing()) {
				return;
			}
			setBottomBarButtons();
			resultLoadingProgressBar.setVisibility(View.VISIBLE);
		} else {
			commonHandler = (CommonHandler) getIntent().getExtras().getSerializable("commonHandler");
			bookContent = (GSBookContent) getIntent().getExtras().get("bookContent");
			topicIndex = getIntent().getExtras().getInt("loadTopic", 0);
			bookId = getIntent().getExtras().getString("current_open_book_book_id");
			// On this path the test is graded at once; the counts must be set before setViewPager,
			// because the adapter receives them as values when it is built.
			setBottomBarButtons();
			setCorrectQuestionCount();
			getUserCorrectAnsJson();
			setViewPager();
		}
		// dataAlreadySubmitted is false only on the just-finished branch, so that branch uploads,
		// while the rebuilt branch fetches the earlier attempt.
		if (!dataAlreadySubmitted) {
			if (percentile == null) {
				loadLocalUpdateDataToServer();
			}
		} else {
			loadResultData();
		}

		JSONObject object = new JSONObject();
		try {
			object.put("Type", "Test");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoginLibUtils.putTaskCompletedForToday(this,true, "study",4);
	}

	/**
	 * Does nothing once the main layout is visible, so repeated taps on the retry view cannot
	 * start a second fetch after a successful load.
	 */
	private void loadResultData() {
		if (mainResultLayout.getVisibility() != View.VISIBLE) {
			if (LoginLibUtils.isConnected(this)) {
				View tryView = findViewById(R.id.tryViewLayout);
				tryView.setVisibility(View.INVISIBLE);
				resultLoadingProgressBar.setVisibility(View.VISIBLE);
				LoadResultData loadResultTask = new LoadResultData(testTO.getTopicId(), this);
				// On Honeycomb and later, executeOnExecutor runs the task on the parallel thread
				// pool, not the serial default executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					loadResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					loadResultTask.execute();
				}
			} else {
				View tryViewLayout = findViewById(R.id.tryViewLayout);
				tryViewLayout.setVisibility(View.VISIBLE);
				resultLoadingProgressBar.setVisibility(View.INVISIBLE);
				// Without a connection, the retry view calls this method again on tap, and the
				// connectivity check repeats each time.
				tryViewLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadResultData();
					}
				});
				LoginLibUtils.showToastInCenter(this, "Please connect to internet for results.");
			}
		}

	}

	/**
	 * Needs setCorrectQuestionCount to have run first, because the adapter copies the counts and
	 * scores when it is constructed.
	 */
	private void setViewPager() {
		mJazzy = (ViewPager) findViewById(R.id.testResultPager);
		resultTabs = (PagerSlidingTabStrip) findViewById(R.id.resultTabs);
		resultTabs.setIndicatorColorResource(R.color.appColor);
		resultTabs.setBackgroundResource(R.color.appBackgroundColorForIntroViews);
		resultTabs.setTextColor(getResources().getColor(R.color.appColor), getResources().getColor(R.color.textColorNotSelectedForTabs));
		testResultAdapter = new TestResultAdapter(this, mJazzy, testTO, correctQuestionCount, wrongQuestionCount, totalQuestionCount,
				notAttemptedQuestionCount, userScore, totalScore);
		mJazzy.setAdapter(testResultAdapter);
		mJazzy.setPageMargin(20);
		resultTabs.setViewPager(mJazzy, 0);
		resultTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				testResultAdapter.setCurrentIndex(position);
				// Selecting the second tab asks the adapter to refresh that page; the tasks'
				// onPostExecute make the same call with false as the second argument.
				if (position == 1) {
					testResultAdapter.onSecondPageSelected(true, true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		TestScoreTO scoreTO = new TestScoreTO();
		scoreTO.setBookId(testTO.getBookId());
		// A book with a single lesson stores the score under topic id "0"; otherwise the test's
		// topic id is used.
		if (bookContent.getLessonList().size() == 1) {
			scoreTO.setTopicId("0");
		} else {
			scoreTO.setTopicId(testTO.getTopicId());
		}
		scoreTO.setUserScore(userScore);
		scoreTO.setTotalScore(totalScore);
		LoginLibUtils.putTestGiven(this, scoreTO);

	}

	private void startExplanationActivity() {
		Intent intent = new Intent(this, TestExplanationActivity.class);
		// The explanation screen gets the graded test through the same static field that
		// TestStarterKitActivity.testTO uses for hand-over.
		TestStarterKitActivity.testTO = testTO;
		intent.putExtra("correctQuestionCount", correctQuestionCount);
		intent.putExtra("wrongQuestionCount", wrongQuestionCount);
		intent.putExtra("unAttemptedQuestionCount", notAttemptedQuestionCount);
		startActivity(intent);
	}

	/**
	 * Called from onCreate and again from LoadResultData.onPostExecute; each call replaces the
	 * click listeners, so the buttons keep a single handler.
	 */
	private void setBottomBarButtons() {
		findViewById(R.id.newTestLayout).setVisibility(View.VISIBLE);
		solutionsBtn = (TextView) findViewById(R.id.solutionsBtn);
		TestViewUtils.getTakeAnotherTestButton(solutionsBtn);
		solutionsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startExplanationActivity();
			}
		});

		takeAnotherTestBtn = (TextView) findViewById(R.id.takeAnotherTestBtn);
		TestViewUtils.getTakeAnotherTestButton(takeAnotherTestBtn);
		takeAnotherTestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTestInstructionActivity();
				TestResultActivity.this.finish();
			}
		});

	}

	private void startTestInstructionActivity() {
		Intent intent = new Intent(this, TestInstructionActivity.class);
		// Clearing the static test makes the next result screen rebuild from extras instead of
		// reusing this graded test.
		TestStarterKitActivity.testTO = null;
		intent.putExtra("commonHandler", commonHandler);
		intent.putExtra("current_open_book_book_id", bookId);
		intent.putExtra("bookContent", bookContent);
		intent.putExtra("loadTopic", topicIndex);
		intent.putExtra("userId", userId);
		intent.putExtra("projectId", projectId);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			LoginLibUtils.setActionBarTitle("Results", actionBar, this);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setIcon(R.drawable.temp_launcher);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// The up button goes through onBackPressed, so it can also trigger the store popup.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

		/**
		 * Grades every question and adds up the score. Example with +4/-1 marks and three
		 * questions (one correct, one wrong, one NA): userScore is 4 - 1 = 3 and totalScore is 12.
		 * A question whose status is neither NA nor ATT is counted nowhere.
		 */
		private void setCorrectQuestionCount() {
		correctQuestionCount = 0;
		wrongQuestionCount = 0;
		notAttemptedQuestionCount = 0;
		userScore = 0;
		totalScore = 0;
		ArrayList<TestQuestionTO> questionList = testTO.getQuestionList();
		totalQuestionCount = questionList.size();
		for (int i = 0; i < totalQuestionCount; i++) {
			// An unattempted question counts toward the maximum score but adds nothing to and
			// takes nothing from userScore.
			if (questionList.get(i).getStatus() == TestQuestionTO.QUESTION_STATUS.NA) {
				notAttemptedQuestionCount++;
				totalScore += questionList.get(i).getPositiveMarks();
			} else {
				if (questionList.get(i).getStatus() == TestQuestionTO.QUESTION_STATUS.ATT) {
					TestQuestionTO questionTO = questionList.get(i);
					if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
						// This method only ever sets the correct flag to true, so a flag that
						// parseResponse already set to true stays true.
						if (questionTO.getMatchStr().equalsIgnoreCase(questionTO.getUserAnswerForFill())) {
							questionTO.setHasUserAnsweredCorrectly(true);
						} else {
							// numeric answers may match even when written differently
							try {
								// For example, "0.5" and " .50" both parse to 0.5 and are
								// accepted. A RuntimeException from an unparsable or null answer
								// leaves the question ungraded as correct.
								Double userAns = Double.parseDouble(questionTO.getUserAnswerForFill().trim());
								Double ans = Double.parseDouble(questionTO.getMatchStr().trim());
								if (userAns.doubleValue() == ans.doubleValue()) {
									questionTO.setHasUserAnsweredCorrectly(true);
								}
							} catch (RuntimeException e) {

							}
						}
					} else {
						ArrayList<String> userAnswers = questionTO.getUserAnswers();
						ArrayList<String> answers = questionTO.getAnswers();
						// Both lists are sorted in place so that the order of the chosen options
						// does not matter: ["2","0"] equals ["0","2"]. The question's own lists
						// stay sorted afterwards.
						Collections.sort(userAnswers);
						Collections.sort(answers);
						if (userAnswers.equals(answers)) {
							questionTO.setHasUserAnsweredCorrectly(true);
						}
					}
					totalScore += questionList.get(i).getPositiveMarks();
					if (questionList.get(i).isHasUserAnsweredCorrectly()) {
						userScore += questionList.get(i).getPositiveMarks();
						correctQuestionCount++;
					} else {
						wrongQuestionCount++;
						// A wrong attempted answer subtracts its negative marks, so userScore can
						// go below zero.
						userScore -= questionList.get(i).getNegativeMarks();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class LoadResultData extends AsyncTask<Void, Integer, Void> {

		private String topicId;
		private Context context;
		private String response;
		private boolean parsingResult;

		public LoadResultData(String topicId, Context context) {
			this.topicId = topicId;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("topicId", topicId));
			// Posts only the topic id; a response of "-1" is handled in onPostExecute as a failed
			// fetch.
			response = new LoginLibUtils().getDataFromWeb(context, "http://api.example/mobile/assessment/getPrevAttemptStatus", nameValuePairs, 3000, true, 5);
			if (response.equalsIgnoreCase("-1")) {

			}
			return null;
		}

		/**
		 * Writes the server's earlier attempt into the activity fields and the question objects.
		 * It returns true only when no JSONException was thrown, and onPostExecute uses that
		 * result to choose between showing results and showing the retry view.
		 */
		private boolean parseResponse(String response) {
			boolean flag = false;
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("userScore")) {
					// This value is replaced when onPostExecute calls setCorrectQuestionCount,
					// which resets userScore and grades again from the answers parsed below.
					userScore = Integer.parseInt(jsonObject.getString("userScore"));
				}
				if (jsonObject.has("userCorrectArr")) {
					userCorrectAnsJson = jsonObject.getString("userCorrectArr");
					LoginLibUtils.log("userCorrectAnsJson", userCorrectAnsJson);
					// Entry i marks question i: for "1,0,1", questions 0 and 2 are set correct and
					// question 1 incorrect. An index past the list end throws, is caught, and is
					// skipped.
					String[] split = userCorrectAnsJson.split(",");
					for (int i = 0; i < split.length; i++) {
						LoginLibUtils.log("split[i]" + i, split[i] + "s");
						if (split[i].equalsIgnoreCase("1")) {
							try {
								testTO.getQuestionList().get(i).setHasUserAnsweredCorrectly(true);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
							LoginLibUtils.log("attempted", "att");
						} else {
							try {
								testTO.getQuestionList().get(i).setHasUserAnsweredCorrectly(false);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}

				}
				if (jsonObject.has("answers")) {
					userAnswersJson = jsonObject.getString("answers");
					JSONArray array = new JSONArray(userAnswersJson);
					// Stops at the first index with no matching question, so extra answers from
					// the server are ignored.
					for (int i = 0; i < array.length(); i++) {
						TestQuestionTO questionTO;
						try {
							questionTO = testTO.getQuestionList().get(i);
						} catch (RuntimeException e) {
							break;
						}
						String answer = array.getString(i);
						// "###-1###" is the unattempted marker that getUserCorrectAnsJson writes,
						// so such questions return as NA.
						if (answer.equalsIgnoreCase("###-1###")) {
							testTO.getQuestionList().get(i).setStatus(TestQuestionTO.QUESTION_STATUS.NA);
						} else {
							testTO.getQuestionList().get(i).setStatus(TestQuestionTO.QUESTION_STATUS.ATT);
							if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
								questionTO.setUserAnswerForFill(answer);
							} else {
								if (answer.equalsIgnoreCase("-1")) {
									testTO.getQuestionList().get(i).setStatus(TestQuestionTO.QUESTION_STATUS.NA);
								} else {
									questionTO.setUserAnswers(new ArrayList<String>());
									String[] split = answer.split(",");
									for (int j = 0; j < split.length; j++) {
										LoginLibUtils.log("string", split[j] + "1");
										// option letters ("A", "B", ...) back to indices
										int optionIndex = split[j].charAt(0) - 'A';
										questionTO.getUserAnswers().add(optionIndex + "");
									}
								}
							}
						}
					}
					LoginLibUtils.log("userNase", userAnswersJson);
				}

				if (jsonObject.has("percentile")) {
					// Rank and total are kept as strings and passed unchanged to the adapter
					// through setPercentileValues.
					JSONObject percentileObject = jsonObject.getJSONObject("percentile");
					LoginLibUtils.log("hasp", "percentile");
					if (percentileObject.has("percentile")) {
						percentile = percentileObject.getString("percentile");
						LoginLibUtils.log("hasp", percentile + "sa");
					}
					if (percentileObject.has("rank")) {
						rank = percentileObject.getString("rank");
					}
					if (percentileObject.has("total")) {
						totalUsers = percentileObject.getString("total");
					}
				}
				flag = true;
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "-1" is the fetch-failure value: the progress bar is hidden and the retry view is
			// shown, which calls loadResultData again on tap.
			if (response.equalsIgnoreCase("-1")) {
				resultLoadingProgressBar.setVisibility(View.GONE);
				setBottomBarButtons();
				View tryViewLayout = findViewById(R.id.tryViewLayout);
				tryViewLayout.setVisibility(View.VISIBLE);
				tryViewLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadResultData();
					}
				});
			} else {
				parsingResult = parseResponse(response);
				if (parsingResult) {
					mainResultLayout.setVisibility(View.VISIBLE);
					resultLoadingProgressBar.setVisibility(View.GONE);
					// The order matters: grading fills the counts, setViewPager builds the adapter
					// from them, and only then can the percentile values be given to that adapter.
					setCorrectQuestionCount();
					setViewPager();
					setPercentileValues();
					testResultAdapter.onSecondPageSelected(true, false);
					LoginLibUtils.log("why", "i m called");
				} else {
					View tryViewLayout = findViewById(R.id.tryViewLayout);
					tryViewLayout.setVisibility(View.VISIBLE);
					resultLoadingProgressBar.setVisibility(View.GONE);
					tryViewLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadResultData();
						}
					});
				}
				setBottomBarButtons();
			}

		}

	}

	/**
	 * Started from onCreate only when the test was just finished and no percentile is known yet.
	 */
	public void loadLocalUpdateDataToServer() {
		LocalUpdateDataToServer uploadTask = new LocalUpdateDataToServer(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			uploadTask.execute();
		}
	}

	private class LocalUpdateDataToServer extends AsyncTask<Void, Integer, Void> {

		private Context context;

		public LocalUpdateDataToServer(Context context) {
			this.context = context;
		}

		/**
		 * Runs whether or not the upload succeeded; if it failed, the adapter receives whatever
		 * percentile, rank and total are still set, possibly null.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setPercentileValues();
			testResultAdapter.onSecondPageSelected(true, false);
			LoginLibUtils.log("why", "i m called");
		}

		@Override
		protected Void doInBackground(Void... params) {
			requestCallback();
			return null;
		}

		/**
		 * Any exception while building or sending the request is logged and makes this return
		 * false; doInBackground ignores that value.
		 */
		private boolean requestCallback() {
			boolean flag = false;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("topicId", testTO.getTopicId()));
				nameValuePairs.add(new BasicNameValuePair("userScore", "" + userScore));
				nameValuePairs.add(new BasicNameValuePair("userCorrectArr", userCorrectAnsJson));
				// Sent as a double: userScore 3 with totalScore 12 gives "25.0". A totalScore of 0
				// gives NaN or Infinity instead of throwing.
				nameValuePairs.add(new BasicNameValuePair("percentage", "" + userScore * 100 / totalScore));
				nameValuePairs.add(new BasicNameValuePair("answers", userAnswersJson));
				nameValuePairs.add(new BasicNameValuePair("time", "" + testTO.getTimeTaken()));
				// totalTime is multiplied by 60000, so a value of 30 is sent as 1800000.
				nameValuePairs.add(new BasicNameValuePair("totalTime", "" + testTO.getTotalTime() * 60000));
				nameValuePairs.add(new BasicNameValuePair("courseId", "" + LoginLibUtils.getGroupId(TestResultActivity.this)));
				LoginLibUtils.log("userCorrectAnsJson", userCorrectAnsJson);
				LoginLibUtils.log("userAnswersJson", userAnswersJson);
				String response = new LoginLibUtils().getDataFromWeb(context, "http://api.example/mobile/assessment/submitTest", nameValuePairs, -1, true, 5);
				parseJSON(response);
				flag = true;
			} catch (Exception e) {
				LoginLibUtils.logException(e);
			}
			return flag;
		}

		/**
		 * Unlike parseResponse, this reads percentile, total and rank as top-level integers and
		 * turns them into strings.
		 */
		private void parseJSON(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("percentile")) {
					percentile = "" + jsonObject.getInt("percentile");
				}
				if (jsonObject.has("total")) {
					totalUsers = "" + jsonObject.getInt("total");
				}
				if (jsonObject.has("rank")) {
					rank = "" + jsonObject.getInt("rank");
				}
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
		}
	}

	/**
	 * Builds both upload strings from the graded questions: for example "1,0,1" for the flags and
	 * ["A,C","42","###-1###"] for the answers. It needs at least one question, because the leading
	 * comma is removed with substring(1).
	 */
	private void getUserCorrectAnsJson() {
		ArrayList<String> list = new ArrayList<String>();
		userCorrectAnsJson = "";
		for (int i = 0; i < testTO.getQuestionList().size(); i++) {
			if (testTO.getQuestionList().get(i).isHasUserAnsweredCorrectly()) {
				userCorrectAnsJson = userCorrectAnsJson + ",1";
			} else {
				userCorrectAnsJson = userCorrectAnsJson + ",0";
			}
			if (testTO.getQuestionList().get(i).getStatus() == TestQuestionTO.QUESTION_STATUS.ATT) {
				if (testTO.getQuestionList().get(i).getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
					list.add(testTO.getQuestionList().get(i).getUserAnswerForFill());
				} else {
					String optionLetters = "";
					LoginLibUtils.log("optsin" + i, testTO.getQuestionList().get(i).getUserAnswers().size() + "");
					// option indices are sent as letters ("A", "B", ...)
					for (int j = 0; j < testTO.getQuestionList().get(i).getUserAnswers().size(); j++) {
						// Index strings become letters: "0" becomes 'A' and "2" becomes 'C'; this
						// is the reverse of the mapping in parseResponse.
						char c = (char) (Integer.parseInt(testTO.getQuestionList().get(i).getUserAnswers().get(j)) + 'A');
						optionLetters = optionLetters + "," + c;
					}
					// An attempted choice question must have at least one chosen option here,
					// otherwise substring(1) has no leading comma to remove.
					optionLetters = optionLetters.substring(1);
					list.add(optionLetters);
				}
			} else {
				list.add("###-1###");
			}
		}
		userCorrectAnsJson = userCorrectAnsJson.substring(1);
		Gson gson = new Gson();
		// Gson writes the list as a JSON array of strings, which parseResponse later reads back
		// with JSONArray.
		userAnswersJson = gson.toJson(list, ArrayList.class);
		LoginLibUtils.log("responses", userAnswersJson + "s");
	}

	/**
	 * Requires testResultAdapter, which exists only after setViewPager has run.
	 */
	private void setPercentileValues() {
		testResultAdapter.setPercentileValues(percentile, rank, totalUsers);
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
	@Override
	public void onBackPressed() {
		  // Only after a fresh submission can the store popup intercept back, and only once; if it
		  // is shown, this back press is consumed and the next one leaves normally.
		  if(!dataAlreadySubmitted ){
			  if(!pushPopupShown){
			  if(PushToStoreUtil.showPushPopupAndIncrement(this, "test")){
				  pushPopupShown = true;
				  return;
			  }
			  }
		  }
		super.onBackPressed();
	}

}
