/*
 * Shows full-screen, swipeable explanations for a list of questions passed in the launching
 * intent, opening at a chosen question, and closes at once if the list is missing or empty.
 * onCreate reads the list and start index, then setViewPager attaches an
 * ExplanationQuestionListAdapter. The menu's report item hands the question on the current pager
 * page to that adapter's report popup. onStart and onStop start and stop the analytics tracker.
 */
package com.zenrono.android.starterkit.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.starterkit.adapter.ExplanationQuestionListAdapter;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

import java.util.List;

public class ExplanationActivity extends SherlockActivity{

	private ViewPager questionExplanationPager;
	private ExplanationQuestionListAdapter questionListAdapter;
	private  List<StarterKitQuestionTO> questionList;
	int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.starter_kit_explaination);

		// The list arrives as a Serializable extra under "questionList"; ResultActivity sends it
		// as an ArrayList.
		questionList = (List<StarterKitQuestionTO>)getIntent().getExtras().getSerializable("questionList");
		if(questionList != null && questionList.size() != 0){
			// Without an "index" extra, the pager opens on the first question.
			index = getIntent().getExtras().getInt("index", 0);
			setViewPager();
		}else{
			finish();
		}
	}

	private void setViewPager() {
		questionExplanationPager = (ViewPager) findViewById(R.id.questionExplanationPager);
		questionListAdapter = new ExplanationQuestionListAdapter(this, questionExplanationPager, questionList);
		questionExplanationPager.setAdapter(questionListAdapter);
		// The adapter must be set before selecting a page, or there is nothing to select.
		questionExplanationPager.setCurrentItem(index);
	}

	// Options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.starter_kit_explanation_menu, menu);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Solutions", actionBar, this);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home)
		{
			// action bar back button
			onBackPressed();
		}else if(item.getItemId() == R.id.reportFlagItem){
			// The current pager position is used directly as the index into questionList.
			questionListAdapter.showReportErrorPopup(questionList.get(questionExplanationPager.getCurrentItem()));
		}
		// The superclass handler still runs for every item, and its result is returned.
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
	
}
