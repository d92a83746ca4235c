/*
 * Shows the chapters of a book list that belong to one user selection as rows, each with an index,
 * a name, a lock icon and one of: a download icon, a spinning progress icon, a five-bar progress
 * strip or a score label. The constructor filters the incoming books once into storeBookList.
 * getView builds each row only once and caches it in hashViews by position; on later calls it only
 * refreshes the row's download, progress and score state. Taps and long presses go to an inner
 * MapViewItemOnClickListener subclass, whose download callbacks reach back into the cached rows to
 * start or stop the progress icon.
 */
package com.zenrono.reader.gs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter to display Chapter Screen
 *
 */
@SuppressLint("UseSparseArrays")
public class ChapterListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Whether the chapter at each filtered position is open to the user; written only when a row
     * is first built, then read on every refresh of that row.
     */
    private boolean[] chapterShown;

    /**
     * Rows built so far, keyed by position; getView returns these instead of convertView, and the
     * listener callbacks use them to update a row in place.
     */
    private HashMap<Integer, View> hashViews;
    /**
     * Every book passed in, before filtering by selection.
     */
    private ArrayList<StoreBook> actualStoreBooks = new ArrayList<StoreBook>();
    /**
     * Books whose selections include the current one, in their original order; adapter positions
     * index this list.
     */
    private ArrayList<StoreBook> storeBookList;
    private LocalMapViewItemOnClickListener localMapViewItemOnClickListener;
    private UserSelection selection;
    /**
     * Saved progress per chapter id; may be null, in which case downloaded chapters show an empty
     * progress strip.
     */
    private ArrayList<GSChapterProgress> gsChapterProgress;

    /**
     * Constructor to construct this Adapter
     *
     */
    public ChapterListAdapter(Context mContext,
            ArrayList<StoreBook> mStoreBookList,
            ArrayList<StoreBook> ownedBooks,
            ArrayList<GSChapterProgress> gsChapterProgress, UserSelection selection) {
        // The source list and selection must be set before filtering, and chapterShown is sized
        // from the filtered list, so these steps cannot be reordered.
        this.actualStoreBooks = mStoreBookList;
        this.selection = selection;
        storeBookList = new ArrayList<StoreBook>();
        setActualStoreBooksList();
        this.context = mContext;
        chapterShown = new boolean[storeBookList.size()];
        setLocalMapViewItemOnClickListener(new LocalMapViewItemOnClickListener(
                ownedBooks));
        this.gsChapterProgress = gsChapterProgress;
        hashViews = new HashMap<Integer, View>();
    }

    /**
     * Copies into storeBookList each book whose selections contain the current selection; an empty
     * source list gives no rows, and a book listed twice appears twice.
     */
    private void setActualStoreBooksList() {
        for (StoreBook storeBook : actualStoreBooks) {
            if (storeBook.getSelections().contains(selection)) {
                LoginLibUtils.log("bookName", storeBook.getName());
                storeBookList.add(storeBook);
            }
        }
    }

    /**
     * Method to get Chapter progress
     *
     */
    private int getProgress(String chapterId, StoreBook storeBook) {
        int progress = 0;
        // The first saved entry whose chapter id matches, ignoring case, decides the progress.
        for (GSChapterProgress chapterProgress : gsChapterProgress) {
            if (chapterProgress.getChapterId().equalsIgnoreCase(chapterId)) {
                progress = chapterProgress.getProgress();
                return progress;
            }
        }
        // Without a saved entry, a chapter whose test action opens flash cards falls back to its
        // last flash-card score; the chapter id must then be numeric, since parseInt throws
        // otherwise. Any other chapter gets 0.
        if (storeBook.getTestAction() == OpenAction.OPEN_FLASH_CARD) {
            progress = FlashLibUtils.getLastScore(context,
                    Integer.parseInt(chapterId));
        }
        return progress;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return storeBookList.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // No item objects are exposed; rows are read from storeBookList directly.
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
     * Colours one bar per full 20 points of progress and greys the rest, so 65 gives 65 / 20 = 3
     * coloured bars and 2 grey ones; 100 or more colours all five. Returns the strip so callers
     * can hide it when a score label replaces it.
     */
    private View setProgressView(View view, int progress) {
        View progressBarActualLayout = view
                .findViewById(R.id.progressBarActualLayout);
        progressBarActualLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < 5; i++) {
            // Bars are looked up by the resource names bar1 to bar5, so the row layout must define
            // views with those names.
            int barId = context.getResources().getIdentifier(
                    "id/bar" + (i + 1), null, context.getPackageName());
            View bar = view.findViewById(barId);
            if (i < progress / 20) {
                bar.setBackgroundColor(context.getResources().getColor(
                        R.color.appColor));
            } else {
                bar.setBackgroundColor(Color.rgb(230, 230, 230));
            }
        }
        return progressBarActualLayout;
    }

    /**
     * Animation for progress
     *
     */
    private void startAnimation(View view) {
        // Shows the progress icon and starts its animation; stopAnimation only hides the icon
        // again.
        View downloadIconProgressIcon = view
                .findViewById(R.id.downloadIconProgressIcon);
        downloadIconProgressIcon.setVisibility(View.VISIBLE);
        CommonUtils.setProgressAnimation(downloadIconProgressIcon);
    }

    /**
     * Hides the progress animation icon
     *
     */
    private void stopAnimation(View view) {
        view.findViewById(R.id.downloadIconProgressIcon).setVisibility(
                View.INVISIBLE);
    }

    /**
     * Method to show the last test score
     *
     */
    private void setLastScoreTxt(View view, StoreBook storeBook,
            View progressBarActualLayout) {
        // Looks up the last test score for the whole book, using topic id "0".
        TextView lastScoreTxt = (TextView) view.findViewById(R.id.lastScoreTxt);
        TestScoreTO scoreTO = new TestScoreTO();
        scoreTO.setBookId(storeBook.getBookID());
        scoreTO.setTopicId("0");
        TestScoreTO lastTestScore = LoginLibUtils.getLastTestScore(context,
                scoreTO);
        LoginLibUtils.log("score", lastTestScore.getUserScore() + "s");
        // A score above -10000.0 is shown as whole numbers, so 7.5 out of 10.0 becomes "7/10", and
        // it hides the progress strip if one was laid out in this pass. Any lower score hides the
        // label.
        if (lastTestScore.getUserScore() > -10000.0) {
            lastScoreTxt.setVisibility(View.VISIBLE);
            lastScoreTxt.setText((int) lastTestScore.getUserScore() + "/"
                    + (int) lastTestScore.getTotalScore());
            if (progressBarActualLayout != null) {
                progressBarActualLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            lastScoreTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to set Flash Card Score
     *
     */
    private void setFlashCardScoreTxt(View view, StoreBook storeBook,
            View progressBarActualLayout) {
        TextView lastScoreTxt = (TextView) view.findViewById(R.id.lastScoreTxt);
        // The question database is opened and closed on each call, so every refresh of a
        // flash-card row runs these two count queries for the book's project.
        QuestionManager questionManager = new QuestionManager(context);
        questionManager.openQuestionDB();
        int completedQuestionCount = questionManager.getSeenQuestionsCountByProject(
                Integer.parseInt(storeBook.getProjectID()), 0);
        int totalQuestionCount = questionManager.getQuestionsCountByProject(
                Integer.parseInt(storeBook.getProjectID()), 0);
        questionManager.closeQuestionDB();
        // With no seen questions the label keeps whatever visibility and text it already had.
        if (completedQuestionCount > 0) {
            lastScoreTxt.setVisibility(View.VISIBLE);
            lastScoreTxt.setText(completedQuestionCount + "/"
                    + totalQuestionCount);
            if (progressBarActualLayout != null) {
                progressBarActualLayout.setVisibility(View.INVISIBLE);
            }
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
        // Row parts that never change are set up only when the position has no cached view;
        // convertView is not used.
        final StoreBook storeBook = storeBookList.get(position);
        View view = null;
        if (hashViews.containsKey(position)) {
            view = hashViews.get(position);
        } else {
            view = View.inflate(context, R.layout.chapter_row_layout, null);
            TextView chapterNameTxt = (TextView) view
                    .findViewById(R.id.chapterNameTxt);
            TextView chapterIndexTxt = (TextView) view
                    .findViewById(R.id.chapterIndexTxt);
            // The index is shown 1-based, so position 0 shows "1.".
            chapterIndexTxt.setText((position + 1) + ".");

            View chapterRowLayout = view.findViewById(R.id.chapterRowLayout);
            // Odd and even positions get different backgrounds so that rows alternate.
            if (position % 2 == 1) {
                chapterRowLayout
                        .setBackgroundResource(R.drawable.odd_chapter_row_background);
            } else {
                chapterRowLayout
                        .setBackgroundResource(R.drawable.even_chapter_row_background);
            }

            String name = storeBook.getName().trim();
            // The name is trimmed and rendered as HTML, so markup in a book name appears as
            // formatting.
            chapterNameTxt.setText(Html.fromHtml(name));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // The click is logged as an analytics event, then the shared listener opens or
                    // downloads the chapter at this position within the filtered list.
                    LoginLibUtils.trackEvent(context, "MapCategory Activity",
                            "Chapter Clicked", "", 1L);
                    getLocalMapViewItemOnClickListener().onItemClick(
                            context,
                            position,
                            true,
                            storeBookList,
                            true,
                            selection,
                            false,
                            0,
                            false);
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    getLocalMapViewItemOnClickListener().onLongClick(
                            position,
                            "Download Chapter",
                            storeBookList,
                            context,
                            selection,
                            "Facing problem while opening the chapter? Please download again.");
                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver the normal click when the finger is lifted.
                    return false;
                }
            });
            View lockedStatusImg = view.findViewById(R.id.lockIcon);
            // A book marked to show is open for every selection. Otherwise the flag for the
            // current selection decides, and a selection with no matching branch leaves the entry
            // false, so the row stays locked.
            if (!storeBook.isShow()) {
                if (selection == UserSelection.STUDY) {
                    chapterShown[position] = storeBook.isShowStudy();
                } else if (selection == UserSelection.REVISE) {
                    chapterShown[position] = storeBook.isShowRevise();
                } else if (selection == UserSelection.TEST) {
                    chapterShown[position] = storeBook.isShowTest();
                }
            } else {
                chapterShown[position] = true;
            }

            if (chapterShown[position]) {
                lockedStatusImg.setVisibility(View.INVISIBLE);
            } else {
                lockedStatusImg.setVisibility(View.VISIBLE);
            }
        }
        // Everything from here runs on each call, so a change in download state shows up whenever
        // the list redraws.
        View downloadView = view.findViewById(R.id.downloadIcon);
        DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(storeBook,
                context, selection);
        View progressBarActualLayout = null;
        // Locked chapters never offer a download. For open ones: a finished download shows the
        // progress strip, a running one shows the spinning icon, and any other status shows the
        // download icon.
        if (chapterShown[position]) {
            if (status == DOWNLOAD_STATUS.SUCCESSFUL) {
                if (gsChapterProgress != null) {
                    int progress = getProgress(storeBook.getProjectID(),
                            storeBook);
                    progressBarActualLayout = setProgressView(view, progress);
                } else {
                    progressBarActualLayout = setProgressView(view, 0);
                }
                downloadView.setVisibility(View.INVISIBLE);
            } else if (status == DOWNLOAD_STATUS.RUNNING) {
                downloadView.setVisibility(View.INVISIBLE);
                startAnimation(view);
            } else {
                downloadView.setVisibility(View.VISIBLE);
            }
        } else {
            downloadView.setVisibility(View.INVISIBLE);

        }

        // Test scores are shown only in test mode and only where no download icon is offered; a
        // shown score hides the progress strip laid out above.
        if (downloadView.getVisibility() != View.VISIBLE
                && selection == UserSelection.TEST) {
            setLastScoreTxt(view, storeBook, progressBarActualLayout);
        }
        // The action the current selection uses for this book decides whether flash-card counts
        // are shown. This runs after the test score, so it replaces that text whenever any
        // question has been seen.
        if (selection == UserSelection.STUDY
                && storeBook.getStudyAction() == OpenAction.OPEN_FLASH_CARD) {
            setFlashCardScoreTxt(view, storeBook, progressBarActualLayout);
        } else if (selection == UserSelection.TEST
                && storeBook.getTestAction() == OpenAction.OPEN_FLASH_CARD) {
            setFlashCardScoreTxt(view, storeBook, progressBarActualLayout);
        } else if (selection == UserSelection.REVISE
                && storeBook.getReviseAction() == OpenAction.OPEN_FLASH_CARD) {
            setFlashCardScoreTxt(view, storeBook, progressBarActualLayout);
        }
        // Assessment projects never show the download icon; this check runs last so it overrides
        // the branches above.
        if (storeBook.isProjectAssessmentProject()) {
            downloadView.setVisibility(View.INVISIBLE);
        }
        // Caching the row here lets the listener callbacks find it by position later.
        hashViews.put(position, view);
        return view;
    }

    public LocalMapViewItemOnClickListener getLocalMapViewItemOnClickListener() {
        return localMapViewItemOnClickListener;
    }

    /**
     * Method to prompt to download
     *
     */
    public void showDownloadAllPrompt() {
        // Offers to download every chapter in the filtered list, not the unfiltered one.
        localMapViewItemOnClickListener.showDownloadAllPrompt(
                "Download All Chapters", context, storeBookList, false, true);
    }

    public void setLocalMapViewItemOnClickListener(
            LocalMapViewItemOnClickListener localMapViewItemOnClickListener) {
        this.localMapViewItemOnClickListener = localMapViewItemOnClickListener;
    }

    /**
     * Class to handle the listener for open or download the Chapter
     *
     */
    private class LocalMapViewItemOnClickListener extends
            MapViewItemOnClickListener {

        public LocalMapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
            super(ownedBooks);
        }

        /**
         * On download start, the row's download icon, progress strip and score label give way to
         * the spinning icon. GONE removes the download icon from the layout; getView later sets it
         * back to VISIBLE or INVISIBLE.
         */
        @Override
        public void updateDownloadStartUI(int position,
                ArrayList<StoreBook> storeBooks) {
            // Only a position whose row has been built has a cached view to update.
            if (hashViews != null && hashViews.containsKey(position)) {
                startAnimation(hashViews.get(position));
                hashViews.get(position).findViewById(R.id.downloadIcon)
                        .setVisibility(View.GONE);
                TextView lastScoreTxt = (TextView) hashViews.get(position)
                        .findViewById(R.id.lastScoreTxt);
                View progressLayout = hashViews.get(position).findViewById(
                        R.id.progressBarActualLayout);
                progressLayout.setVisibility(View.INVISIBLE);
                lastScoreTxt.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Loading start and download completion both only hide the spinning icon; the row's
         * progress strip or download icon is set again the next time getView runs for it.
         */
        @Override
        public void updateLoadingStartUI(int position,
                ArrayList<StoreBook> storeBooks) {
            if (hashViews != null && hashViews.containsKey(position)) {
                stopAnimation(hashViews.get(position));
            }
        }

        @Override
        public void updateDownloadCompleteUI(int position,
                ArrayList<StoreBook> storeBooks) {
            if (hashViews != null && hashViews.containsKey(position)) {
                stopAnimation(hashViews.get(position));
            }

        }

		@Override
		public void setDownloadTxtVisibilty(boolean isVisible, int position) {
		}

    }
}
