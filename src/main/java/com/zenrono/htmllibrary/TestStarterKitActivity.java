/*
 * Runs a test session on top of TestStarterKitParentActivity and adds a life system. Lives are
 * shown as hearts, and the hearts are hidden and disabled when testId is non-zero. The parent
 * reports each wrong answer through userAnsweredIncorrect, which takes a life and animates one
 * heart grey. checkForLivesLeft ends the test once no lives are left. finishTest works out the
 * time taken into the shared testTO and opens TestResultActivity with the book, lesson and
 * handler. Back presses and the quit text both go through the quit prompt instead of leaving
 * directly.
 */
package com.zenrono.htmllibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.sound.SoundAssets;
import com.bribelia.android.exceltutorial.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class TestStarterKitActivity extends TestStarterKitParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView must run first so the heart, grey heart and quit views exist before
		// setHeartLayout looks them up.
		setView();
		setHeartLayout();
		setProgressLayout();
		setOptionsLayout();
	}

	protected void setView() {
		super.setCommonView();
		
		findViewById(R.id.loadingQuestionProgressBar).setVisibility(View.GONE);
		
		View heartLayout = findViewById(R.id.heartLayout);
		View quitText = findViewById(R.id.quitText);
		quitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showQuitPrompt(TestStarterKitActivity.this);
				
			}
		});
	
		// Draws the heart layout above its siblings, so the progress layout placed beside or below
		// it cannot cover it.
		heartLayout.bringToFront();
	}
	
	private String parseJson(String pushNotificationJson) {
		// Sets testId when the JSON has "testId", even if "groupId" is missing. It returns the
		// JSON's groupId when present. Otherwise, or when the JSON does not parse, it returns the
		// stored group id as a string; for {"testId":5} testId becomes 5 and the stored group id
		// is returned.
		String groupIdValue="";
		try {
			JSONObject jsonObject = new JSONObject(pushNotificationJson);
			if(jsonObject.has("testId")){
				testId = jsonObject.getInt("testId");
				LoginLibUtils.log("my group id", groupId+"g");
			}
			if (jsonObject.has("groupId")) {
				groupIdValue = jsonObject.getString("groupId");
				LoginLibUtils.log("my group id", groupIdValue+"g");
				return groupIdValue;
			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
		groupIdValue = LoginLibUtils.getGroupId(this)+"";
		return groupIdValue;
	}
	
	private void setHeartLayout() {
		// Views are found by name, heartImg1 to heartImgN, with N read from livesLeft, so this
		// must run before any life is lost (3 in onCreate).
		heartViews = new ImageView[livesLeft];
		for (int h = 0 ; h<livesLeft; h++) {
			int id =getResources().getIdentifier("id/heartImg"+(h+1), null, getPackageName());
			heartViews[h] = (ImageView)findViewById(id);
			if (testId != 0)
				heartViews[h].setVisibility(View.GONE);
		}
		if (testId != 0){
			// A null array turns setHeartStatus into a no-op, so lives are still counted but no
			// heart animates.
			heartViews = null;
			for (int h = 0 ; h<livesLeft; h++) {
				int id =getResources().getIdentifier("id/heartImgGrey"+(h+1), null, getPackageName());
				View iv = findViewById(id);
				iv.setVisibility(View.GONE);
			}
		}
	}
	
	private void setHeartStatus(){
		if (heartViews != null)
			if (livesLeft < totalLives ){
				if ( livesLeft < 0) return;
				setHeartAnimation(heartViews[livesLeft]);
			}
	}
	
	private void setHeartAnimation( final ImageView imageView){
		// lost heart drops down and fades out, then turns grey
	    int[] loc = new int[2];
	    imageView.getLocationOnScreen(loc);
		// Moves the heart down by its own screen y plus 70 px; fillAfter is false, so the view
		// snaps back and only the grey image set at the end remains.
		Animation transAnimation = new TranslateAnimation(0,0,0,loc[1]+70); //animate on y axis
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(1000);
		animationSet.setInterpolator(this, android.R.anim.accelerate_interpolator);
		animationSet.addAnimation(transAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(false);
		imageView.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation a) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation a) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation a) {
				imageView.setImageResource(R.drawable.starter_kit_heart_icon_grey); 
			}
		});
	}

	@Override
	protected void finishTest() {
		Intent intent=new Intent(this,TestResultActivity.class);
		// Time taken is total minutes minus the time left: leftTime minutes less the milliseconds
		// since lastTime; with totalTime 10, leftTime 4 and 20 s elapsed that is 600000 - (240000 -
		// 20000) = 380000 ms.
		timePassedBeforePaused = System.currentTimeMillis() - lastTime ;
		long timeTaken = testTO.getTotalTime() * 60 * 1000 
				- ( leftTime * 60 * 1000 
				- timePassedBeforePaused ) ;
		testTO.setTimeTaken(timeTaken);
		intent.putExtra("commonHandler", commonHandler);
		intent.putExtra("current_open_book_book_id", bookId);
		intent.putExtra("bookContent", bookContent);
		intent.putExtra("loadTopic",topicIndex);
		intent.putExtra("testFinished",testFinished);
		intent.putExtra("userId", testTO.getUserId());
		intent.putExtra("projectId", testTO.getProjectId());
		startActivity(intent);
		finish();
		return;
	}

	@Override
	protected void userAnsweredIncorrect() {
		// Decrements before animating, so setHeartStatus uses the new count as the heart index.
		livesLeft--;
		setHeartStatus();	
	}


	@Override
	public void onBackPressed() {

		showQuitPrompt(this);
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
	protected void setProgressLayoutParams() {
		// On screens wider than 3 inches with fewer than 20 questions, the progress layout sits on
		// the quit text's row between it and the hearts with 10 dp margins; otherwise it goes
		// below the quit text.
		if(widthInch>3 && questionCount<20){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starterProgressLayout
					.getLayoutParams();
			layoutParams.topMargin = 0;
			layoutParams.leftMargin = (int) getResources().getDimension(
					R.dimen.ten_dp);
			layoutParams.rightMargin = (int) getResources().getDimension(
					R.dimen.ten_dp);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.quitText);
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.heartLayout);
			starterProgressLayout.setLayoutParams(layoutParams);
		}
		else{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starterProgressLayout
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.quitText);
			starterProgressLayout.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected boolean checkForLivesLeft() {
		// With 3 lives the test fails on the third wrong answer (3, 2, 1, 0), when the last heart
		// is lost; it plays the fail sound, logs a FAILED analytics event and ends through finishTest.
		if(livesLeft <= 0) {
			SoundAssets.lessonFailed.play(1);
			Map<String, String> articleParams = new HashMap<String, String>();
		    articleParams.put("VALUE", "FAILED");
		    LoginLibUtils.trackFlurryEvent("TEST_SKILLS_COMPLETED", articleParams);
			finishTest();
			return true;
		}
		else
			return false;
	}

	public void imageInteractiveObjectClicked(ImageData interactiveImageObject) {
		Intent intent = new Intent(TestStarterKitActivity.this,ImageActivity.class);
		// Nothing opens when the object or its image name is null; the path is the unzipped
		// chapter root plus "/images/" and the image name, and the lesson title is used as the
		// display name.
		if (interactiveImageObject != null && interactiveImageObject.getImage() != null){
			String downloadedFilePath = FileUtils.getRootPathOfChapter(this,testTO.getBookId());
			downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
			String path = downloadedFilePath+"/images/"+interactiveImageObject.getImage();
			LoginLibUtils.log("image name", interactiveImageObject.getImage());

			String name = ((GSLesson) bookContent.getLessonList().get(topicIndex)).getLessonTitle();
			intent.putExtra("path", path);
			intent.putExtra("newPath", interactiveImageObject.getImage());
			intent.putExtra("name", name);

			startActivity(intent);
		}

	}

	/**
	 * Null when testId is non-zero; otherwise holds one view per starting life.
	 */
	private ImageView[] heartViews;
	private long timePassedBeforePaused;


	private Timer timer;
	/**
	 * Starts equal to totalLives and reaches zero on the answer that fails the test.
	 */
	private int livesLeft = 3;
	private int totalLives = 3;
	private long lastTime = System.currentTimeMillis();
	public TextView[] questionIndexTextViews;
	private boolean testFinished=true;
	
}
