/*
 * Runs a test one question at a time. It shows a row of progress segments, a CHECK/CONTINUE button
 * and a feedback card that slides up from the bottom and can be dragged. The static testTO must be
 * set before onCreate, which reads the questions, the intent extras and the total time.
 * setCommonView, setProgressLayout and setOptionsLayout then build the views and sounds that the
 * grading and feedback methods use. The button alternates between grading the current question and
 * advancing to the next one, or finishing after the last. Subclasses supply lives handling,
 * progress layout parameters and the end of the test through four abstract hooks.
 */
package com.zenrono.htmllibrary;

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
import com.zenrono.htmllibrary.adapter.TestStarterKitQuestionAdapter;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.sound.AndroidAudio;
import com.zenrono.reader.sound.SoundAssets;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TestStarterKitParentActivity extends Activity {

	protected View tryViewLayout;
	/**
	 * Static and dereferenced without a check in onCreate, so it must be assigned before this
	 * activity is created.
	 */
	public static TestTO testTO;
	protected int testId;
	protected String groupId;
	protected String bookId;
	protected int topicIndex;
	protected float widthInch;

	protected ArrayList<TestQuestionTO> questionList;

	/**
	 * Index into questionList. Only the CONTINUE click advances it, and reaching questionCount
	 * ends the test.
	 */
	protected int currentQuestion = 0;
	/**
	 * The default is overwritten in onCreate with the real list size.
	 */
	protected int questionCount = 15;
	protected int questionOptionsCount = 4;
	int currentSelectedOption = -1;
	private TextView checkResultBtn;
	protected int leftTime;
	/**
	 * Mirrors whether the current question has status ATT. Clicks on the check button are ignored
	 * while it is false.
	 */
	private boolean optionItemSelected;
	/**
	 * Switches the button between grading (false) and advancing (true). setCheckResultButton
	 * resets it for each question.
	 */
	private boolean correctAnswerShown;
	private TestStarterKitQuestionAdapter testStarterKitQuestionAdapter;
	protected ViewGroup starterProgressLayout;
	protected ViewGroup questionHeader;

	protected LinearLayout resultView;
	protected CommonHandler commonHandler;
	protected GSBookContent bookContent;
	public TestStarterKitParentActivity(){
	}
	/**
	 * Captured lazily from the decor view's measured height the first time feedback is shown, then
	 * reused as the travel distance for the slide-in.
	 */
	protected int resultViewHeight;

	protected float fontSizeForOptions;
	protected float fontSizeForQuestionTitle;
	protected float fontSizeForQuestionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gs_test_layout);
		// All four values come from the same extras bundle, so the launching intent must carry
		// extras or getExtras() returns null here.
		commonHandler = (CommonHandler) getIntent().getExtras().getSerializable("commonHandler");
		bookContent = (GSBookContent) getIntent().getExtras().get("bookContent");
		topicIndex = getIntent().getExtras().getInt("loadTopic", 0);
		bookId = getIntent().getExtras().getString("current_open_book_book_id");

		questionList = testTO.getQuestionList();
		// setProgressLayout, setProgress and the end-of-test check in the button listener all rely
		// on this count.
		questionCount = questionList.size();
		LoginLibUtils.setScales(this);

		leftTime = testTO.getTotalTime();
		questionHeader = (ViewGroup) findViewById(R.id.questionHeader);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) questionHeader.getLayoutParams();
		// Mutates the header's existing layout params in place, so no setLayoutParams call is
		// needed before the first layout pass.
		lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.questionHeaderBottomMargin);
		testStarterKitQuestionAdapter = new TestStarterKitQuestionAdapter(this, questionList, testTO.getBookId(), testTO.isEqualMarks(),
				questionHeader);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}


	/**
	 * Stores the sounds in static SoundAssets fields that the feedback and completion code later
	 * plays. Those paths therefore need this to have run, via setCommonView.
	 */
	protected void loadAudio() {
		AndroidAudio audio = new AndroidAudio(this);
		SoundAssets.lessonComplete = audio.newSound("sounds/lesson_complete.mp3");
		SoundAssets.lessonFailed = audio.newSound("sounds/lesson_failed.mp3");
		SoundAssets.correctAnswer = audio.newSound("sounds/right_answer.mp3");
		SoundAssets.wrongAnswer = audio.newSound("sounds/wrong_answer.mp3");
	}

	protected void setCommonView() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		resultView = (LinearLayout) findViewById(R.id.resultView);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		tryViewLayout.setVisibility(View.INVISIBLE);
		View gameStatusLayout = findViewById(R.id.gameStatusLayout);
		gameStatusLayout.bringToFront();
		resultView.setVisibility(View.GONE);
		// Screen width in inches is pixel width divided by horizontal density, for example 1080 px
		// / 360 dpi = 3.0.
		widthInch = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().xdpi;
		loadAudio();
		hideBottomBar();

	}

	/**
	 * Dims the system bars only on API 14 and above. It is called again on each button click and
	 * drag start, because user interaction can bring the bars back.
	 */
	private void hideBottomBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupLowProfileWindow();
		}
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	  private void setupHighProfileWindow() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	      getWindow().getDecorView().setSystemUiVisibility(0);
	    }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().
	          setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	    }
	  }

	  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	  public void setupLowProfileWindow() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	      getWindow().getDecorView()
	          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	    }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	      getWindow().getDecorView().
	          setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	    }
	  }
	/**
	 * Only the Quit button finishes the activity. Cancel just dismisses the dialog and leaves the
	 * test running.
	 */
	protected void showQuitPrompt(Context mContext) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("Are you sure about that?");
		alertDialog.setMessage("All progress will be lost.");

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TestStarterKitParentActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Overlay image that holds a snapshot of the previous question and animates away above the new
	 * content.
	 */
	private ImageView mPageTurnMask;
	/** Bitmap of the current page. */
	private Bitmap mPageTurnBitmap;
	private ViewGroup mRootView;

	/**
	 * The snapshot has to be taken before the content changes, which is why the CONTINUE handler
	 * calls this before setOptionsLayout.
	 */
	private void setAnimation() {
		createPageMask();
		createPageTurnAnimator().start();
	}

	private void createPageMask() {

		mRootView = (ViewGroup)findViewById(R.id.starterKitRootView);
		mPageTurnMask = (ImageView)findViewById(R.id.pageMaskView);
		mPageTurnMask.setVisibility(View.VISIBLE);
		// The previous bitmap is passed in so that one of a different size can be recycled. A null
		// result leaves the mask empty.
		mPageTurnBitmap = viewToBitmap(mRootView, mPageTurnBitmap);
		if(mPageTurnBitmap != null) {
			mPageTurnMask.setImageBitmap( mPageTurnBitmap );
		} else {
			mPageTurnMask.setImageDrawable( null );
		}
	}

	/**
	 * Returns null for a view that has not been laid out (zero width or height). Otherwise it
	 * draws the view's background, or a fallback colour when there is none, and then the view
	 * itself into a full-size bitmap.
	 */
	public static Bitmap viewToBitmap(View view, Bitmap recycle){
		if(view.getWidth() == 0 || view.getHeight() == 0) return null;
		int w = (int)(view.getWidth() * 1.0f), h = (int)(view.getHeight() * 1.0f);
		if(recycle == null || recycle.getWidth() != w || recycle.getHeight() != h ) { 
			Log.d("ViewToBitmap", "Forced recreation of bitmap."); if(recycle != null) recycle.recycle(); }
		try {
			// RGB_565 has no alpha channel, so the background is painted first to give the
			// snapshot an opaque base.
			recycle = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(recycle);
			c.scale(1.0f, 1.0f);
			Drawable d = view.getBackground();
			if (d != null) { d.draw(c); }
			else c.drawColor(view.getResources().getColor(R.color.starter_kit_background));
			view.draw(c);
		} catch (OutOfMemoryError e) {
			Log.e( "LessonActivity.static", e.toString() );
			recycle = null;
		}
		return recycle;
	}	

	/**
	 * Animates f from 0 to 1 over the platform's short animation time. Each frame shifts the mask
	 * left by f times its width, rotates it by -10f degrees and sets its alpha to 1 - f. At f =
	 * 0.5 on a 1000 px mask that is -500 px, -5 degrees and alpha 0.5.
	 */
	public Animator createPageTurnAnimator() {
		final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);

		a.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@SuppressLint("NewApi") @Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float f = (Float)animation.getAnimatedValue();

				ViewHelper.setTranslationX(mPageTurnMask, -(f * mPageTurnMask.getWidth()) );
				ViewHelper.setRotation(mPageTurnMask, (-10.0f * f) );
				ViewHelper.setAlpha(mPageTurnMask, (1.0f - f));
				mRootView.postInvalidate();
				mPageTurnMask.postInvalidate();
			}
		});
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hides the mask at the end so it no longer covers the new question. The listeners
				// are removed because the animator runs only once.
				mPageTurnMask.setVisibility(View.GONE);
				a.removeAllListeners();
			}
		});
		a.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		return a;
	}

	/**
	 * Replaces any earlier card in resultView with the correct-answer card, shows it, slides it in
	 * and plays the sound loaded by loadAudio.
	 */
	protected void showViewForCorrectAnswer(String correctAnsString) {
		if(resultViewHeight == 0){
			resultViewHeight = getWindow().getDecorView().getMeasuredHeight();
		}
		resultView.removeAllViews();
		View view = View.inflate(this, R.layout.starter_kit_correct_answer, null);
		TextView correctAnswerTxtView = (TextView)view.findViewById(R.id.correctAnswerTxtView);
		correctAnswerTxtView.setText(correctAnsString);
		resultView.addView(view);
		resultView.setVisibility(View.VISIBLE);
		setTranslateAnimationFromBottomToCenter(view);
		SoundAssets.correctAnswer.play(1.0f);
	}

	protected void showViewForIncorrectAnswer(String correctAnsString) {
		if(resultViewHeight == 0){
			resultViewHeight = getWindow().getDecorView().getMeasuredHeight();
		}
		resultView.removeAllViews();
		View view = View.inflate(this, R.layout.starter_kit_wrong_answer, null);
		TextView correctAnswerTxtView = (TextView)view.findViewById(R.id.correctAnswerTxtView);
		correctAnswerTxtView.setText(correctAnsString);
		resultView.addView(view);
		resultView.setVisibility(View.VISIBLE);
		SoundAssets.wrongAnswer.play(1.0f);
		setTranslateAnimationFromBottomToCenter(view);
	}

	/**
	 * Offset between the finger's raw Y and the card's top margin at touch-down. It is kept on the
	 * activity so ACTION_MOVE events can reuse it.
	 */
	private int _yDelta;

	/**
	 * Starts the card ydeltaCenter pixels below its laid-out position and moves it up to rest.
	 * With resultViewHeight 1920 and a 400 px card, it starts 760 px lower. Once the slide ends,
	 * the card becomes draggable.
	 */
	protected void setTranslateAnimationFromBottomToCenter(final View cell) {
		int cellHeight = LoginLibUtils.measureCellHeight(this,cell);
		resultView.getMeasuredHeight();
		final int ydeltaCenter = (resultViewHeight - cellHeight)/2;
		LoginLibUtils.log("ydelta", ydeltaCenter+"ydelta");
		LoginLibUtils.log("cellHeight",cellHeight+"cellHeight");
		LoginLibUtils.log("resultViewHeight",resultViewHeight+"resultViewHeight");
		Animation a = new TranslateAnimation(0, 0, ydeltaCenter, 0);
		a.setInterpolator(this, android.R.anim.accelerate_interpolator);
		a.setDuration(400);
		cell.startAnimation(a);
		a.setFillAfter(false);
		a.setAnimationListener(new Animation.AnimationListener(){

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
	 * Lets the user drag the card vertically by rewriting its LinearLayout top margin, which
	 * relies on the card's parent being a LinearLayout. The card fades to half opacity while held
	 * and back to full on release.
	 */
	private void makeDraggableView(final View view) {
		final AlphaAnimation FadeOut = new AlphaAnimation( 1.0f, 0.5f );
		FadeOut.setDuration(200);
		FadeOut.setFillAfter(true);
		final AlphaAnimation FadeIn = new AlphaAnimation( 0.5f, 1.0f);
		FadeIn.setDuration(200);
		FadeIn.setFillAfter(true);


		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int Y = (int) event.getRawY();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					hideBottomBar();
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
					// Example: a touch at raw Y 900 with topMargin 100 gives _yDelta 800. Moving
					// to 1000 then sets the margin to 200, so the card tracks the finger one to
					// one.
					_yDelta = Y - lParams.topMargin;
					view.startAnimation(FadeOut);

					break;
				case MotionEvent.ACTION_UP:
					view.startAnimation(FadeIn);
					break;
				case MotionEvent.ACTION_MOVE:
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
					
					layoutParams.topMargin = Y - _yDelta;
					view.setLayoutParams(layoutParams);
					break;
				}
				resultView.invalidate();
				// Consuming every event is what keeps MOVE and UP events arriving at this listener
				// after DOWN.
				return true;
			}


		});


	}

	/**
	 * Colours the current progress segment, grades the answer, builds the text of the correct
	 * answer and shows the matching card. The flag is only ever set to true here, so grading
	 * depends on it starting out false.
	 */
	protected void showCorrectAnswer() {
		setProgress();
		TestQuestionTO questionTO = questionList.get(currentQuestion);
		LoginLibUtils.log("contains", questionTO.getUserAnswers().size() + "size");
		if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
			if (questionTO.getMatchStr().equalsIgnoreCase(questionTO.getUserAnswerForFill())) {
				questionTO.setHasUserAnsweredCorrectly(true);
			} else {
				// fall back to a numeric comparison, e.g. "3" against "3.0"
				try {
					// A missing or non-numeric answer throws inside this block. The exception is
					// swallowed and the answer counts as wrong.
					double userAns = Double.parseDouble(questionTO.getUserAnswerForFill().trim());
					double ans = Double.parseDouble(questionTO.getMatchStr().trim());
					if (userAns == ans) {
						questionTO.setHasUserAnsweredCorrectly(true);
					}
				} catch (RuntimeException e) {
				}
			}
		} else {
			ArrayList<String> userAnswers = questionTO.getUserAnswers();
			LoginLibUtils.log("getUserAnswers size", userAnswers.size() + "s");
			ArrayList<String> answers = questionTO.getAnswers();
			LoginLibUtils.log("answers size", answers.size() + "s");
			// Sorting both lists makes the check ignore order: a user answer of ["2","0"] and a
			// key of ["0","2"] both become ["0","2"] and match.
			Collections.sort(userAnswers);
			Collections.sort(answers);
			if (userAnswers.equals(answers)) {
				questionTO.setHasUserAnsweredCorrectly(true);
			}
		}
		String correctAnsString = "Correct Ans: ";
		if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
			correctAnsString = correctAnsString + questionTO.getMatchStr();
		} else {
			ArrayList<String> answers = questionTO.getAnswers();
			// option indices are shown as letters: 0 -> A, 1 -> B, ...
			for (int i = 0; i < answers.size(); i++) {
				// Each answer must be a numeric index string or parseInt throws. Answers ["0","2"]
				// give "Correct Ans: A,C," before the trailing comma is cut.
				correctAnsString = correctAnsString + (char) (Integer.parseInt(answers.get(i)) + 'A') + ",";
			}
			// With no answers there is no comma, so the prefix is left untrimmed.
			if (correctAnsString.contains(",")) {
				correctAnsString = correctAnsString.substring(0, correctAnsString.length() - 1);
			}
		}
		// The subclass hook runs before the incorrect card appears, so it can update lives or
		// score first.
		if (!questionTO.isHasUserAnsweredCorrectly()) {
			userAnsweredIncorrect();
			showViewForIncorrectAnswer(correctAnsString);
		} else {
			showViewForCorrectAnswer(correctAnsString);
		}
	}

	/**
	 * Called for each new question from setOptionsLayout. It resets both flags and the label and
	 * replaces the previous click listener.
	 */
	private void setCheckResultButton() {
		checkResultBtn = (TextView) findViewById(R.id.checkResultBtn);
		optionItemSelected = false;
		correctAnswerShown = false;

		checkResultBtn.setText("CHECK");
		checkResultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideBottomBar();
				if (optionItemSelected) {
					if (!correctAnswerShown) {

						showCorrectAnswer();
						correctAnswerShown = true;
						checkResultBtn.setText("CONTINUE");

					} else {
						// When the hook returns true, this click does nothing further here, so the
						// subclass decides what happens next.
						if (checkForLivesLeft()) {

						} else if (currentQuestion < questionCount) {

							currentQuestion++;
							// Past the last question: plays the completion sound, records an
							// analytics event, calls finishTest and hides the button so it cannot
							// be clicked again.
							if (currentQuestion >= questionCount) {
								SoundAssets.lessonComplete.play(1.0f);
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("VALUE", "PASSED");
								LoginLibUtils.trackFlurryEvent("TEST_SKILLS_COMPLETED", articleParams);

								finishTest();

								checkResultBtn.setVisibility(View.GONE);
							} else {
								// The snapshot is taken before the next question is rendered, so
								// the page-turn mask shows the old question.
								setAnimation();
								setOptionsLayout();
							}
						}
					}
					
				}
			}
		});
	}


	/**
	 * Setting a background resource can replace the view's padding with the drawable's padding, so
	 * the original padding is saved and restored.
	 */
	private void resetPadding(View theView,int res) {
		int bot  = theView.getPaddingBottom();
		int top  = theView.getPaddingTop();
		int rt   = theView.getPaddingRight();
		int lt   = theView.getPaddingLeft();
		theView.setBackgroundResource(res);
		theView.setPadding(lt, top, rt, bot);
	}

	/**
	 * Enables the button (green, white text) only when the current question's status is ATT.
	 * Otherwise it greys the button out and resets the label to CHECK.
	 */
	public void setCheckResultStatus() {
		boolean isset = questionList.get(currentQuestion).getStatus()==TestQuestionTO.QUESTION_STATUS.ATT?true:false;
		LoginLibUtils.log("isset",isset+"");
		if (isset) {
			optionItemSelected = true;
			resetPadding(checkResultBtn,R.drawable.starter_kit_check_result_background_green);
			checkResultBtn.setTextColor(Color.WHITE);
		} else {
			optionItemSelected = false;
			resetPadding(checkResultBtn,R.drawable.starter_kit_check_result_background);
			checkResultBtn.setTextColor(Color.rgb(168, 168, 168));
			checkResultBtn.setText("CHECK");
		}
	}

	/**
	 * Needs setCommonView to have run first, since it hides resultView to clear the previous
	 * question's feedback card.
	 */
	protected void setOptionsLayout() {
		if (questionList != null && questionList.size() > 0) {
			resultView.setVisibility(View.GONE);

			testStarterKitQuestionAdapter.instantiateItem(currentQuestion);
			setOptionClickListner();
			setCheckResultButton();
			setCheckResultStatus();
		}
	}
	
	private void setOptionClickListner() {
	}

	/**
	 * Turns the current segment green using the shape that matches its position. With a single
	 * question, index 0 takes the left-rounded branch. progressItemArray must have been built by
	 * setProgressLayout.
	 */
	private void setProgress(){
		if(currentQuestion == 0){
			progressItemArray[currentQuestion].setImageResource(R.drawable.left_round_corner_green);
		}else if(currentQuestion == questionCount-1){
			progressItemArray[currentQuestion].setImageResource(R.drawable.right_round_corner_green);
		}else if(currentQuestion < questionCount){
			progressItemArray[currentQuestion].setImageResource(R.drawable.no_round_corner_green);
		}
	}
	private ImageView [] progressItemArray;
	/**
	 * Builds one equal-weight segment per question with 2dp side margins, and gives the two ends
	 * rounded variants. With 5 questions, segment 0 is left-rounded, 1 to 3 are square and 4 is
	 * right-rounded. With one question, the right-rounded image overwrites the left.
	 */
	protected void setProgressLayout() {
		if (questionList != null && questionList.size() >= 1) {
			starterProgressLayout = (ViewGroup)findViewById(R.id.starterProgressLayout);
			setProgressLayoutParams();
			progressItemArray = new ImageView[questionCount];
			for (int i=0;i<questionCount;i++){
				ImageView child = new ImageView(this);
				child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1));
				float offsetTwodp = getResources().getDimension(R.dimen.two_dp);
				((LinearLayout.LayoutParams)child.getLayoutParams()).setMargins((int)offsetTwodp, 0, (int)offsetTwodp, 0);
				progressItemArray[i]=child;
				child.setImageResource(R.drawable.no_round_corner);
				starterProgressLayout.addView(child);
			}
			progressItemArray[0].setImageResource(R.drawable.left_round_corner);
			progressItemArray[questionCount-1].setImageResource(R.drawable.right_round_corner);
		}	
	}


	/**
	 * Called when a graded answer is wrong, before the incorrect card is shown.
	 */
	protected abstract void userAnsweredIncorrect();
	
	/**
	 * Checked on each CONTINUE click. Returning true stops this class from advancing.
	 */
	protected abstract boolean checkForLivesLeft();
	
	/**
	 * Called after starterProgressLayout is found and before the segments are added to it.
	 */
	protected abstract void setProgressLayoutParams();
	
	/**
	 * Called once the index moves past the last question.
	 */
	protected abstract void finishTest();

}
