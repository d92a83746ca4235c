/*
 * Summarises progress for one project and topic. It counts all, favourited and seen questions
 * through QuestionManager and shows the seen and favourite counts against the total. Its two
 * buttons relaunch FlipCardActivity with the same extras, over every question or only the
 * favourites, and then finish this screen.
 */
package com.zenrono.flashlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

@SuppressWarnings("deprecation")
public class ResultActivity extends SherlockActivity {
	private int totalQuestionCount;
	private int reviewQuestionCount;
	private int completedQuestionCount;
	int code,projectId,topicId;
	String name;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.flipcard_result_layout);
		
		// -1 marks a missing projectId; in that case the activity finishes without opening the
		// database or wiring any views.
		projectId   =  getIntent().getExtras().getInt("projectId",-1);
		topicId     =  getIntent().getExtras().getInt("topicId");
		code        =  getIntent().getExtras().getInt("selection");
		name        =  getIntent().getExtras().getString("name");
		
		if(projectId==-1){
			finish();
		}else{			
			QuestionManager questionManager=new QuestionManager(this);
			questionManager.openQuestionDB();
			// All three counts are read once, while the database is open, before the views that
			// display them are set up.
			totalQuestionCount=questionManager.getQuestionsCountByProject(projectId,topicId);
			reviewQuestionCount=questionManager.getFavQuestionsCountByProject(projectId,topicId);
			completedQuestionCount=questionManager.getSeenQuestionsCountByProject(projectId,topicId);
			questionManager.closeQuestionDB();
			
			setReviewBtn();
			setContinueBtn();
			setCompletedTxtLayout();
			setReviewTxtLayout();
		}
	}

	private void setCompletedTxtLayout() {
		TextView completedQuestionTxt=(TextView) findViewById(R.id.completedQuestionTxt);
		// Shown as seen over total, for example "7/20".
		completedQuestionTxt.setText(completedQuestionCount+"/"+totalQuestionCount);
	}


	private void setReviewTxtLayout() {
		TextView reviewQuestionTxt=(TextView) findViewById(R.id.reviewQuestionTxt);
		reviewQuestionTxt.setText(reviewQuestionCount+"/"+totalQuestionCount);
	}

	private void setReviewBtn() {
		View view=findViewById(R.id.reviewBtn);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty favourites deck would make FlipCardActivity finish straight away, so a
				// toast is shown instead of launching it.
				if(reviewQuestionCount==0){
					LoginLibUtils.showToastInCenter(ResultActivity.this, "No questions marked for revision.");
				}else{
					startFlipCardActivity(true);
				}
				
			}
		});
	}
	private void startFlipCardActivity(boolean isFavourite) {
		Intent intent=new Intent(this,FlipCardActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("topicId", topicId);
		intent.putExtra("selection", code);
		intent.putExtra("name", name);
		
		// The "try" value picks which list FlipCardActivity loads in createViewPager.
		if(isFavourite){
			intent.putExtra("try", "favourites");
		}else{
			intent.putExtra("try", "all");
		}
		startActivity(intent);
		finish();
	}
	private void setContinueBtn() {
		View view=findViewById(R.id.continueBtn);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFlipCardActivity(false);
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    // Start EasyTracker for the activity
	    LoginLibUtils.startEasyTracker(this);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    // Stop EasyTracker for the activity
	    LoginLibUtils.stopEasyTracker(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {	
		switch (item.getItemId()) {
		// The action bar's up arrow behaves like the back button.
		case android.R.id.home:
			super.onBackPressed();
			break;
		}		
		return super.onOptionsItemSelected(item);
	}
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		ActionBar actionbar=getSupportActionBar();
		if(actionbar!=null){
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			// The "name" extra carried through both activities becomes the action bar title.
			LoginLibUtils.setActionBarTitle(name,actionbar, this);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
