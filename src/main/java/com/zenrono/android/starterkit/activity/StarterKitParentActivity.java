/*
 * Runs a multiple-choice quiz screen whose layout, wrong-answer, lives and completion behaviour
 * are filled in by abstract hooks. After onCreate sets the layout, setCommonView binds views, font
 * sizes and sounds, and loadStarterKit fetches questions on a background task. On success the list
 * may be cut to six, the progress bar is built and the first question is shown through the
 * adapter. A single check button then alternates between grading the answer, which slides up a
 * draggable result card, and advancing, which turns the page over a snapshot of the old question
 * before laying out the next. currentQuestion, questionList and the two button flags are the state
 * these steps share.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.android.starterkit.adapter.StarterKitQuestionAdapter;
import com.zenrono.android.starterkit.task.GetStarterKitQuestions;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.sound.AndroidAudio;
import com.zenrono.reader.sound.SoundAssets;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class StarterKitParentActivity extends Activity {

	/**
	 * Set once the current question's answer has been revealed; with optionItemSelected it decides
	 * whether the check button grades or advances. Both are reset for each new question in
	 * setCheckResultButton.
	 */
	private boolean correctAnswerShown;
	
	/**
	 * True only while the current question's status is ATT, as set by setCheckResultStatus; while
	 * false, presses of the check button do nothing.
	 */
	private boolean optionItemSelected;
	
	protected View loadingQuestionProgressBar;
	protected View tryViewLayout;
	protected LinearLayout resultView;
	protected ViewGroup questionHeader;
	/**
	 * Questions for this run; a successful load replaces it with a new list.
	 */
	protected List<StarterKitQuestionTO> questionList = new ArrayList<StarterKitQuestionTO>();
	private StarterKitQuestionAdapter testStarterKitQuestionAdapter;
	protected float widthInch;
	protected float fontSizeForQuestionTitle;
	protected float fontSizeForQuestionText;
	protected float fontSizeForOptions;
	protected ViewGroup starterProgressLayout;
	private ImageView progressItemArray[];
	/**
	 * Default only; postSuccessful replaces it with 6 or with the size of the fetched list.
	 */
	protected int questionCount = 15;
	protected int questionOptionsCount = 4;
	/**
	 * Index into questionList of the question on screen; reset to 0 on each successful load and
	 * advanced only by the CONTINUE press.
	 */
	protected int currentQuestion;
	private ViewGroup starterOptionsLayout;
	private View optionViewArray[];
	/**
	 * Set when a question is laid out in setOptionsLayout and subtracted in showCorrectAnswer to
	 * record the time taken in milliseconds.
	 */
	private long startTime;
	int currentSelectedOption = -1;
	
	protected int testId;
	protected String groupId;
	private ViewGroup mRootView;
	/**
	 * Snapshot of the root view kept between page turns and passed back into viewToBitmap, which
	 * recycles it when the view size no longer matches.
	 */
	private Bitmap mPageTurnBitmap;
	private ImageView mPageTurnMask;
	private TextView checkResultBtn;
	 /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, before any subclass code runs, so setCommonView and the other
        // lookups by id can find their views.
        setContentView(R.layout.gs_test_layout);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    
    protected void loadAudio() {
        // Fills the static SoundAssets fields that the answer cards and the completion path play,
        // so this must run before any answer is checked.
        AndroidAudio androidAudio = new AndroidAudio(this);
        SoundAssets.lessonComplete = androidAudio.newSound("sounds/lesson_complete.mp3");
        SoundAssets.lessonFailed = androidAudio.newSound("sounds/lesson_failed.mp3");
        SoundAssets.correctAnswer = androidAudio.newSound("sounds/right_answer.mp3");
        SoundAssets.wrongAnswer = androidAudio.newSound("sounds/wrong_answer.mp3");
    }
    /**
     * Binds the shared views, wires the retry view, derives font sizes and loads sounds; it must
     * run before loadStarterKit, whose callbacks use the views looked up here.
     */
    protected void setCommonView(){
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout layout=(LinearLayout)findViewById(R.id.adView);
        loadingQuestionProgressBar = findViewById(R.id.loadingQuestionProgressBar);
        resultView = (LinearLayout)findViewById(R.id.resultView);
        questionHeader = (ViewGroup)findViewById(R.id.questionHeader);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) questionHeader.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.questionHeaderBottomMargin);
        tryViewLayout = findViewById(R.id.tryViewLayout);
        // The retry view stays hidden until postFailed shows it after a failed load.
        tryViewLayout.setVisibility(View.INVISIBLE);
        View gameStatusLayout = findViewById(R.id.gameStatusLayout);
        gameStatusLayout.bringToFront();
        tryViewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads only when a connection is found; otherwise the retry view stays visible
				// so the user can press it again.
				if( LoginLibUtils.isConnected(StarterKitParentActivity.this)){
					loadStarterKit();
					tryViewLayout.setVisibility(View.INVISIBLE);
				}else{
					LoginLibUtils.showToastInCenter(StarterKitParentActivity.this,"Please connect to internet.");	
				}
			}
		});
        resultView.setVisibility(View.GONE);
		LoginLibUtils.setProgressAnimation(loadingQuestionProgressBar);
		// Physical screen width in inches, pixels over horizontal dots per inch: 1080 px at 420
		// dpi gives about 2.57, so options get 2.57 / 26, about 0.099, and the title, with the
		// smallest divisor, gets the largest size.
		widthInch = (float)getResources().getDisplayMetrics().widthPixels /(float)getResources().getDisplayMetrics().xdpi;
		fontSizeForOptions = widthInch / 26;
		fontSizeForQuestionText = widthInch / 25;
		fontSizeForQuestionTitle = widthInch / 24;
		loadAudio();
		hideBottomBar();
		
    }
    /**
     * Hides the bottom navigation bar on devices running Android versions higher than Ice Cream Sandwich.
     */
    private void hideBottomBar(){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //use this check to determine the Android Version
	        // The following code may only be executed if the device runs Android version ICS or higher.
	        //This code will make the view go to low profile mode, which will dim (or turn off on some devices) the 3 buttons on Nexus devices.
	        setupLowProfileWindow();
	    }
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupHighProfileWindow(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //set some flags so that the other ics and jellybean devices can benefit in other ways as well.
            getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
        }
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setupLowProfileWindow(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	//set some flags so that the other ics and jellybean devices can benefit in other ways as well.
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
	/**
	 * Method to show an Alert type Dialog
	 * @param context
	 */
	protected void showQuitPrompt(Context context){
		// Cancel only dismisses; Quit dismisses and finishes the activity, dropping all quiz state
		// held in its fields.
		AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();
		// Setting Dialog Title
        alertDialog.setTitle("Are you sure about that?");
        // Setting Dialog Message
        alertDialog.setMessage("All progress will be lost.");
        
        // Setting Cancel Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        });
        // Setting Quit Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit", new DialogInterface.OnClickListener() {
        	@SuppressLint("NewApi")
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		finish();
        	}
        });

        alertDialog.show();
	}
	 private void setAnimation() {
		// The mask must hold the current page before the animator starts, because the caller in
		// the check button lays out the next question right after this returns, so the old page
		// slides away over the new one.
		createPageMask();
		createPageTurnAnimator().start();
	}
	private void createPageMask(){
		 mRootView = (ViewGroup)findViewById(R.id.starterKitRootView);
       	 mPageTurnMask =  (ImageView)findViewById(R.id.pageMaskView);
       	 mPageTurnMask.setVisibility(View.VISIBLE);

       	 // Reuses the previous snapshot bitmap; on a null result the mask is cleared instead of
       	 // keeping the earlier image.
       	 mPageTurnBitmap = viewToBitmap(mRootView, mPageTurnBitmap);
       	 if (mPageTurnBitmap != null) mPageTurnMask.setImageBitmap(mPageTurnBitmap);
       	 else mPageTurnMask.setImageDrawable(null);
	}
	 /**
	  * Renders a view into a new RGB_565 bitmap of its exact size, background first, and returns
	  * null if the view has zero width or height or the allocation runs out of memory.
	  */
	 public static Bitmap viewToBitmap(View view, Bitmap bitmap) {
	        Bitmap b = null;
	        if (view.getWidth() == 0 || view.getHeight() == 0) return b;

	        final float scale = 1.0f;
	        int width =  (int)(view.getWidth() * scale);
	        int height = (int)(view.getHeight() * scale);

	        // A passed bitmap that is null or of another size is logged, and a non-null one is
	        // recycled so its memory is freed before the new allocation.
	        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
	            Log.d("ViewToBitmap", "Forced recreation of bitmap.");
	            if (bitmap != null) bitmap.recycle();
	        }

	        try {
	            b = bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	        } catch (OutOfMemoryError e) {
	            Log.e("LessonActivity.static", e.toString());
	            return b;
	        }

	        Canvas c = new Canvas(b);
	        c.scale(scale, scale);
	        Drawable bgDrawable = view.getBackground();
	        // Without a background drawable the bitmap is filled with the kit's background color
	        // first, so undrawn areas of the new bitmap do not stay black.
	        if (bgDrawable != null) {
	            bgDrawable.draw(c);
	        } else {
	            c.drawColor(view.getResources().getColor(R.color.starter_kit_background));
	        }
	        view.draw(c);
	        return b;
	    }

	/**
	 * Animates a fraction f from 0 to 1 over the platform's short animation time; at f = 0.5 the
	 * mask is shifted left by half its width, tilted by -5 degrees and half transparent, and at f
	 * = 1 it is a full width to the left and invisible.
	 */
	public Animator createPageTurnAnimator() {
	      final ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[] {0.0F, 1.0F});
	      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
	      {
	        public void onAnimationUpdate(ValueAnimator valueAnimator)
	        {
	          float f = ((Float)valueAnimator.getAnimatedValue()).floatValue();
	          ViewHelper.setTranslationX(mPageTurnMask, -f * mPageTurnMask.getWidth());
	          ViewHelper.setRotation(mPageTurnMask, -10.0F * f);
	          ViewHelper.setAlpha(mPageTurnMask, 1.0F - f);
	          mRootView.postInvalidate();
	          mPageTurnMask.postInvalidate();
	        }
	      });
	      valueAnimator.addListener(new AnimatorListenerAdapter()
	      {
	        public void onAnimationEnd(Animator paramAnonymousAnimator)
	        {
	          // Hides the mask once the page turn completes and removes the listeners, since each
	          // turn builds a new animator.
	          mPageTurnMask.setVisibility(View.GONE);
	          valueAnimator.removeAllListeners();
	        }
	      });
	      valueAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
	      return valueAnimator;
	    }
	
	// Adds the question at number to the picked list, or the next one not yet picked.
	protected void pickQuestion(List<Integer> pickedIndexes,int number,List<StarterKitQuestionTO> questionList){
		if(pickedIndexes.contains(number)){
			LoginLibUtils.log("already", "ra"+number);
			// Wraps to index 0 after the last index, so the search is circular. It recurses once
			// per already-picked index, and it would never end if every index were already in
			// pickedIndexes.
			pickQuestion(pickedIndexes,((number<questionList.size()-1)?(number+1):(0)),questionList);
		}else{
			// The chosen question goes into the activity's own list, not the parameter list, and
			// its index is recorded so later draws skip it.
			this.questionList.add(questionList.get(number));
			LoginLibUtils.log("random", "ra"+number);
			pickedIndexes.add(number);
		}
	
	}
	/**
	 * Height of the decor view, measured on the first result shown and cached; 0 means not yet
	 * captured. It sets how far the result card slides.
	 */
	protected int resultViewHeight;
	protected void showViewForCorrectAnswer(String correctAnsString){
		if(resultViewHeight == 0){
			resultViewHeight =  getWindow().getDecorView().getMeasuredHeight();
		}
		// Only one result card is shown at a time; the previous one is removed first.
		resultView.removeAllViews();
		View view = View.inflate(this, R.layout.starter_kit_correct_answer, null);
		TextView correctAnswerTxtView = (TextView)view.findViewById(R.id.correctAnswerTxtView);
		String wrongAttempt;
		if(questionList.get(currentQuestion).getWrongAttempt().length()>5){
			wrongAttempt = questionList.get(currentQuestion).getWrongAttempt().substring(0, 4)+"% have answered it wrong";
		}else{
			wrongAttempt = questionList.get(currentQuestion).getWrongAttempt()+"% have answered it wrong";
		}
		correctAnswerTxtView.setText(correctAnsString);
		resultView.addView(view);
		resultView.setVisibility(View.VISIBLE);
		setTranslateAnimationFromBottomToCenter(view);
		 SoundAssets.correctAnswer.play(1);
	}
	protected void setTranslateAnimationFromBottomToCenter(final View cell){
		// Starts the card yDelta pixels below its final place: a decor height of 1920 and a card
		// of 400 give (1920 - 400) / 2 = 760, so the card rises 760 px over 400 ms, speeding up as
		// it goes.
		int cellHeight = LoginLibUtils.measureCellHeight(this, cell);
		int height = resultView.getMeasuredHeight();
		int yDelta = (resultViewHeight - cellHeight)/2;
		LoginLibUtils.log("ydelta",yDelta+"ydelta");
		LoginLibUtils.log("cellHeight",cellHeight+"cellHeight");
		LoginLibUtils.log("resultViewHeight",resultViewHeight+"resultViewHeight");
		TranslateAnimation animate = new TranslateAnimation(0,0,yDelta, 0);

		animate.setInterpolator(StarterKitParentActivity.this,android.R.anim.accelerate_interpolator);
		animate.setDuration(400);
		cell.startAnimation(animate);
		// The animation does not keep its final transform, and the card is made draggable only
		// after it ends, so it cannot be dragged while still sliding.
		animate.setFillAfter(false);
		animate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			

			
			@Override
			public void onAnimationEnd(Animation animation) {
				makeDraggableView(cell);
			}
		});
	}
	/**
	 * Same flow as the correct case with the wrong-answer layout and sound; here the sound starts
	 * before the slide.
	 */
	protected void showViewForIncorrectAnswer(String correctAnsString){
		if(resultViewHeight == 0){
			resultViewHeight =  getWindow().getDecorView().getMeasuredHeight();
		}
		resultView.removeAllViews();
		View view = View.inflate(this, R.layout.starter_kit_wrong_answer, null);
		TextView correctAnswerTxtView = (TextView)view.findViewById(R.id.correctAnswerTxtView);
		String wrongAttempt;
		if(questionList.get(currentQuestion).getWrongAttempt().length()>5){
			wrongAttempt = questionList.get(currentQuestion).getWrongAttempt().substring(0, 4)+"% have answered it wrong";
		}else{
			wrongAttempt = questionList.get(currentQuestion).getWrongAttempt()+"% have answered it wrong";
		}
		correctAnswerTxtView.setText(correctAnsString);
		resultView.addView(view);
		resultView.setVisibility(View.VISIBLE);
		SoundAssets.wrongAnswer.play(1);
		setTranslateAnimationFromBottomToCenter(view);
	}
	/**
	 * Lets the user drag the result card vertically by changing its top margin, dimming it to half
	 * opacity while held; fillAfter keeps each alpha after its 200 ms fade.
	 */
	private void makeDraggableView(final View view){
		
		final AlphaAnimation fadeInAnimation;
		
		final AlphaAnimation fadeOutAnimation;
		
		fadeInAnimation=new AlphaAnimation(0.5f, 1.0f);
		fadeInAnimation.setDuration(200);
		fadeInAnimation.setFillAfter(true);
		
		fadeOutAnimation=new AlphaAnimation(1.0f, 0.5f);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setFillAfter(true);
		
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				// Only vertical dragging is supported, so only the raw screen Y is read.
				final int rawY = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					hideBottomBar();
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					// Stores the finger's offset from the card's top margin so the card follows
					// the finger without jumping: touching at raw Y 900 with a margin of 100
					// stores 800.
					_yDelta = rawY - lParams.topMargin;
					
					view.startAnimation(fadeOutAnimation);

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_UP:
					view.startAnimation(fadeInAnimation);

					break;
				case MotionEvent.ACTION_MOVE:
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					// Keeps that offset: moving the finger to raw Y 1000 gives a margin of 1000 -
					// 800 = 200. The cast holds because the card sits in the LinearLayout
					// resultView.
					layoutParams.topMargin = rawY - _yDelta;

					view.setLayoutParams(layoutParams);
					break;
				default:
					break;
				}
				resultView.invalidate();
				// Consuming every event, including DOWN, keeps the MOVE and UP events coming to
				// this listener.
				return true;
			}
		});
	}
	 /**
	  * Offset between the finger's raw Y and the card's top margin, captured on each press and
	  * read on each move.
	  */
	 private int _yDelta;
	 
		/**
		 * Grades the current question, marks its progress segment, records the time taken since
		 * the question was laid out, and shows the result card with the correct letters.
		 */
		protected void showCorrectAnswer(){
			setProgress();
			StarterKitQuestionTO questionTO = questionList.get(currentQuestion);
			questionTO.setTimeTaken(System.currentTimeMillis()-startTime+"");
			LoginLibUtils.log("contains", questionTO.getUserAnswers().size()+"size");
			List<Integer> userAnswers = questionTO.getUserAnswers();
			LoginLibUtils.log("getUserAnswers size", userAnswers.size()+"s");
			List<Integer> answers = questionTO.getCorrectAnswers();
			LoginLibUtils.log("answers size", answers.size()+"s");
			// Both lists are sorted before comparing so the order of choices does not matter: user
			// answers [2, 0] and correct answers [0, 2] both become [0, 2] and are equal.
			Collections.sort(userAnswers);
			Collections.sort(answers);
			if(userAnswers.equals(answers)){
				questionTO.setUserAnsweredCorrectly(true);
			}
			
			if(questionTO.getUserAnswers().size()!=questionTO.getCorrectAnswers().size() && questionTO.isUserAnsweredCorrectly()){
				questionTO.setUserAnsweredCorrectly(false);
			}
			
			String correctAnsString = "Correct Ans: ";
			
			// Turns each zero-based option index into a letter, 0 to A and 2 to C, giving "Correct
			// Ans: A,C," before the trailing comma is cut; with no answers there is no comma and
			// the text stays "Correct Ans: ".
			for(int i=0;i<answers.size();i++){
				char correctAnswer = (char) (answers.get(i)+'A');
				correctAnsString+=correctAnswer+",";
			}
			if(correctAnsString.contains(",")){
				correctAnsString = correctAnsString.substring(0, correctAnsString.length()-1);
			}
			// The subclass hook runs before the wrong-answer card is shown.
			if(!questionTO.isUserAnsweredCorrectly()){
				//set Result to fail
				userAnsweredIncorrect();
				showViewForIncorrectAnswer(correctAnsString);
			}else{
				showViewForCorrectAnswer(correctAnsString);	
				
			}
			
		}
		
		/**
		 * Rebinds the check button for a new question, resetting both flags and the label, since
		 * setOptionsLayout calls this for every question.
		 */
		private void setCheckResultButton(){
			checkResultBtn = (TextView)findViewById(R.id.checkResultBtn);
			optionItemSelected=false;
			correctAnswerShown = false;
			checkResultBtn.setText("CHECK");
			checkResultBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideBottomBar();
					
					// Presses do nothing until an option is selected. The first press reveals the
					// answer and relabels the button CONTINUE; the next advances, but only when
					// checkForLivesLeft() returns false and questions remain.
					if(optionItemSelected){
						
						if(!correctAnswerShown){
							showCorrectAnswer();
							correctAnswerShown = true;
							checkResultBtn.setText("CONTINUE");
						}else if(correctAnswerShown && !checkForLivesLeft() && currentQuestion < questionCount){
							
							currentQuestion++;
							// Passing the last index ends the quiz: with 6 questions, advancing
							// from index 5 makes 6, which plays the completion sound, logs the
							// passed event, calls finishTest and hides the button.
							if(currentQuestion >= questionCount){
								SoundAssets.lessonComplete.play(1);
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("VALUE","PASSED");
								LoginLibUtils.trackFlurryEvent("TEST_SKILLS_COMPLETED", articleParams);
								finishTest();
								checkResultBtn.setVisibility(View.GONE);
							}else{
								// The page snapshot is taken before the next question is laid out,
								// so the turn animates the old page away.
								setAnimation();
								setOptionsLayout();
							}
						}
						
					}			
				}
			});
		}
		/**
		 * Saves all four paddings before the background change so the button keeps its size and
		 * text position when switching between the grey and green drawables.
		 */
		private void resetPadding(View theView, int resourceId){
			int theViewBottomPadding = theView.getPaddingBottom();
			int theViewTopPadding = theView.getPaddingTop();
			int theViewRightPadding = theView.getPaddingRight();
			int theViewLeftPadding = theView.getPaddingLeft();

			//Change the tabs background
			theView.setBackgroundResource(resourceId);

			//Reset padding since it's lost when the drawable is set
			theView.setPadding(theViewLeftPadding, theViewTopPadding, theViewRightPadding, theViewBottomPadding);
		}
		/**
		 * Enables the check button only when the current question's status is ATT, shown green
		 * with white text; any other status greys it out with rgb(168, 168, 168) and restores the
		 * CHECK label.
		 */
		public void setCheckResultStatus(){
			boolean isSet;
			isSet=false;
			if((questionList.get(currentQuestion)).getStatus()==StarterKitQuestionTO.QUESTION_STATUS.ATT){
				isSet=true;
			}
			LoginLibUtils.log("isset", isSet+"");
			if(isSet){
				optionItemSelected=true;
				resetPadding(checkResultBtn, R.drawable.starter_kit_check_result_background_green);
				checkResultBtn.setTextColor(Color.WHITE);
			}else{
				optionItemSelected=false;
				resetPadding(checkResultBtn, R.drawable.starter_kit_check_result_background);
				checkResultBtn.setTextColor(Color.rgb(168, 168, 168));
				checkResultBtn.setText("CHECK");
			}
		}
		
		/**
		 * Shows question currentQuestion: hides the previous result, has the adapter build its
		 * page, binds the button before setting its status, because setCheckResultStatus uses the
		 * button that setCheckResultButton looks up, and restarts the timer. A null or empty list
		 * does nothing.
		 */
		protected void setOptionsLayout(){
			if (questionList!=null && questionList.size()>0){
				LoginLibUtils.log("in set ptions lauout", "in set ptions lauout");
				resultView.setVisibility(View.GONE);
				testStarterKitQuestionAdapter.instantiateItem(currentQuestion);
				setCheckResultButton();
				setCheckResultStatus();
				startTime = System.currentTimeMillis();
			}
		}
		/**
		 * Turns the current question's segment green, keeping rounded ends: with 6 questions index
		 * 0 uses the left-rounded image, 5 the right-rounded one and 1 to 4 the plain one. With a
		 * single question index 0 takes the left-rounded image, as the first branch wins.
		 */
		private void setProgress(){
			if(currentQuestion==0){
				progressItemArray[currentQuestion].setImageResource(R.drawable.left_round_corner_green);
			}else if(currentQuestion==(questionCount-1))
			{
				progressItemArray[currentQuestion].setImageResource(R.drawable.right_round_corner_green);
			}else if(currentQuestion<questionCount){
				progressItemArray[currentQuestion].setImageResource(R.drawable.no_round_corner_green);
			}
		}
		/**
		 * Subclass hook run after starterProgressLayout is looked up and before the segments are
		 * added to it.
		 */
		protected abstract void setProgressLayoutParams();
		
		protected void setProgressLayout(){
			if (questionList!=null && questionList.size()>=1){
				starterProgressLayout =  (ViewGroup)findViewById(R.id.starterProgressLayout);
				setProgressLayoutParams();
				// Builds questionCount segments of equal weight 1 with 2dp side margins so they
				// share the bar's width; the first and last then get rounded ends.
				progressItemArray = new ImageView[questionCount];
				
				for(int i=0;i<questionCount;i++)
				{
					ImageView imgView=new ImageView(StarterKitParentActivity.this);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
					
					float margin = getResources().getDimension(R.dimen.two_dp);
					
					params.setMargins((int)margin,0,(int)margin,0);
							
					imgView.setLayoutParams(params);
					progressItemArray[i]=imgView;
					imgView.setImageResource(R.drawable.no_round_corner);
					starterProgressLayout.addView(imgView);
				}
				progressItemArray[0].setImageResource(R.drawable.left_round_corner);
				progressItemArray[questionCount-1].setImageResource(R.drawable.right_round_corner);
			}
		}
		 @SuppressLint("NewApi")
		 @SuppressWarnings("unchecked")
		protected void loadStarterKit() {
				// Shows the spinner and fetches questions for groupId and testId in the
				// background; from Honeycomb on it uses the thread pool executor so it does not
				// wait behind other AsyncTasks on the default serial executor.
				loadingQuestionProgressBar.setVisibility(View.VISIBLE);
				LocalGetStarterKitQuestions task = new LocalGetStarterKitQuestions(groupId, this, testId);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}	
			}
		/**
		 * Connects the fetching task's success and failure callbacks to this activity's views and
		 * state.
		 */
		private class LocalGetStarterKitQuestions extends GetStarterKitQuestions{
			
			public LocalGetStarterKitQuestions(String groupId, Context context,
					int testId) {
				super(groupId, context, testId);
			}

			@Override
			public void postSuccessful() {
				loadingQuestionProgressBar.setVisibility(View.GONE);
		    	// More than 15 fetched questions are cut to 6 random ones and questionCount
		    	// becomes 6, so 20 fetched give 6, while 12 fetched are all kept and questionCount
		    	// becomes 12. The unqualified questionList is the fetched list; the activity's
		    	// field is written with an explicit qualifier.
		    	if (questionList.size()>15){
		    		//get 6 random questions from the list
		    		Random random = new Random();
		    		List<Integer> pickedIndexes = new ArrayList<Integer>();
		    		StarterKitParentActivity.this.questionList = new ArrayList<StarterKitQuestionTO>();
		    		StarterKitParentActivity.this.questionCount = 6;
		    		for(int i=0;i<6;i++){
		    			// Duplicate draws are resolved by pickQuestion, which walks forward to
		    			// the next unpicked index, so six draws always yield six distinct
		    			// questions as long as the source holds more than six.
		    			int randomIndex = random.nextInt(questionList.size());
		    			pickQuestion(pickedIndexes, randomIndex, questionList);
		    		}
		    	}else{
		    		StarterKitParentActivity.this.questionCount = questionList.size();
		    		StarterKitParentActivity.this.questionList = questionList;
		    	}
		    	// Starts from the first question; the progress bar is built before the adapter,
		    	// and the adapter must exist before setOptionsLayout, which asks it for the page.
		    	StarterKitParentActivity.this.currentQuestion = 0;
		    	setProgressLayout();
		    	testStarterKitQuestionAdapter = new StarterKitQuestionAdapter(StarterKitParentActivity.this, (ArrayList<StarterKitQuestionTO>)StarterKitParentActivity.this.questionList, true, questionHeader);
				setOptionsLayout();
			}

			@Override
			public void postFailed() {
				// On failure the retry view is shown; its click handler reloads once a connection
				// is found.
				loadingQuestionProgressBar.setVisibility(View.GONE);
				LoginLibUtils.showToastInCenter(StarterKitParentActivity.this, "Please connect to internet and try again.");	
				tryViewLayout.setVisibility(View.VISIBLE);
			}
			
		}
		/**
		 * Called when the user answers the current question incorrectly.
		 */
		protected abstract void userAnsweredIncorrect();
		
		/**
		 * Its result gates advancing: the CONTINUE press moves to the next question only when this
		 * returns false.
		 */
		protected abstract boolean checkForLivesLeft();
		
		/**
		 * Called once all questions have been answered.
		 */
		protected abstract void finishTest();
	
}
