/*
 * Shows the instruction screen for one lesson's test before the test starts. It reads the handler,
 * book content, lesson index and ids from the launching intent, and parses the lesson's first
 * topic into the static testTO shared with TestStarterKitActivity. It then sizes the top and
 * bottom bars and fills the marks, question-count and time widgets from that object. A loading bar
 * stays visible until all setup is done. The activity finishes early when the lesson lookup throws
 * or parsing gives no questions. The take-test button passes the handler, book and lesson index on
 * to TestStarterKitActivity, which relies on testTO already being filled here.
 */
package com.zenrono.htmllibrary;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.htmllibrary.util.TestParserUtil;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.bribelia.android.exceltutorial.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInstructionActivity extends SherlockActivity {

	private GSBookContent bookContent;
	/**
	 * Index into the book's lesson list, read from the "loadTopic" extra with a default of 0.
	 */
	private int topicIndex;
	/**
	 * Bar height in pixels, set by setTopBarHeight; setTakeTestBtn reads it, so it must be
	 * computed first.
	 */
	private int topBarHeight;
	public CommonHandler commonHandler;
	private String bookId;
	private String userId;
	private String projectId;
	private GSTopic gsTopic;

	/**
	 * Delegates to commonHandler, so it only works after setTestTO has read the handler from the
	 * intent.
	 */
	public void getTopicFromDatabase(GSTopic topic) {
		commonHandler.getTopicFromDatabase(topic);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gs_instruction_layout);
		// Both views are looked up before setTestTO so the loading state shows while the test is
		// parsed; they swap visibility only after every setter has run.
		testInstructionLoadingBar = findViewById(R.id.testInstructionLoadingBar);
		testInstructionCompleteLayout = findViewById(R.id.testInstructionCompleteLayout);
		testInstructionLoadingBar.setVisibility(View.VISIBLE);
		testInstructionCompleteLayout.setVisibility(View.GONE);

		setTestTO();
		// setTestTO finishes the activity when no usable test could be loaded
		if (isFinishing()) {
			return;
		}

		// The setters below read TestStarterKitActivity.testTO, which is only reached with a
		// non-null test holding at least one question, because of the isFinishing check above.
		LoginLibUtils.setScales(this);
		setTopBarHeight();
		setTakeTestBtn();
		setTime();
		setMarks();
		setQuestions();
		setSubmitBtn();
		setInst3Img();
		setinstructionScrollView();
		testInstructionLoadingBar.setVisibility(View.GONE);
		testInstructionCompleteLayout.setVisibility(View.VISIBLE);
		JSONObject props = new JSONObject();
		try {
			props.put("Type", "Test");
			props.put("groupId", "" + LoginLibUtils.getGroupId(this));
		} catch (JSONException e) {
		}
	}

	private void setinstructionScrollView() {
		findViewById(R.id.instructionScrollView).setVisibility(View.GONE);
	}

	private void setTestTO() {
		commonHandler = (CommonHandler)(getIntent().getExtras().getSerializable("commonHandler"));
		bookContent = (GSBookContent) getIntent().getExtras().get("bookContent");
		topicIndex = getIntent().getExtras().getInt("loadTopic", 0);
		bookId = getIntent().getExtras().getString("current_open_book_book_id");
		userId = getIntent().getExtras().getString("userId");
		projectId = getIntent().getExtras().getString("projectId");
		try {
			// Catches an out-of-range lesson index, an empty topic array or a failed cast;
			// finish() plus return leaves commonHandler set but gsTopic null, and onCreate stops
			// on isFinishing().
			gsTopic = (GSTopic) ((GSLesson) bookContent.getLessonList().get(topicIndex)).getTopicArray().get(0);
		} catch (RuntimeException e) {
			LoginLibUtils.logException(e);
			finish();
			return;
		}
		commonHandler.getTopicFromDatabase(gsTopic);

		// testTO is a static field, so each visit to this screen replaces the test seen by
		// TestStarterKitActivity.
		TestStarterKitActivity.testTO = TestParserUtil.parseTestJsonUtil(this,gsTopic,bookId);

		// Accepted only when parsing gave a test with a non-empty question list; name and topic id
		// come from the lesson, and the numeric lesson id is stored as a string.
		if(TestStarterKitActivity.testTO!=null && TestStarterKitActivity.testTO.getQuestionList() !=null && TestStarterKitActivity.testTO.getQuestionList().size()>0){
			TestStarterKitActivity.testTO.setTestName(((GSLesson) bookContent.getLessonList().get(topicIndex)).getLessonTitle());
			TestStarterKitActivity.testTO.setBookId(bookId);	
			TestStarterKitActivity.testTO.setTopicId(((GSLesson) bookContent.getLessonList().get(topicIndex)).getLessonId()+"");
			TestStarterKitActivity.testTO.setUserId(userId);
			TestStarterKitActivity.testTO.setProjectId(projectId);
		}
		else{
			finish();
		}
	}

	private void setInst3Img() {
		TestViewUtils.getResizedInst3View(findViewById(R.id.inst3Img));
	}

	private void setTakeTestBtn() {
		View bottomBarLayout = findViewById(R.id.bottomBarLayout);
		ViewGroup.LayoutParams bparams = bottomBarLayout.getLayoutParams();
		// Bottom bar is the top bar minus 20 scaled pixels; with scaleY 1.0 and a 210 px top bar
		// it is 190 px.
		bparams.height = (int) (topBarHeight-20*LoginLibConstants.scaleY);
		bottomBarLayout.setLayoutParams(bparams);

		TextView takeTestBtn = (TextView) findViewById(R.id.takeTestBtn);

		// The same example gives 210 - 60 = 150, which the cap below lowers to 130 px.
		int btnHeight = (int) (topBarHeight-60*LoginLibConstants.scaleY);
		if (btnHeight > 130) btnHeight = 130;
		TestViewUtils.getTakeTestButton(takeTestBtn, btnHeight);

		takeTestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginLibUtils.log("TestStarterKitActivity","TIA 1");
				Intent intent = new Intent(TestInstructionActivity.this,TestStarterKitActivity.class);
				intent.putExtra("commonHandler", commonHandler);
				intent.putExtra("current_open_book_book_id", bookId);
				intent.putExtra("bookContent", bookContent);
				intent.putExtra("loadTopic",topicIndex);
				LoginLibUtils.log("sasa","book"+bookId);
				LoginLibUtils.log("TestStarterKitActivity","TIA");
				startActivity(intent);
				// Finishing removes the instruction screen, so leaving the test does not come back
				// here.
				finish();
			}
		});

	}

	private void setSubmitBtn() {
		TextView submitTestBtn = (TextView) findViewById(R.id.submitTestBtn);
		TestViewUtils.getSubmitDummyButton(submitTestBtn);
	}

	private void setTopBarHeight() {
		// Height scales with scaleY but is capped at 210 px and then at 0.7 inch; with scaleY 1.5
		// it is 315, capped to 210, and at ydpi 240 that is 0.875 in, so it drops to 168 px.
		topBarHeight = (int) (210 * LoginLibConstants.scaleY);
		if (topBarHeight>210)
			topBarHeight=210;
		float heightInch = topBarHeight / getResources().getDisplayMetrics().ydpi;
		if(heightInch > 0.7)
			topBarHeight = (int) (0.7f * getResources().getDisplayMetrics().ydpi);
		View topBarLayout = findViewById(R.id.topBarLayout);
		ViewGroup.LayoutParams params = topBarLayout.getLayoutParams();
		params.height = topBarHeight;
		topBarLayout.setLayoutParams(params);
	}

	private void setMarksTxt() {
		TextView marksTxt = (TextView) findViewById(R.id.marksTxt);
		// Also sets the action bar title to the test name, which is why setMarks must run after
		// testTO is filled.
		marksTxt.setText(TestStarterKitActivity.testTO.getTotalMarks());

		final ActionBar actionBar = getSupportActionBar();
		LoginLibUtils.setActionBarTitle(TestStarterKitActivity.testTO.getTestName(), actionBar,this);
	}

	private void setQuestionsTxt() {
		TextView questionCountTxt = (TextView) findViewById(R.id.questionCountTxt);
		questionCountTxt.setText(TestStarterKitActivity.testTO.getTotalQues());
	}

	private void setTime() {
		// the time layout is hidden and collapsed
		View timeLayout = findViewById(R.id.timeLayout);
		timeLayout.setVisibility(View.GONE);
		ViewGroup.LayoutParams rparams =  timeLayout.getLayoutParams();
		rparams.width = 0;

		TextView timeTxt = (TextView) findViewById(R.id.timeTxt);
		// Total minutes become HH:MM; 95 gives hours 1 and min 35, shown as "01:35", and 0 gives
		// "00:00". Hours of 100 or more keep all their digits.
		int min = TestStarterKitActivity.testTO.getTotalTime() % 60;
		int hours= TestStarterKitActivity.testTO.getTotalTime() /60;
		String displayHours=hours+"";
		String displayMin=min+"";
		if(hours<10)
			displayHours="0"+displayHours;
		if(hours==0)
			displayHours="00";
		if(min<10)
			displayMin="0"+displayMin;
		if(min==0)
			displayMin="00";
		timeTxt.setText(displayHours+":"+displayMin);
		TextView timeBelowTxt = (TextView) findViewById(R.id.timeBelowTxt);
		timeBelowTxt.setText(TestStarterKitActivity.testTO.getTotalTime()+" Mins");
		// The zero width set above takes effect only here, after the texts are filled.
		timeLayout.setLayoutParams(rparams);
	}

	private void setQuestions() {
		View questionCountLayout = findViewById(R.id.questionCountLayout);
		ViewGroup.LayoutParams rparams = questionCountLayout.getLayoutParams();
		int width = getResources().getDisplayMetrics().widthPixels;
		// The question and marks blocks each take half the screen width, e.g. 540 px on a 1080 px
		// wide display.
		rparams.width = width/2;
		questionCountLayout.setLayoutParams(rparams);
		setQuestionsTxt();
	}

	private void setMarks() {
		View marksLayout = findViewById(R.id.marksLayout);
		ViewGroup.LayoutParams rparams = marksLayout.getLayoutParams();
		int width = getResources().getDisplayMetrics().widthPixels;
		rparams.width = width/2;
		marksLayout.setLayoutParams(rparams);
		setMarksTxt();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Falls back to the title "Test" when no test has been parsed yet.
			if(TestStarterKitActivity.testTO != null)
				LoginLibUtils.setActionBarTitle(TestStarterKitActivity.testTO.getTestName(), actionBar,this);
			else
				LoginLibUtils.setActionBarTitle("Test", actionBar,this);
			actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.appColor)));
			actionBar.setIcon(R.drawable.temp_launcher);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow acts like back; the superclass handler still runs afterwards.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracking starts here and is stopped in onStop, so the two calls stay paired with the
		// visible lifetime.
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	private View testInstructionLoadingBar;

	private View testInstructionCompleteLayout;
}
