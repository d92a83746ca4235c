package com.zenrono.android.starterkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.sound.SoundAssets;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is the Endless mode for the students.
 * It extends the StarterKitParentActivity
 * Endless mode is a mode where students get heart as life.They get three lives. 
 * Students loose a heart on wrong answer. Mode end once they loose all hearts.
 * They will get a score out of the question answered.
 *
 */
public class StarterKitActivity extends StarterKitParentActivity {

    /**
     * This variable stores number of life left.
     */
    private int livesLeft = 3;
    
    /**
     * This variable stores total number of life available.
     */
    private int totalLives = 3;
    
    /**
     * This ImageView array stores image which displays number of life left.
     */
    private ImageView[] heartViews;//heartViews array
    
    /**
     * This overriden method is called when activity is first launched in
     * order to initialize activity related stuff
     * 
     * @param savedInstanceState - Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();        
        groupId = "" + LoginLibUtils.getGroupId(this);
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String pushNotificationJson = bundle.getString("pushNotificationJson");
            // If the intent has no extras, bundle is null. The getString call then throws, the
            // catch below swallows it, and the stored groupId is used.
            if (pushNotificationJson != null && pushNotificationJson.length() > 0){
                // A push payload replaces groupId and may also set testId. This must run before
                // setHeartLayout and the lives check below, because both read testId.
                groupId = parseJson(pushNotificationJson);
                // If groupId is not numeric, parseInt throws a NumberFormatException. It is caught
                // below, and the parsed groupId is kept without being saved.
                LoginLibUtils.setGroupId(Integer.parseInt(groupId), this);
            }
        } catch (RuntimeException re){
            //catching this exception so that app won't break in case any of the objects are null
        }//catch
        
        
        setHeartLayout();
        
        if (testId != 0) {
            //set the total lives to 100 for teacher
            totalLives = 100;
            livesLeft = 100;
            LoginLibUtils.trackPageView(this, "Teacher Take Quiz Played", true);
        }//if
        
        loadStarterKit();
        
        // The counter for this group is raised once per launch, after any push-supplied groupId
        // has been applied.
        StarterKitUtils.updateCounter(this, groupId, 1);
    }//onCreate()

    /**
     * This method is used to set the quit button and bring the heart layout to front
     */
    protected void setView() {
        
        super.setCommonView();
        
        View heartLayout = findViewById(R.id.heartLayout);
        View quitText  = findViewById(R.id.quitText);
        quitText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showQuitPrompt(StarterKitActivity.this);
            }
        });
        
        heartLayout.bringToFront();
    }

    /**
     * This method is used to parse push notification json as parameter and override testId and groupId if push
     * notification contains a new testId and groupId.
     * @param pushNotificationJson -  A JSON String containing details like testId and groupId.
     * @return - groupId String
     */
    private String parseJson(String pushNotificationJson) {
        String parsedGroupId;
        try {
            JSONObject jsonObject = new JSONObject(pushNotificationJson);
            // testId is written straight to the inherited field, which is how a push payload
            // switches the mode to the 100-life layout.
            if (jsonObject.has("testId")) {
                testId = jsonObject.getInt("testId");
                LoginLibUtils.log("my group id", groupId + "g");
            }
            if (jsonObject.has("groupId")) {
                parsedGroupId = jsonObject.getString("groupId");
                LoginLibUtils.log("my group id", parsedGroupId + "g");
                return parsedGroupId;
            }
        } catch (JSONException e) {
            LoginLibUtils.logException(e);
        }
        // If the JSON has no groupId or does not parse, this falls back to the stored group id, so
        // the caller always gets a string back.
        parsedGroupId = "" + LoginLibUtils.getGroupId(this);
        return parsedGroupId;
    }//parseJson()

    /**
     * This method is used to initialize ImageView to heart image and set image to appropriate id
     */
    private void setHeartLayout() {
        // The array is sized from livesLeft before the testId check raises it to 100. Reversing
        // that order would make 100 findViewById lookups for heart ids.
        heartViews = new ImageView[livesLeft];
        int id;
        for (int i = 0; i < livesLeft; i++) {//loop for given number of lifes
            // Ids are looked up by name, so the layout must declare heartImg1 up to heartImgN for
            // each life counted here.
            id = getResources().getIdentifier("id/heartImg" + (i + 1), null, getPackageName());
            heartViews[i] = (ImageView) findViewById(id);
            if (testId != 0) {
                heartViews[i].setVisibility(View.GONE);
            }//if
        }//for i

        if (testId != 0) {
            // The hearts are hidden for a non-zero testId and the array is dropped, so
            // setHeartStatus returns early.
            heartViews = null;
            for (int i = 0; i < livesLeft; i++) {//loop for given number of lifes
                // The matching grey heart views are hidden as well, so no heart image shows for a
                // non-zero testId.
                id = getResources().getIdentifier("id/heartImgGrey" + (i + 1), null, getPackageName());
                View view =  findViewById(id);
                view.setVisibility(View.GONE);
            }//for i
        }//if
    }//setHeartLayout()

    /**
     * This method is used to set imageview of heart to transparent
     */
    private void setHeartStatus() {
        // A null heartViews means testId was non-zero when the layout was built, so there are no
        // hearts to animate.
        if (heartViews == null){
            return;
        }
        // After a decrement livesLeft is the index of the heart just lost. With 3 lives the first
        // wrong answer gives livesLeft 2, so heartViews[2] is animated. Negative values are
        // skipped because heartViews has no such index.
        if ((livesLeft < totalLives) && (livesLeft >= 0)) {
            setHeartAnimation(heartViews[livesLeft]);
        }//if
    }//setHeartStatus()

    /**
     * @param view - ImageView
     * This method is used to animate image and change its color
     */
    private void setHeartAnimation(final ImageView view) {
        //animation
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The heart drops 70 pixels past its own on-screen y position, so it leaves the screen
        // whatever its starting row.
        TranslateAnimation dropHeartTranslate = new TranslateAnimation(0.0f, 0.0f, 0.0f, location[1] + 70);
        
        final AlphaAnimation fadeHeartAnimation = new AlphaAnimation(1.0f, 0.1f);
        AnimationSet animationSet=new  AnimationSet(true);
        animationSet.setDuration(1000);
        animationSet.setInterpolator(this, android.R.anim.accelerate_interpolator);
        animationSet.addAnimation(dropHeartTranslate);
        animationSet.addAnimation(fadeHeartAnimation);
        // The animation does not keep its end state. The view snaps back, and the end listener
        // swaps it to the grey heart image.
        animationSet.setFillAfter(false);
        view.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {

            }

            @Override
            public void onAnimationEnd(final Animation arg0) {
                // The grey image is set only once the drop finishes, so the red heart stays
                // visible while it falls.
                view.setImageResource(R.drawable.starter_kit_heart_icon_grey);
            }
        });
    }//setHeartAnimation()

    /** 
    *
    * This overriden method is used to go to result activity once starter kit ends
    */
    @Override
    protected void finishTest() {
        Intent resultIntent = new Intent(this, ResultActivity.class);
        // The cast to a raw ArrayList lets putExtra take the list as Serializable. The list
        // elements must be serializable too.
        resultIntent.putExtra("questionList", (ArrayList) questionList);
        startActivity(resultIntent);
        finish();
    }//finishTest()

    /** 
     * This overriden method is used to reduce the lives left and set heart status
     */
    @Override
    protected void userAnsweredIncorrect() {
        livesLeft = livesLeft - 1;
        setHeartStatus();
    }//userAnsweredIncorrect()

    /** 
    *
     * This overriden method is used to call showQuitPrompt() in case the phone 
     * has a backbutton and user wants to go home immidiately
    */
    @Override
    public void onBackPressed() {
        showQuitPrompt(this);
    }//onBackPressed()

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        
        LoginLibUtils.startEasyTracker(this);
    }//onStart()

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        
        LoginLibUtils.stopEasyTracker(this);
    }//onStop()

    @Override
    protected void setProgressLayoutParams() {
        // Wider screens (over 3 inches) with fewer than 20 questions
        // place the progress bar on the quit row, between quitText and heartLayout. In all other
        // cases it sits below quitText.
        if (widthInch > 3 && questionCount < 20) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) 
                    starterProgressLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = (int) getResources().
                            getDimension(R.dimen.ten_dp);
            layoutParams.rightMargin = (int) getResources().
                    getDimension(R.dimen.ten_dp);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.quitText);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.heartLayout);
            starterProgressLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    starterProgressLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.quitText);
            starterProgressLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected boolean checkForLivesLeft() {
        // Lives start at 3 and drop by one per wrong answer, so this ends the test on the third
        // wrong answer, when the last heart is lost and livesLeft reaches 0. With 100 lives it
        // takes 100 wrong answers.
        if (livesLeft <= 0) {
            SoundAssets.lessonFailed.play(1.0f);
            //FLURRY: Endless: autofail
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("VALUE", "FAILED");
            LoginLibUtils.trackFlurryEvent("TEST_SKILLS_COMPLETED", articleParams);
            //AutoFail here as user has no lives left
            finishTest();//call method to take user to result activity
            return true;
        }
        return false;
    }
}//class
