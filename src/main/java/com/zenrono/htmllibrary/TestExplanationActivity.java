/*
 * Shows the questions of a finished test one per page, each with its explanation, plus a bar of
 * correct, unattempted and wrong counts and a drawer grid of question cells coloured by result.
 * The test comes from the static TestStarterKitActivity.testTO, and the correct and wrong counts
 * come from intent extras. onCreate builds the pager and the count bar. onCreateOptionsMenu then
 * builds the custom action bar, the drawer grid and the arrows, and only after that calls
 * onQuestionChanged, which needs those views. Swipes, arrow taps and grid taps all move the
 * ViewPager, and its onPageSelected callback is what updates currentQuestionIndex and the header.
 */
package com.zenrono.htmllibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.adapter.TestQuestionExplanationAdapter;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_STATUS;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_TYPE;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;
import com.zenrono.loginlibrary.util.ReportTask.REPORT_TYPE;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TestExplanationActivity extends SherlockActivity {
    private View wrongBackView;
    private View unattemptedBackView;
    private View attemptedLayout;
    private View correctBackView;
    private ArrayList<TestQuestionTO> questionList;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout testStatusDrawerLayout;
    ArrayList<View> optionViewArray = new ArrayList<View>();
    ArrayList<View> optionWebViewArray = new ArrayList<View>();
    private ViewPager questionViewPager;
    /**
     * The correct and wrong counts come from intent extras. The unattempted count is whatever is
     * left of the question list after those two.
     */
    public int correctQuestionCount = 0;
    public int unattemptedQuestionCount = 0;
    public int wrongQuestionCount = 0;
    private RelativeLayout actionBarLayout;
    private TextView currentQuestionStatusTxt;
    /**
     * Pixel width of one question in the count bar. It is the bar width divided by the question
     * count, so a bar segment is this times a count.
     */
    private int singleItemWidth;
    private TextView correctQuestionsCountTxt;
    private TextView unattemptedQuestionsCountTxt;
    private TextView wrongQuestionsCountTxt;
    private boolean isDailyTest;
    public View addToRevisionBtn;
    private TextView addToRevisionBtnSubTxt;
    private boolean showImagesFromServer;
    private View nextQuestion;
    private View prevQuestion;
    private TestTO testTO;
    private int[] color;
    /**
     * Holds one cell per question at the same index as questionList, filled by setQuestionsLayout.
     */
    public TextView[] questionIndexTextViews;
    private String displayTotalCount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_test_explanation_layout);
        try{
            // Without extras getExtras() returns null, so the catch leaves showImagesFromServer at
            // its default of false.
            showImagesFromServer = getIntent().getExtras().getBoolean("showImagesFromServer");
        }catch(RuntimeException e){

        }
        testTO = TestStarterKitActivity.testTO;
        // The indices are used by onQuestionChanged: 0 colours a correct answer, 1 a wrong one,
        // and 2 (dark grey) an unattempted question.
        color = new int[]{getResources().getColor(R.color.correctColor), getResources().getColor(R.color.wrongColor), Color.rgb(51, 51, 51)};

        correctQuestionCount = getIntent().getExtras().getInt("correctQuestionCount");
        wrongQuestionCount = getIntent().getExtras().getInt("wrongQuestionCount");


        if (testTO != null && testTO.getQuestionList() != null) {
            // Worked example: 20 questions, 12 correct and 5 wrong give 3 unattempted.
            unattemptedQuestionCount = testTO.getQuestionList().size() - correctQuestionCount - wrongQuestionCount;
            questionList = testTO.getQuestionList();

            if (questionList == null) {
                finish();
            } else {
                LoginLibUtils.setScales(this);
                setPager();
                setStatusOfQuestionCountViews();
            }
        } else {
            finish();
        }
    }


    private void setPager() {
        questionViewPager = (ViewPager) findViewById(R.id.questionViewPager);
        // The adapter gets this activity, the pager, the list, the book id and the image-source
        // flag, and builds one explanation page per question.
        TestQuestionExplanationAdapter adapter = new TestQuestionExplanationAdapter(this, questionViewPager, questionList, testTO.getBookId(), showImagesFromServer);
        questionViewPager.setAdapter(adapter);

        // Only onPageSelected does anything here. It runs for every page change, whether from a
        // swipe or from openQuestion, so the header always follows the visible page.
        questionViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                onQuestionChanged(position);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private void setStatusOfQuestionCountViews() {
        attemptedLayout = findViewById(R.id.attemptedStatusLayout);
        View unattemptedStatusLayout = findViewById(R.id.unattemptedStatusLayout);
        View forReviewStatusLayout = findViewById(R.id.forReviewStatusLayout);
        TestViewUtils.getQuestionCountStausButton(attemptedLayout, this);
        TestViewUtils.getQuestionCountStausButton(unattemptedStatusLayout, this);
        TestViewUtils.getQuestionCountStausButton(forReviewStatusLayout, this);
        // The attempted status layout's width is taken as the full bar width that is shared among
        // all questions.
        ViewGroup.LayoutParams params = attemptedLayout.getLayoutParams();
        // An empty list closes the screen here, which also keeps the division below from dividing
        // by zero.
        if (questionList.size() == 0) {
            finish();
        } else {
            // This is integer division, so a remainder is dropped. For example, 300 px over 7
            // questions gives 42 px each, and 6 px stay unfilled.
            singleItemWidth = params.width / questionList.size();

            correctQuestionsCountTxt = (TextView) findViewById(R.id.attemptedQuestionsCountTxt);
            unattemptedQuestionsCountTxt = (TextView) findViewById(R.id.unattemptedQuestionsCountTxt);
            wrongQuestionsCountTxt = (TextView) findViewById(R.id.forReviewQuestionsCountTxt);

            correctBackView = findViewById(R.id.attemptedBackView);
            unattemptedBackView = findViewById(R.id.unattemptedBackView);
            wrongBackView = findViewById(R.id.forReviewBackView);
            resetStatusOfQuestionCount();
        }


    }

    /**
     * Writes the three counts and sizes each coloured back view to singleItemWidth times its
     * count. With 10 questions on a 300 px bar (30 each), 6 correct, 1 unattempted and 3 wrong
     * give widths of 180, 30 and 90. The views with for-review ids carry the wrong count.
     */
    public void resetStatusOfQuestionCount() {

        correctQuestionsCountTxt.setText("" + correctQuestionCount);
        unattemptedQuestionsCountTxt.setText("" + unattemptedQuestionCount);
        wrongQuestionsCountTxt.setText("" + wrongQuestionCount);

        int attemptedWidth = singleItemWidth * correctQuestionCount;
        int unattemptedWidth = singleItemWidth * unattemptedQuestionCount;
        int reviewWidth = singleItemWidth * wrongQuestionCount;

        ViewGroup.LayoutParams params = correctBackView.getLayoutParams();
        params.width = attemptedWidth;
        correctBackView.setLayoutParams(params);


        ViewGroup.LayoutParams unattemptedBackViewparams = unattemptedBackView.getLayoutParams();
        unattemptedBackViewparams.width = unattemptedWidth;
        unattemptedBackView.setLayoutParams(unattemptedBackViewparams);


        ViewGroup.LayoutParams forReviewBackViewparams = wrongBackView.getLayoutParams();
        forReviewBackViewparams.width = reviewWidth;
        wrongBackView.setLayoutParams(forReviewBackViewparams);


    }

    /**
     * Called from onCreateOptionsMenu. The drawer panel is made the screen width less 60 scaled
     * units, so 1080 px with scaleX 1.5 gives 990 px. After that it builds the question grid and
     * the navigation buttons, which onQuestionChanged relies on.
     */
    private void setDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        testStatusDrawerLayout = (RelativeLayout) findViewById(R.id.testStatusDrawerLayout);
        ViewGroup.LayoutParams layoutParams = testStatusDrawerLayout.getLayoutParams();
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - 60 * LoginLibConstants.scaleX);
        testStatusDrawerLayout.setLayoutParams(layoutParams);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        setQuestionsLayout();
        setNavigationBtn();

    }

    private void showDrawerAdapter() {
        // mDrawerLayout stays null until setDrawer has run, so a tap before then does nothing.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(testStatusDrawerLayout)) {
                mDrawerLayout.closeDrawer(testStatusDrawerLayout);
            } else {
                mDrawerLayout.openDrawer(testStatusDrawerLayout);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Most of the screen's wiring happens here rather than in onCreate. onQuestionChanged reads
     * currentQuestionStatusTxt, the arrows and the answer label, and these are only assigned
     * during this call, so it must run before any page change is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBarLayout = (RelativeLayout) RelativeLayout.inflate(this,
                R.layout.test_solutions_custom_action_bar, null);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setDisplayHomeAsUpEnabled(false);
        setDrawer();
        View checkTestStatusView = actionBarLayout.findViewById(R.id.checkTestStatusView);
        currentQuestionStatusTxt = (TextView) actionBarLayout.findViewById(R.id.currentQuestionStatusTxt);
        int totalQuestionCount = questionList.size();
        // The total is zero-padded to two digits: 7 becomes "07", 25 stays "25", and 100 stays
        // "100".
        displayTotalCount = totalQuestionCount + "";
        if (totalQuestionCount < 10) {
            displayTotalCount = "0" + displayTotalCount;
        }
        currentQuestionStatusTxt.setText("01" + "/" + displayTotalCount);
        checkTestStatusView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDrawerAdapter();
            }
        });
        // Sets up the arrows, the header and the answer label for the first page, since no
        // onPageSelected fires for the initial page.
        onQuestionChanged(0);
        return super.onCreateOptionsMenu(menu);
    }


    @SuppressWarnings("deprecation")
    private void setQuestionsLayout() {
        // Puts the questions into rows of five cells. Each cell is coloured by result and opens
        // its question when tapped.
        questionIndexTextViews = new TextView[questionList.size()];
        LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.solutionLayout);
        int widthOfSingleTextView;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        if (widthPixels > 600) {
            widthPixels = 600;
        }
        widthOfSingleTextView = widthPixels / 5;

        LoginLibUtils.log("txt width", widthOfSingleTextView + "s");
        // Sets the text size from the screen width in inches divided by 28, clamped to 0.08–0.11
        // and then scaled by 1.2. For example, 1080 px at an xdpi of 420 is 2.571 in, divided by
        // 28 is 0.0918, and times 1.2 is about 0.110 in.
        float cellTextSize = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().xdpi / 28;
        if (cellTextSize > 0.11f) {
            cellTextSize = 0.11f;
        } else if (cellTextSize < 0.08f) {
            cellTextSize = 0.08f;
        }
        cellTextSize *= 1.2f;
        TextView textView = null;
        int size;
        // The grid only needs ceil(n/5) rows, and this array length (n or n+1) is always at least
        // that for any n of 1 or more.
        if (questionList.size() % 5 == 0) {
            size = questionList.size();
        } else {
            size = questionList.size() + 1;
        }
        LinearLayout[] layouts = new LinearLayout[size];
        int currentLayout = -1;
        for (int i = 0; i < questionList.size(); i++) {
            // each row layout holds five question cells
            if (i % 5 == 0) {
                currentLayout++;
                layouts[currentLayout] = (LinearLayout) View.inflate(this, R.layout.question_single_row, null);
                solutionLayout.addView(layouts[currentLayout]);
            }
            // Each row layout has cells with ids question1 to question5, looked up by name. For
            // example, i = 7 picks question3 in the second row. Only the cells that get a question
            // are made visible here.
            int id = getResources().getIdentifier(
                    "id/question" + ((i % 5) + 1), null,
                    getPackageName());
            textView = (TextView) layouts[currentLayout].findViewById(id);
            questionIndexTextViews[i] = textView;
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.rgb(50, 50, 50));
            // Attempted questions are coloured correct or wrong by the stored flag. Every other
            // status uses the unattempted colour.
            if (questionList.get(i).getStatus() == QUESTION_STATUS.ATT) {
                if (questionList.get(i).isHasUserAnsweredCorrectly()) {
                    textView.setBackgroundColor(getResources().getColor(R.color.correctColor));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.wrongColor));
                }
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.unattemptedColor));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, cellTextSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText("Q" + (i + 1));

            // A final copy of the loop index, so each listener opens its own question.
            final int questionIndex = i;
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closes the drawer and jumps straight to the page without smooth scrolling.
                    // The page change then reaches onQuestionChanged through the pager listener.
                    mDrawerLayout.closeDrawer(testStatusDrawerLayout);
                    openQuestion(questionIndex, false);
                }
            });


        }
    }

    /**
     * Opens the report popup. The report itself identifies the question by currentQuestionIndex at
     * the moment Yes is tapped.
     */
    private void showReportErrorPopup(TestQuestionTO question) {
        ErrorPopup errorPopup = new ErrorPopup(this, question);
        errorPopup.show();
    }

    @SuppressLint("NewApi")
    private class ErrorPopup extends GeneralPopup {
        private RadioGroup radioGroup;

        public ErrorPopup(Context context, TestQuestionTO question) {
            super(context);
            setPopupWidthAndHeight(700, 800);
        }

        @Override
        protected ViewGroup createView() {
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.test_report_error, null);
            radioGroup = (RadioGroup) viewGroup.findViewById(R.id.radioGroup);
            setButtonView(viewGroup);
            return viewGroup;
        }

        private void setButtonView(View view) {
            View noBtn = view.findViewById(R.id.noBtn);
            View yesBtn = view.findViewById(R.id.yesBtn);


            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    // RadioGroup returns -1 when nothing is checked, so the user is asked to pick
                    // a reason and the popup stays open.
                    if (checkedRadioButtonId == -1) {
                        LoginLibUtils.showToastInCenter(context, "Please select one reason.");
                    } else {
                        String message = "";
                        // The two radio buttons map to fixed reason texts. Any other checked id
                        // leaves the reason empty.
                        if (checkedRadioButtonId == R.id.radioBtn1) {
                            message = "Incorrect Question";
                        } else if (checkedRadioButtonId == R.id.radioBtn2) {
                            message = "Incorrect Answer";
                        }
                        EditText optionalMsgEdt = (EditText) ErrorPopup.this.findViewById(R.id.optionalMsgEdt);
                        // The typed text is appended after the reason, for example "Incorrect
                        // Answer, User Message: typo in B".
                        if (optionalMsgEdt.getText() != null && optionalMsgEdt.getText().toString() != null && optionalMsgEdt.getText().toString().length() > 0) {
                            String text = optionalMsgEdt.getText().toString();
                            message += (", User Message: " + text);
                        }
                        // The question number sent is the zero-based page index, so the third
                        // question is reported as "2".
                        String questionId = "" + currentQuestionIndex;
                        String topicId = testTO.getTopicId();
                        // fall back to the test id when no topic id is set
                        if (topicId == null || topicId.length() == 0) {
                            topicId = testTO.getTestId();
                            LoginLibUtils.log("topicId report", topicId + "s");
                        }

                        String bookId = testTO.getBookId();
                        HashMap<String, String> map = new HashMap<String, String>();
                        LoginLibUtils.log("questionId", questionId + "s");
                        map.put("mcqNum", questionId);
                        map.put("mcqMsg", message);
                        map.put("mcqTopicId", topicId);
                        map.put("mcqBookId", bookId);


                        // From Honeycomb on, execute() runs tasks one after another on a shared
                        // serial executor. The thread pool executor lets the report start without
                        // waiting behind other AsyncTasks.
                        ReportTask reportTask = new ReportTask(REPORT_TYPE.MCQ, map, context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            reportTask.execute();
                        }
                        // The popup closes as soon as the task is started, without waiting for the
                        // report to finish.
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * The zero-based index of the page being shown. Only onQuestionChanged changes it, and the
     * arrows and the report read it.
     */
    private int currentQuestionIndex = 0;

    private void setNavigationBtn() {
        prevQuestion = findViewById(R.id.prevQuestion);
        // Starts hidden because the first page shown is question 0.
        prevQuestion.setVisibility(View.INVISIBLE);
        TestViewUtils.setArrowSize(prevQuestion, this);
        nextQuestion = findViewById(R.id.nextQuestion);
        TestViewUtils.setArrowSize(nextQuestion, this);
        // The view held in addToRevisionBtn is used as a TextView that shows the user's answer in
        // onQuestionChanged. Tapping its enclosing layout opens the report popup for the current
        // question.
        addToRevisionBtn = findViewById(R.id.addToRevisionBtnMainTxt);

        View addToRevisionBtnLayout = findViewById(R.id.addToRevisionBtnLayout);

        addToRevisionBtnLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TestQuestionTO questionTO = questionList.get(currentQuestionIndex);
                showReportErrorPopup(questionTO);
            }
        });
        addToRevisionBtnSubTxt = (TextView) findViewById(R.id.addToRevisionBtnSubTxt);

        TestViewUtils.setAddToRevisionNewSize((TextView) addToRevisionBtn, addToRevisionBtnLayout, addToRevisionBtnSubTxt, this);

        prevQuestion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrows step one page. openQuestion ignores an index outside the list, so
                // pressing past either end does nothing.
                openQuestion(currentQuestionIndex - 1, true);
            }
        });
        nextQuestion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openQuestion(currentQuestionIndex + 1, true);
            }
        });

    }

    @Override
    protected void onPause() {

        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Brings the header and arrows into line with the new page. An index outside the list leaves
     * currentQuestionIndex unchanged. The previous arrow is hidden on the first page and the next
     * arrow on the last, so a one-question test hides both.
     */
    private void onQuestionChanged(int index) {
        if (index >= 0 && index < questionList.size()) {
            currentQuestionIndex = index;
        }
        if (currentQuestionIndex == 0) {
            prevQuestion.setVisibility(View.INVISIBLE);
        } else if (currentQuestionIndex == questionList.size() - 1) {
            prevQuestion.setVisibility(View.VISIBLE);
        } else {
            prevQuestion.setVisibility(View.VISIBLE);
        }

        if (currentQuestionIndex == questionList.size() - 1) {
            nextQuestion.setVisibility(View.INVISIBLE);
        } else {
            nextQuestion.setVisibility(View.VISIBLE);
        }
        // The current number is padded like the total, so the fifth of 12 reads "05/12".
        if (currentQuestionIndex + 1 < 10) {
            currentQuestionStatusTxt.setText("0" + (currentQuestionIndex + 1) + "/" + displayTotalCount);
        } else {
            currentQuestionStatusTxt.setText((currentQuestionIndex + 1) + "/" + displayTotalCount);
        }
        String ansTxt = "";
        if (questionList.get(index).getStatus() == QUESTION_STATUS.ATT) {
            if (questionList.get(currentQuestionIndex).getType() == QUESTION_TYPE.FILL){
                ansTxt = questionList.get(currentQuestionIndex).getUserAnswerForFill();
            }else{
                // option indices are shown as letters A, B, C, ...
                for (int i = 0; i < questionList.get(currentQuestionIndex).getUserAnswers().size(); i++) {
                    // Stored answers are option indices as strings; adding them to 'A' maps 0 to 'A', 2 to
                    // 'C'. Each is preceded by a comma, so answers "0" and "2" build ",A,C".
                    ansTxt += "," + ((char) (Integer.parseInt(questionList.get(currentQuestionIndex).getUserAnswers().get(i)) + 'A'));
                }
                // Drops the leading comma, turning ",A,C" into "A,C".
                ansTxt = ansTxt.substring(1);
            }

            ((TextView) addToRevisionBtn).setText("YOUR ANS: " + ansTxt);
            // A correct answer shows the label and "(CORRECT)" in colour 0, and a wrong answer
            // shows them with "(INCORRECT)" in colour 1.
            if(questionList.get(currentQuestionIndex).isHasUserAnsweredCorrectly()){
                ((TextView) addToRevisionBtn).setTextColor(color[0]);
                addToRevisionBtnSubTxt.setTextColor(color[0]);
                addToRevisionBtnSubTxt.setText("(CORRECT)");
            }else{
                ((TextView) addToRevisionBtn).setTextColor(color[1]);
                addToRevisionBtnSubTxt.setTextColor(color[1]);
                addToRevisionBtnSubTxt.setText("(INCORRECT)");
            }
        } else {
            ((TextView) addToRevisionBtn).setTextColor(color[2]);
            // An unattempted question shows "UNATTEMPTED" in dark grey with an empty sub-label.
            addToRevisionBtnSubTxt.setTextColor(color[2]);
            ((TextView) addToRevisionBtn).setText("UNATTEMPTED");
            addToRevisionBtnSubTxt.setText("");
        }


    }


    /**
     * Only moves the pager. currentQuestionIndex and the header change later, through
     * onPageSelected. Indices outside 0 to size-1 are ignored.
     */
    private void openQuestion(int index, boolean smoothScroll) {


        if (index >= 0 && index < questionList.size()) {
            questionViewPager.setCurrentItem(index, smoothScroll);
        }
    }


    public void onStart() {

        super.onStart();
        // Starts tracking for this screen, paired with the stop in onStop.
        LoginLibUtils.startEasyTracker(this);
    }

    public void onStop() {
        super.onStop();
        LoginLibUtils.stopEasyTracker(this);
    }





    /**
     * Builds the image path as the book's unzipped chapter root plus "/images/" plus the image
     * name, then opens ImageActivity with that path, the bare image name and the test name.
     * Nothing is started when the data or its image name is null.
     */
    public void imageInteractiveObjectClicked(ImageData imageData) {
        Intent intent = new Intent(this, ImageActivity.class);
        LoginLibUtils.log("image name", "sasa");
        if (imageData != null && imageData.getImage() != null) {
            String path;
            String downloadedFilePath = FileUtils.getRootPathOfChapter(this, testTO.getBookId());
            downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
            path = downloadedFilePath + "/images/" + imageData.getImage();
            LoginLibUtils.log("image name", imageData.getImage());
            String name = testTO.getTestName();
            intent.putExtra("path", path);
            intent.putExtra("newPath", imageData.getImage());
            intent.putExtra("name", name);
            startActivity(intent);

        }
    }

    /**
     * Opens the local video gallery with the given video list and the test's book, user and
     * project ids.
     */
    public void videoGalleryInteractiveObjectClicked(ArrayList<VideoData> videoDatas) {
        Intent intent = new Intent(this, LocalVideoGalleryActivity.class);
        intent.putExtra("videoDatas", videoDatas);
        intent.putExtra("bookId", testTO.getBookId());
        intent.putExtra("userId", testTO.getUserId());
        intent.putExtra("projectId", testTO.getProjectId());
        startActivity(intent);
    }


}
