/*
 * Lists the lessons of one book's content in a dialog, one row per lesson. Each row shows the
 * lesson title and either its last test score or, for flash-card lessons, a seen/total question
 * count. The constructor reads per-topic seen and total counts for the book's project once into
 * completions, and getView takes the counts from that map rather than the database. A tap either
 * launches the flash-card screens directly or fills in and starts the Intent given to the
 * constructor; in both cases the dialog is then dismissed.
 */
package com.zenrono.reader.gs.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter class to create view to display Topic name
 * 
 */
@SuppressLint("UseSparseArrays")
public class MultipleTestViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows built so far, keyed by position; getView always inflates a new row and only writes to
     * this map.
     */
    private HashMap<Integer, View> hashViews;
    private GSBookContent bookContent;
    private UserSelection selection;
    /**
     * Seen and total question counts per topic, keyed by the topic id as a string and filled once
     * by the constructor.
     */
    private HashMap<String, QuestionCompletion> completions = new HashMap<String, QuestionCompletion>();
    private StoreBook storeBook;
    private QuestionManager questionManager;
    /**
     * The Intent supplied by the caller. Each non-flash-card click adds extras and may set its
     * target class before starting it, so all rows share and change this one object.
     */
    private Intent intent;
    private Dialog dialog;
    /**
     * The label text, such as "4/10", last built for each flash-card topic id.
     */
    private HashMap<String, String> flashCardScoreTxt = new HashMap<String, String>();

    /**
     * Constructor to create the adapter
     * 
     */
    public MultipleTestViewAdapter(Context mContext, GSBookContent bookContent,
            UserSelection selection, StoreBook storeBook,
            ArrayList<StoreBook> storeBooks, Intent intent, Dialog dialog) {
        this.selection = selection;
        this.context = mContext;
        this.bookContent = bookContent;
        this.storeBook = storeBook;
        this.intent = intent;
        this.dialog = dialog;
        hashViews = new HashMap<Integer, View>();
        // The project id must be numeric, since parseInt throws otherwise. Both cursors are closed
        // in finally blocks even if reading a row throws.
        questionManager = new QuestionManager(context);
        questionManager.openQuestionDB();
        Cursor seenCursor = questionManager
                .getSeenQuestionsCountByProject(Integer.parseInt(storeBook
                        .getProjectID()));
        if (seenCursor != null) {
            try {
                // First pass: each row holds a topic id in column 0 and its seen count in column
                // 1.
                while (seenCursor.moveToNext()) {
                    QuestionCompletion completion = new QuestionCompletion();
                    completion.setTopicId(seenCursor.getInt(0));
                    completion.setSeenQuestionCount(seenCursor.getInt(1));
                    completions.put("" + completion.getTopicId(), completion);
                }
            } finally {
                seenCursor.close();
            }
        }
        Cursor cursor = questionManager
                .getQuestionsCountByProject(Integer.parseInt(storeBook
                        .getProjectID()));
        if (cursor != null) {
            try {
                // Second pass adds total counts and creates an entry for topics with no seen row.
                // For example, seen row (3, 4) and total rows (3, 10) and (5, 8) give "3" as 4/10
                // and "5" as 0/8.
                while (cursor.moveToNext()) {
                    int topicId = cursor.getInt(0);
                    QuestionCompletion completion = null;
                    if (completions.containsKey("" + topicId)) {
                        completion = completions.get("" + topicId);
                    } else {
                        completion = new QuestionCompletion();
                        completion.setTopicId(topicId);
                        completions.put("" + topicId, completion);
                    }
                    completion.setTotalQuestionCount(cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // One row per lesson, in lesson list order.
        return bookContent.getLessonList().size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Method to Set Score
     * 
     */
    private void setLastScoreTxt(View view, StoreBook storeBook, String lessonId) {
        // Only books with several tests show per-lesson scores, looked up by book id and lesson
        // id. A score above -10000.0 is shown truncated, so 7.5 out of 10.0 reads "7/10"; anything
        // lower hides the label.
        if (storeBook.isContainMultipleTest()) {
            TextView lastScoreTxt = (TextView) view
                    .findViewById(R.id.lastScoreTxt);
            TestScoreTO scoreTO = new TestScoreTO();
            scoreTO.setTopicId(lessonId);
            scoreTO.setBookId(storeBook.getBookID());
            TestScoreTO lastTestScore = LoginLibUtils.getLastTestScore(context,
                    scoreTO);
            if (lastTestScore.getUserScore() > -10000.0) {
                lastScoreTxt.setVisibility(View.VISIBLE);
                lastScoreTxt.setText((int) lastTestScore.getUserScore() + "/"
                        + (int) lastTestScore.getTotalScore());
            } else {
                lastScoreTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Method to set Flash Card Score
     * 
     */
    private void setFlashCardScoreTxt(View view, StoreBook storeBook,
            String topicId) {
        TextView lastScoreTxt = (TextView) view.findViewById(R.id.lastScoreTxt);
        int completedQuestionCount = 0;
        int totalQuestionCount = 0;
        // A topic missing from completions counts as 0/0 and hides the label; otherwise seen over
        // total is shown once at least one question has been seen.
        if (completions.containsKey("" + topicId)) {
            completedQuestionCount = completions.get("" + topicId)
                    .getSeenQuestionCount();
            totalQuestionCount = completions.get("" + topicId)
                    .getTotalQuestionCount();
        }
        flashCardScoreTxt.put(topicId, completedQuestionCount + "/"
                + totalQuestionCount);
        if (completedQuestionCount > 0) {
            lastScoreTxt.setVisibility(View.VISIBLE);
            lastScoreTxt.setText(completedQuestionCount + "/"
                    + totalQuestionCount);
        } else {
            lastScoreTxt.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no state carries over between rows.
        View view = View.inflate(context, R.layout.topic_row_layout, null);
        View chapterRowLayout = view.findViewById(R.id.chapterRowLayout);
        if (position % 2 == 1) {
            chapterRowLayout
                    .setBackgroundResource(R.drawable.odd_chapter_row_background);
        } else {
            chapterRowLayout
                    .setBackgroundResource(R.drawable.even_chapter_row_background);
        }
        TextView lessonNameTxt = (TextView) view
                .findViewById(R.id.chapterNameTxt);
        lessonNameTxt.setText(bookContent.getLessonList().get(position)
                .getLessonTitle());
        // The test score is set first and the flash-card count second, so for flash-card lessons
        // the count decides the label's visibility and text.
        setLastScoreTxt(view, storeBook, ""
                + bookContent.getLessonList().get(position).getLessonId());
        if (bookContent.getLessonList().get(position).getActionType() == OpenAction.OPEN_FLASH_CARD) {
            setFlashCardScoreTxt(view, storeBook, ""
                    + bookContent.getLessonList().get(position).getLessonId());
        }
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flash-card lessons read this lesson's seen count from the database at click time
                // rather than from completions, so the choice reflects questions seen since the
                // list was built.
                if (bookContent.getLessonList().get(position).getActionType() == OpenAction.OPEN_FLASH_CARD) {
                    QuestionManager questionManager = new QuestionManager(
                            context);
                    questionManager.openQuestionDB();
                    int completedQuestionCount = questionManager
                            .getSeenQuestionsCountByProject(
                                    Integer.parseInt(storeBook.getProjectID()),
                                    bookContent.getLessonList()
                                            .get(position).getLessonId());
                    questionManager.closeQuestionDB();
                    Intent flashintent = new Intent(context,
                            FlipCardActivity.class);
                    // A lesson with any seen question opens the result screen; any other opens the
                    // card screen.
                    if (completedQuestionCount > 0) {
                        flashintent = new Intent(context, ResultActivity.class);
                    }
                    flashintent.putExtra("try", "all");
                    flashintent.putExtra("projectId",
                            Integer.parseInt(storeBook.getProjectID()));
                    flashintent.putExtra("topicId", bookContent.getLessonList()
                            .get(position).getLessonId());
                    flashintent.putExtra("name", storeBook.getName());
                    flashintent.putExtra("selection", selection.getCode());
                    context.startActivity(flashintent);
                } else {
                    // The listener's constructor performs the whole launch; the object itself is
                    // not kept.
                    new LocalMapViewItemOnClickListener(bookContent, position);
                }
                dialog.dismiss();
            }
        });

        hashViews.put(position, view);
        return view;
    }

    /**
     * Class to handle the listener
     * 
     */
    private class LocalMapViewItemOnClickListener {
        /**
         * Stores the clicked position as loadTopic. Test lessons, and lessons with no action while
         * in test mode, let startTest choose the screen. The intent is started whenever book
         * content is present, so other lessons open with the class the Intent already carries.
         */
        public LocalMapViewItemOnClickListener(GSBookContent bookContent,
                int clickedItem) {

            intent.putExtra("loadTopic", clickedItem);
            if (bookContent != null) {
                if (bookContent.getLessonList().get(clickedItem).getActionType() == OpenAction.OPEN_TEST) {
                    startTest(clickedItem);
                } else if (bookContent.getLessonList().get(clickedItem)
                        .getActionType() == OpenAction.OPEN_NONE) {
                    if (selection == UserSelection.TEST) {
                        startTest(clickedItem);
                    }
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Must run before the intent is started, since it sets the target class. It clears the static
     * test object on TestStarterKitActivity and adds user and project ids. A lesson with read
     * status 1, or with an earlier score above -10000.0, goes to the result screen; any other goes
     * to the instructions screen.
     */
    private void startTest(int position) {
        TestScoreTO scoreTO = new TestScoreTO();
        scoreTO.setBookId(storeBook.getBookID());
        scoreTO.setTopicId(bookContent.getLessonList().get(position)
                .getLessonId() + "");
        TestStarterKitActivity.testTO = null;
        intent.putExtra("userId", storeBook.getUserID());
        intent.putExtra("projectId", storeBook.getProjectID());
        if (bookContent.getLessonList().get(position).getReadStatus() == 1
                || LoginLibUtils.getLastTestScore(context, scoreTO)
                        .getUserScore() > -10000.0) {
            intent.setClass(context, TestResultActivity.class);
        } else {
            intent.setClass(context, TestInstructionActivity.class);
        }
    }

    /**
     * Class for Questions completion
     * 
     */
    private class QuestionCompletion {
        /**
         * Counts for one topic; a count no cursor row supplies stays 0.
         */
        private int topicId;
        private int seenQuestionCount;
        private int totalQuestionCount;

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public int getTotalQuestionCount() {
            return totalQuestionCount;
        }

        public void setTotalQuestionCount(int totalQuestionCount) {
            this.totalQuestionCount = totalQuestionCount;
        }

        public int getSeenQuestionCount() {
            return seenQuestionCount;
        }

        public void setSeenQuestionCount(int seenQuestionCount) {
            this.seenQuestionCount = seenQuestionCount;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public boolean equals(Object object) {
            // Two entries are equal when their topic ids match; the counts are ignored.
            QuestionCompletion other = (QuestionCompletion) object;
            return other.getTopicId() == topicId;
        }
    }
}
