/*
 * Shows a deck of question cards in a ViewPager, loaded from QuestionManager as either all
 * questions for a project and topic or only the favourites, as chosen by the "try" extra. One
 * page-change listener keeps the status text, seek bar, favourite checkbox and finish button in
 * step with the page, and records each shown question as seen. The card index is kept in
 * currentItem and stored in activity preferences under a key built from selection, project and
 * topic, so a later launch resumes there. The finish button hands the same extras to
 * ResultActivity, and a popup sends error reports about the current card.
 */
package com.zenrono.flashlib.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.flashlib.adapter.FlipCardViewPagerAdapter;
import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.utils.FlipCardViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;
import com.bribelia.android.exceltutorial.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class FlipCardActivity extends SherlockActivity {

	private ViewPager flipCardViewPager;
	/**
	 * Index of the page last selected. The arrows, the favourite toggle and the error report all
	 * read it, and it is the value saved to preferences.
	 */
	private int currentItem;
	private TextView finishBtn;
	private TextView status;
	private SeekBar seekBar;
	private FlipCardViewPagerAdapter flipCardViewAdapter;
	/**
	 * Size of the loaded question list. It is set only in createViewPager and stays zero until
	 * then.
	 */
	private int questionCount;
	private View checkBoxLayout;
	private ImageView checkBoxImg;
	private int projectId, topicId;
	private RelativeLayout progressBarLayout;
	private List<Question> questions;
	private TextView addFlipTxt;
	/**
	 * Value of the "selection" extra, used in the preferences key and passed on to ResultActivity.
	 */
	private int code;
	private String name = "";
	String tryCase;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Kept in a field so onCreate can call the listener directly for the first page.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//adding log out broadcast
		LoginLibUtils.registerLogoutReceivers(this);

		code = 0;
		projectId = 0;
		topicId = 0;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		LoginLibUtils.setScales(this);

		// The launching intent must carry extras; absent int keys read as 0 and an absent name
		// reads as null.
		topicId = getIntent().getExtras().getInt("topicId");
		code = getIntent().getExtras().getInt("selection");
		projectId = getIntent().getExtras().getInt("projectId");
		name = getIntent().getExtras().getString("name");

		LoginLibUtils.log("projectId",""+projectId);

		setContentView(R.layout.flipcard_main_layout);
		// The pager and question list are built before the other views, but its listener touches
		// seekBar, status, checkBoxLayout and finishBtn, so it must not fire until the create
		// calls below have run.
		createViewPager();
		// A null or empty list means createViewPager already called finish, and none of the other
		// views are set up.
		if(questions!=null && questions.size()!=0){	

			createProgressBar();
			createAddRevLayout();  	   	    
			createFinishButton();	       	   		
			createStatusView();

			LoginLibUtils.log("viewcreated",""+projectId);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if(projectId!=-1 && prefs!=null) {
				// Key example: selection 2, project 15 and topic 3 give "flashCard215_3", the same
				// key onSaveInstanceState writes.
				currentItem = prefs.getInt("flashCard"+code+projectId+"_"+topicId, 0);
				// A saved index can exceed the current list, for example when a favourites deck
				// has shrunk, so it falls back to the first card.
				if(currentItem>=getQuestionCount()){
					currentItem=0;
				}
				if(currentItem>0 && flipCardViewPager!=null && flipCardViewPager.getAdapter().getCount()>currentItem){
					flipCardViewPager.setCurrentItem(currentItem);
				}else{
					// the page the pager starts on: onPageSelected follows only a change of page
					onPageChangeListener.onPageSelected(flipCardViewPager.getCurrentItem());
				}
				//Flurry Event Tracking
				Map<String,String> trackMap = new HashMap<String,String>();
				try{
					trackMap.put("Project_ID",+projectId+"");
					trackMap.put("Action", "Launched");
					LoginLibUtils.trackFlurryEvent("FlashCard", trackMap);
				}catch(RuntimeException e){
					LoginLibUtils.logException(e);
				}
			}
			// The report popup targets questions.get(currentItem), the card on screen.
			View reportErrorTxt=findViewById(R.id.reportErrorTxt);
			reportErrorTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Question currentQuestion=questions.get(currentItem);
					showReportErrorPopup(currentQuestion);
				}
			});
		}else{
			finish();
		}
	}
	/**
	 * Passes the same four extras so ResultActivity can count questions for this project and
	 * topic, then finishes so back does not return to this deck.
	 */
	private void startResultActivity() {
		Intent intent=new Intent(this,ResultActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("topicId", topicId);
		intent.putExtra("selection", code);
		intent.putExtra("name", name);
		startActivity(intent);
		finish();
	}
	private void createFinishButton() {
		finishBtn = (TextView) findViewById(R.id.finishTxt);        	
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startResultActivity();
			}
		});

		// Hidden while cards remain; onPageSelected shows it once a position at or past the
		// question count is selected.
		finishBtn.setVisibility(View.INVISIBLE);

		if(getQuestionCount()==0){
			finishBtn.setVisibility(View.VISIBLE);
		}
	}
	private void createStatusView() {
		status=(TextView) findViewById(R.id.currentFlipCardStatus);
		// Starts at "1/N", and onPageSelected rewrites it with the 1-based position.
		status.setText("1/"+getQuestionCount());

		addFlipTxt=(TextView) findViewById(R.id.tapToFlipTxt);
	}

	private void createProgressBar() {
		progressBarLayout=(RelativeLayout)findViewById(R.id.flipCardRow);

		ImageView leftArrow=(ImageView) findViewById(R.id.flipCardLeftArrow);
		leftArrow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only moves the pager; currentItem changes later, in onPageSelected, when the
				// page actually changes.
				if(currentItem-1>=0){
					flipCardViewPager.setCurrentItem(currentItem-1);			
				}
			}
		});


		setSeekBar((SeekBar) findViewById(R.id.flipCardSeekBar));

		FlipCardViewUtils.setArrowSize(leftArrow,this);					
		FlipCardViewUtils.setSeekBarSize(seekBar,this);	

		getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser==true){
					// Maps progress on a 0..100 scale onto page indexes 0..count-1. With 11
					// questions each step is 0.1 pages, so progress 55 gives page 5 after
					// truncation. Only user drags move the pager, so the setProgress call in
					// onPageSelected does not loop back here.
					float pagesPerStep=(getQuestionCount()-1)/100f;
					flipCardViewPager.setCurrentItem((int)(progress*pagesPerStep));	
				}

			}
		});

		ImageView rightArrow=(ImageView) findViewById(R.id.flipCardRightArrow);
		FlipCardViewUtils.setArrowSize(rightArrow,this);
		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stops at the last question index, so the right arrow never selects a position
				// past count-1.
				if(currentItem+1<getQuestionCount()){
					flipCardViewPager.setCurrentItem(currentItem+1);
				}               			

			}
		});	
		if(getQuestionCount()==0){
			getProgressBarLayout().setVisibility(View.INVISIBLE);
		}		
	}
	private void createViewPager() {

		flipCardViewPager = (ViewPager) findViewById(R.id.flipCardViewPager);
		flipCardViewPager.setId(1);

		QuestionManager questionManager=new QuestionManager(this);
		questionManager.openQuestionDB();


		// Only "all" and "favourites" load questions; any other value leaves questions null.
		tryCase = getIntent().getExtras().getString("try");
		if(tryCase.equalsIgnoreCase("all")){
			questions=questionManager.getQuestionsByProject(projectId,topicId);
			// With no questions, onCreate then sees the null or empty list and skips its view
			// setup.
			if(questions==null || questions.size()==0){
				questionManager.closeQuestionDB();
				finish();
				return;
			}else{
				setQuestionCount(questions.size());
			}
		}else if(tryCase.equalsIgnoreCase("favourites")){
			questions=questionManager.getFavouriteQuestion(projectId,topicId);
			if(questions==null || questions.size()==0){
				questionManager.closeQuestionDB();
				finish();
				return;
			}else{
				setQuestionCount(questions.size());
			}
		}

		// The empty-result paths close the database before they return early.
		questionManager.closeQuestionDB();			

		flipCardViewAdapter=new FlipCardViewPagerAdapter(projectId,this,questions,topicId,flipCardViewPager);
		flipCardViewPager.setAdapter(flipCardViewAdapter);		

		flipCardViewPager.setOnPageChangeListener(onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions at or past the question count hide the progress row and show the
				// finish button instead of updating card state.
				if(position<getQuestionCount()){
					finishBtn.setVisibility(View.INVISIBLE);	
					progressBarLayout.setVisibility(View.VISIBLE);
					seekBar.setVisibility(View.VISIBLE);

					// This is the inverse of the seek bar mapping: with 11 questions, position 5
					// sets progress 100/10*5 = 50. With a single question the divisor would be
					// zero, so progress is left alone.
					if(getQuestionCount()-1>0)
						seekBar.setProgress((int)(100f/(getQuestionCount()-1)*position));		
					currentItem = position;				
					status.setText((currentItem+1)+"/"+getQuestionCount());        				

					LoginLibUtils.trackEvent(getApplicationContext(), "FlashCard", "Page change", ""+currentItem, 1);
					LoginLibUtils.publishMixPanel("Flash card page changed", FlipCardActivity.this);

					Question question=questions.get(position);

					// Hidden here; the question's favourite flag then sets the checkbox image and
					// tag.
					checkBoxLayout.setVisibility(View.INVISIBLE);
					if(question.getQuestionFavorite()==QUES_FAV.TRUE){
						onQuestionFavMarked();
					}else{
						onQuestionFavUnmarked();        						    							
					}

					// A connection is opened for each page change. Topic and question ids are
					// parsed from strings, and any RuntimeException, such as a
					// NumberFormatException, is swallowed so the database is still closed.
					QuestionManager questionManager=new QuestionManager(FlipCardActivity.this);
					questionManager.openQuestionDB();
					try{
						questionManager.markQuestionSeen(
								question.getProjectId(), 
								Integer.parseInt(question.getTopicId()), 
								Integer.parseInt(question.getqId()));
					}catch(RuntimeException e){
					}
					questionManager.closeQuestionDB();
				}else{
					progressBarLayout.setVisibility(View.INVISIBLE);
					finishBtn.setVisibility(View.VISIBLE);
				}
				//Flurry Event Tracking
				Map<String,String> trackMap = new HashMap<String,String>();
				try{
					trackMap.put("Project_ID",projectId+"");
					trackMap.put("Action", "Changed");
					LoginLibUtils.trackFlurryEvent("FlashCard", trackMap);
				}catch(RuntimeException e){
					LoginLibUtils.logException(e);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});  	 
	}

	private void createAddRevLayout() {
		setCheckBoxLayout(findViewById(R.id.addToRevBtnLayout));
		setCheckBoxImg((ImageView)findViewById(R.id.addToRevCheckBox));
		TextView addToRevBtn=(TextView)findViewById(R.id.addToRevBtn);
		getCheckBoxLayout().setVisibility(View.INVISIBLE);        	   		 

		// Tag 0 means not a favourite and 1 means favourite. onQuestionFavMarked and
		// onQuestionFavUnmarked write it, and the click handler reads it to decide which way to
		// toggle.
		getCheckBoxLayout().setTag(Integer.valueOf(0));

		// Sets the first card's checkbox before any page change; an exception from an empty list
		// is ignored.
		try{
			if(questions.get(0).getQuestionFavorite()==QUES_FAV.TRUE){
				onQuestionFavMarked();
			}
		}catch(RuntimeException e){
		}

		getCheckBoxLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int favouriteTag=(Integer) getCheckBoxLayout().getTag();
				QuestionManager questionManager=new QuestionManager(FlipCardActivity.this);
				questionManager.openQuestionDB();

				Question question=questions.get(currentItem);
				// Updates the image, the database row and the in-memory Question together, so
				// revisiting this page in the same session reads the new state.
				if(favouriteTag==0){
					onQuestionFavMarked();
					questionManager.markFavourite(question,QUES_FAV.TRUE);
					question.setQuestionFavorite(QUES_FAV.TRUE);
				}else{
					onQuestionFavUnmarked();
					questionManager.markFavourite(question,QUES_FAV.FALSE);
					question.setQuestionFavorite(QUES_FAV.FALSE);
				}

				questionManager.closeQuestionDB();
			}
		});

		FlipCardViewUtils.setAddToRevSize(addToRevBtn,checkBoxImg,this, false);
	}

	private void onQuestionFavMarked(){
		getCheckBoxImg().setImageResource(R.drawable.checkbox_checked);
		getCheckBoxLayout().setTag(Integer.valueOf(1));
	}

	private void onQuestionFavUnmarked(){
		getCheckBoxImg().setImageResource(R.drawable.checkbox_unchecked);
		getCheckBoxLayout().setTag(Integer.valueOf(0));
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}


	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public RelativeLayout getProgressBarLayout() {
		return progressBarLayout;
	}


	public void setProgressBarLayout(RelativeLayout progressBarLayout) {
		this.progressBarLayout = progressBarLayout;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Writes currentItem under the key onCreate reads, using commit so it is stored
		// synchronously.
		edit.putInt("flashCard"+code+projectId+"_"+topicId, currentItem);
		edit.commit();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();		
		//unregistering logout broadcast receiver
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
		}

		try{
			// Clears background callbacks on every view under the content root and empties each
			// ViewGroup. AdapterView subclasses are not emptied because they reject
			// removeAllViews.
			unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
		}catch(RuntimeException e){
			LoginLibUtils.logException(e);
		}
		// Called directly so the position is stored on every destroy, not only when the system
		// saves state.
		onSaveInstanceState(new Bundle());
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public int getQuestionCount() {
		return questionCount;
	}


	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}


	public TextView getAddFlipTxt() {
		return addFlipTxt;
	}


	public void setAddFlipTxt(TextView addFlipTxt) {
		this.addFlipTxt = addFlipTxt;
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

	public View getCheckBoxLayout() {
		return checkBoxLayout;
	}


	public void setCheckBoxLayout(View checkBoxLayout) {
		this.checkBoxLayout = checkBoxLayout;
	}


	public ImageView getCheckBoxImg() {
		return checkBoxImg;
	}


	public void setCheckBoxImg(ImageView checkBoxImg) {
		this.checkBoxImg = checkBoxImg;
	}



	private void showReportErrorPopup(Question question) {
		ErrorPopup errorPopup=new ErrorPopup(this,question);
		errorPopup.show();		
	}

	@SuppressLint("NewApi")
	private class ErrorPopup extends GeneralPopup{
		private Question question;
		private RadioGroup radioGroup;
		public ErrorPopup(Context context, Question question) {
			super(context);
			setPopupWidthAndHeight(700,800);
			this.question=question;		
		}

		@Override
		protected ViewGroup createView() {
			ViewGroup viewGroup=(ViewGroup) View.inflate(context, R.layout.flash_report_error, null);
			radioGroup=(RadioGroup)viewGroup.findViewById(R.id.radioGroup);
			setButtonView(viewGroup); 
			return viewGroup;
		}

		private void setButtonView(View view){
			View noBtn=view.findViewById(R.id.noBtn);
			View yesBtn=view.findViewById(R.id.yesBtn);

			noBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			yesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A reason must be chosen; without one a toast asks for it and the popup stays
					// open.
					int selectedId=radioGroup.getCheckedRadioButtonId();
					if(selectedId!=View.NO_ID){
						String reportType="";
						try {
							RadioButton radioButton=(RadioButton)findViewById(selectedId);
							reportType=radioButton.getText().toString();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}					
						EditText editText=(EditText)findViewById(R.id.optionalMsgEdt);						
						if(editText.getText()!=null && editText.getText().toString()!=null && editText.getText().toString().length()>0){
							String userMessage=editText.getText().toString();
							// Example: reason "Typo" with message "see back" gives "Typo, User
							// Message: see back".
							reportType=reportType+", User Message: "+userMessage;							
						}

						String questionId=question.getqId();
						String topicId=question.getTopicId();
						HashMap<String, String> data=new HashMap<String, String>();
						data.put("flashNum", questionId);
						data.put("flashType", reportType);
						data.put("flashTypeId", topicId);
						data.put("flashProjectId", projectId+"");
						ReportTask task=new ReportTask(ReportTask.REPORT_TYPE.FLASH, data,context);
						// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the
						// thread pool executor lets the report run alongside other tasks.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();					
						}
						dismiss();
					}else{
						LoginLibUtils.showToastInCenter(context, "Please select one reason.");
					}
				}
			});
		}
	}
}
