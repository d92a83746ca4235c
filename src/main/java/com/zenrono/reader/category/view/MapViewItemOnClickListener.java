/*
 * Routes taps and long presses on chapter entries of a StoreBook list to opening, prompting or
 * downloading. A chapter counts as shown when its book-wide flag is set or when the flag for the
 * current study, revise or test selection is set; only shown chapters are downloaded or opened.
 * Downloads run in CustomDownloaderTask, whose success callback either retries, updates ownedBooks
 * or advances a download-all chain through onItemClick at the next position. Subclasses draw
 * progress through the four abstract UI hooks, which are called at loading start, download start
 * and download completion.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.customs.BookDownloaderTask;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class MapViewItemOnClickListener {

    /**
     * List of the user's books; may be null. On each successful download the book is moved to its
     * end.
     */
    ArrayList<StoreBook> ownedBooks;

    public MapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
        this.ownedBooks = ownedBooks;
    }

    /**
     * Handles a tap on storeBooks[position]; position must be a valid index. With isDownloadAll
     * set, it walks the list forward and calls itself for position + 1 until a chapter needs a
     * download, is running, is hidden or the end is reached.
     */
    public void onItemClick(Context context, int position, boolean isShowDownloadPrompt, ArrayList<StoreBook> storeBooks,
                            boolean isRetry, LoginLibUtils.UserSelection selection, boolean isFromNotification, int tabIndex, boolean isDownloadAll) {

        boolean chapterShown = false;
        StoreBook storeBook = storeBooks.get(position);

        // isShow wins over the per-mode flags; for a selection other than STUDY, REVISE or TEST,
        // chapterShown stays false.
        if (!storeBook.isShow()) {
            if (selection == LoginLibUtils.UserSelection.STUDY) {
                chapterShown = storeBook.isShowStudy();
            } else if (selection == LoginLibUtils.UserSelection.REVISE) {
                LoginLibUtils.log("chapterShown", chapterShown + "s");
                chapterShown = storeBook.isShowRevise();
            } else if (selection == LoginLibUtils.UserSelection.TEST) {
                chapterShown = storeBook.isShowTest();
            }
        } else {
            chapterShown = true;
        }

        LoginLibUtils.log("chapterShown outside", chapterShown + "s");

        if (!chapterShown) {
            // With chapterShown false, showgsDownloadPrompt starts no download, so a download-all
            // chain stops at a hidden chapter.
            showgsDownloadPrompt(storeBooks, position, "Book Not Downloaded", isShowDownloadPrompt, context, isRetry, selection, isDownloadAll, chapterShown);
        } else {
    		/* Check if the book is being downloaded or not downloaded, 
    		 * if yes then take action accordingly 
    		 */
            DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(storeBooks.get(position), context, selection);
            LoginLibUtils.log("status", status + "sa");
            // A missing chapter is downloaded when online; offline, the network prompt appears
            // only if prompts are allowed, otherwise nothing happens and any chain stops here.
            if (status == DOWNLOAD_STATUS.NOT_DOWNLOADED) {
                if (LoginLibUtils.isConnected(context)) {
                    showgsDownloadPrompt(storeBooks, position, "Chapter Not Downloaded", isShowDownloadPrompt, context, isRetry, selection, isDownloadAll, chapterShown);
                } else {
                    if (isShowDownloadPrompt) {
                        showErrorPrompt(context);
                    }
                }
            } else if (status == DOWNLOAD_STATUS.RUNNING) {
                Toast.makeText(context, "Please wait, the chapter is being downloaded.", Toast.LENGTH_SHORT).show();
            } else {

                // Reached only for chapters already on the device, so the newer-version check runs
                // only after the base download exists.
                DOWNLOAD_STATUS newVersionStatus = DownloadUtils.checkNewVersionNeedToBeDownloaded(storeBooks.get(position), context, selection);

                LoginLibUtils.log("newVersionStatus", newVersionStatus + "sa");

                // Example: an update is available and the device is online, so the update prompt
                // (or a direct download) takes over and the method returns. Offline, control falls
                // through and the installed version opens.
                if (newVersionStatus == DOWNLOAD_STATUS.NOT_DOWNLOADED) {
                    if (LoginLibUtils.isConnected(context)) {
                        showDownloadUpdatePrompt(position, storeBooks.get(position), "New version of the chapter is available", isShowDownloadPrompt, storeBooks, context, isRetry, selection);
                        return;
                    }
                } else if (newVersionStatus == DOWNLOAD_STATUS.RUNNING) {
                    // In download-all mode the toast is suppressed, but the return still ends the
                    // chain at this chapter.
                    if (!isDownloadAll) {
                        Toast.makeText(context, "Please wait, the chapter is being downloaded.", Toast.LENGTH_SHORT).show();
                    }
                    return;//Not starting any other download....
                }
                // Runs for every chapter that reaches this point, including each chapter skipped
                // over by a download-all chain.
                updateLoadingStartUI(position, storeBooks);
                if (!isDownloadAll) {
                    storeBook = storeBooks.get(position);
                    int bookPoints = storeBook.getPoints();
                    // Example: book costs 50 points and the user has 60, so the download text is
                    // hidden; with exactly 50 it stays, since the test is strictly greater.
                    if (bookPoints > 0) {
                        int userPoints = LoginLibUtils.getEarnedPoints(context);
                        if (userPoints > bookPoints) {
                            setDownloadTxtVisibilty(false, position);
                        }
                    }
                    BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(context);
                    bookRenderingActivity.loadBook(storeBooks, position, context, isRetry, false, selection, isFromNotification, tabIndex);
                } else {
                    // Example with three downloaded chapters: positions 0, 1 and 2 are visited by
                    // recursion, and at 2 the test 3 < 3 fails, ending the chain. Recursion depth
                    // grows with the list size.
                    if (position + 1 < storeBooks.size()) {
                        LoginLibUtils.log("Starting download", "on itme click");
                        onItemClick(context, position + 1, isShowDownloadPrompt, storeBooks,
                                isRetry, selection, false, 0, isDownloadAll);
                    }
                }

            }
        }
    }

    /**
     * Long press offers a re-download of a shown chapter. The dialog's Yes forces a fresh download
     * with retry on and prompts off.
     */
    public void onLongClick(int position, String title, ArrayList<StoreBook> storeBooks, Context context, UserSelection selection, String message) {

        StoreBook storeBook;
        boolean chapterShown = false;
        storeBook = storeBooks.get(position);

        if (!storeBook.isShow()) {
            if (selection == LoginLibUtils.UserSelection.STUDY) {
                chapterShown = storeBook.isShowStudy();
            } else if (selection == LoginLibUtils.UserSelection.REVISE) {
                chapterShown = storeBook.isShowRevise();
            } else if (selection == LoginLibUtils.UserSelection.TEST) {
                chapterShown = storeBook.isShowTest();
            }
        } else {
            chapterShown = true;
        }

        // chapterShown is false here, so no download starts for a hidden chapter.
        if (!chapterShown) {
            showgsDownloadPrompt(storeBooks, position, "Book Not Downloaded", true, context, true, selection, false, chapterShown);
        } else {

            DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(storeBooks.get(position), context, selection);
            // Any status except RUNNING, including already downloaded, leads to the re-download
            // prompt when online.
            if (status != DOWNLOAD_STATUS.RUNNING) {
                if (LoginLibUtils.isConnected(context)) {
                    showReDownloadPrompt(position, title, storeBooks, context, selection, message, chapterShown);
                } else {
                    showErrorPrompt(context);
                }
            } else if (status == DOWNLOAD_STATUS.RUNNING) {
                Toast.makeText(context, "Please wait, the book is being downloaded.", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Yes passes chapterShown through; it is true on every path that reaches this dialog, so
     * onPromptYesClicked always starts the task.
     */
    private void showReDownloadPrompt(final int position, final String title, final ArrayList<StoreBook> storeBooks, final Context context, final UserSelection selection, final String message, final boolean chapterShown) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPromptYesClicked(storeBooks, position, "", false, context, true, selection, false, chapterShown);
                    }
                });

        alertDialog.show();
    }

    /**
     * Despite showing no dialog, for a shown chapter this starts the download at once, provided
     * the chapter is not an assessment project (isProjectAssessmentProject) and storage is
     * present. Assessment projects get no action and no message.
     */
    private void showgsDownloadPrompt(final ArrayList<StoreBook> storeBooks, final int position, final String title, boolean isShowDownloadPrompt, final Context context, boolean isRetry, final UserSelection selection, final boolean isDownloadAll, boolean chapterShown) {
        if (chapterShown) {
            if (!storeBooks.get(position).isProjectAssessmentProject()) {
                if (LoginLibUtils.isSDPresent(context)) {
                    onPromptYesClicked(storeBooks, position, "", isShowDownloadPrompt, context, isRetry, selection, isDownloadAll, chapterShown);
                } else {
                    LoginLibUtils.showToastInCenter(context, "SD Card not mounted.");
                }
            }
        } else {
            String username = LoginLibUtils.getGroupId(context) + "" + "";
        }
    }

    /**
     * Offline notice; the positive button opens the system wireless settings through the
     * WIRELESS_SETTINGS intent action.
     */
    private void showErrorPrompt(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle("Book not downloaded!");
        alertDialog.setMessage("Please connect network to download book. ");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go to Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                    }
                });


        alertDialog.show();
    }

    /**
     * Only starts a download when chapterShown is true; newVersion is always false here.
     */
    private void onPromptYesClicked(ArrayList<StoreBook> storeBooks, int position, String title, boolean isShowDownloadPrompt, Context context, boolean isRetry, UserSelection selection, boolean isDownloadAll, boolean chapterShown) {
        if (chapterShown) {
            // From API 11, AsyncTask.execute() runs tasks one after another on a shared serial
            // executor, so the thread pool is chosen to let this download run alongside other
            // tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CustomDownloaderTask(context, storeBooks.get(position), position, false, isShowDownloadPrompt, storeBooks, isRetry, null, selection, isDownloadAll).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CustomDownloaderTask(context, storeBooks.get(position), position, false, isShowDownloadPrompt, storeBooks, isRetry, null, selection, isDownloadAll).execute();
            }
        }

    }

    /**
     * Offers a newer chapter version. With prompts on, No opens the version already on the device
     * and Yes downloads the new version. With prompts off, a task starts right away with
     * newVersion false and download-all off.
     */
    @SuppressLint("NewApi")
    private void showDownloadUpdatePrompt(final int position, final StoreBook storeBook, final String title, final boolean isShowDownloadPrompt, final ArrayList<StoreBook> storeBooks, final Context context, final boolean isRetry, final UserSelection selection) {
        if (isShowDownloadPrompt) {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            alertDialog.setTitle(title);
            alertDialog.setMessage("Do you want to download the chapter?");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(context);
                            bookRenderingActivity.loadBook(storeBooks, position, context, isRetry, false, selection, false, 0);
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startDownloaderTask(context, storeBooks, position, true, isShowDownloadPrompt, isRetry, selection);
                        }
                    });

            alertDialog.show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CustomDownloaderTask(context, storeBooks.get(position), position, false, isShowDownloadPrompt, storeBooks, isRetry, null, selection, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CustomDownloaderTask(context, storeBooks.get(position), position, false, isShowDownloadPrompt, storeBooks, isRetry, null, selection, false).execute();
            }
        }
    }

    /**
     * Public entry for a single download; download-all is always off, so a success here never
     * advances to the next chapter.
     */
    public void startDownloaderTask(Context context, ArrayList<StoreBook> storeBooks, int position, boolean newVersion, boolean isShowDownloadPrompt, boolean isRetry, UserSelection selection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CustomDownloaderTask(context, storeBooks.get(position), position, newVersion, isShowDownloadPrompt, storeBooks, isRetry, null, selection, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CustomDownloaderTask(context, storeBooks.get(position), position, newVersion, isShowDownloadPrompt, storeBooks, isRetry, null, selection, false).execute();
        }
    }

    /**
     * Yes hands off to AutoUpdateTask, whose constructor starts the download-all chain at position
     * 0.
     */
    public void showDownloadAllPrompt(String title, final Context context, final ArrayList<StoreBook> storeBooks, final boolean isShowDownloadPrompt, final boolean isRetry) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage("Do you want to download all chapters of the book?");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        new AutoUpdateTask(storeBooks, context, isShowDownloadPrompt, isRetry);
                    }

                });

        alertDialog.show();

    }

    /**
     * Called from the CustomDownloaderTask constructor, before the task executes.
     */
    public abstract void updateDownloadStartUI(final int position, final ArrayList<StoreBook> storeBooks);

    /**
     * Called after a verified successful download in download-all mode, just before moving to the
     * next chapter.
     */
    public abstract void updateDownloadCompleteUI(final int position, final ArrayList<StoreBook> storeBooks);

    /**
     * Called from onItemClick just before a downloaded chapter is opened or skipped in a
     * download-all chain.
     */
    public abstract void updateLoadingStartUI(final int position, final ArrayList<StoreBook> storeBooks);

    /**
     * Called with false when the user's points exceed the chapter's point cost.
     */
    public abstract void setDownloadTxtVisibilty(boolean visibilty, int position);

    /**
     * Download task that adds storage checks, tracking and result handling on top of
     * BookDownloaderTask. Its constructor fires the download-start UI hook, so creating an
     * instance updates the UI even before execute is called.
     */
    private class CustomDownloaderTask extends BookDownloaderTask {

        /**
         * Set on the background thread in doInBackground.
         */
        private boolean isSDCardMounted;
        private int position;
        private boolean showPrompt;
        private ArrayList<StoreBook> storeBooks;
        boolean isRetry;
        private LoginLibUtils.UserSelection selection;

        public CustomDownloaderTask(final Context context, StoreBook storeBook, final int position, boolean newVersion, boolean showPrompt, ArrayList<StoreBook> storeBooks,
                                    final boolean isRetry, List<StoreBook> ownedBooks, LoginLibUtils.UserSelection
                                            selection, boolean isDownloadAll) {
            super(context, storeBook, newVersion, selection, isDownloadAll);
            this.selection = selection;
            this.position = position;
            this.showPrompt = showPrompt;
            this.storeBooks = storeBooks;
            this.isRetry = isRetry;
            // Fills the inherited downloadStoreBooks with the same list used for positions.
            this.downloadStoreBooks = storeBooks;
            updateDownloadStartUI(position, storeBooks);
            Map<String, String> trackMap = new HashMap<String, String>();
            trackMap.put("Project_ID", storeBook.getProjectID());
            // A tracking event keyed by project ID marks the start; a matching completion event is
            // sent on success.
            LoginLibUtils.trackFlurryEvent("Project_DL_Started", trackMap);
        }

        @Override
        protected Void doInBackground(Void... params) {
            isSDCardMounted = CommonUtils.isSDCardMounted();
            // Without mounted storage the base download is skipped entirely, so no success
            // callback runs and any download-all chain ends. The context must be an Activity for
            // the cast used to reach the UI thread.
            if (!isSDCardMounted) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "SD card not mounted", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            LoginLibUtils.trackEvent(context, "Download Book", "Start", "", 1L);
            LoginLibUtils.publishMixPanel("Downloading Book", context);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Overrides the base post-execute step without calling super; it only clears the
            // inherited cancellation flag.
            isDownloadCancelled = false;
        }

        @Override
        public void postLocalFailedDownload() {
        }

        @Override
        public void postLocalSuccessDownload() {
            LoginLibUtils.log("position", position + "downloaded");
            Map<String, String> trackMap = new HashMap<String, String>();
            trackMap.put("Project_ID", storeBook.getProjectID());
            LoginLibUtils.trackFlurryEvent("Project_DL_Completed", trackMap);
            // chapterPath is the zip location; getRootPathOfChapterWithoutZip derives the unpacked
            // folder from it.
            String chapterPath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
            // Neither the zip nor the folder it is unpacked into (the unpacking deletes the zip) is
            // there after a reported success, so download it again
            if (!new File(chapterPath).exists() && !new File(FileUtils.getRootPathOfChapterWithoutZip(chapterPath)).exists()) {
                // The retry keeps the same downloadAll flag, so a chain resumes after the repeated
                // download succeeds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new CustomDownloaderTask(context, storeBook, position, false, showPrompt, storeBooks, isRetry, null, selection, downloadAll).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CustomDownloaderTask(context, storeBook, position, false, showPrompt, storeBooks, isRetry, null, selection, downloadAll).execute();
                }
            } else {

                // remove then add moves the book to the end, or appends it if absent. Example: [A,
                // B, C] after A succeeds becomes [B, C, A], with one copy of A.
                if (MapViewItemOnClickListener.this.ownedBooks != null) {
                    MapViewItemOnClickListener.this.ownedBooks.remove(storeBook);
                    MapViewItemOnClickListener.this.ownedBooks.add(storeBook);
                }
                showDownloadComplete();
            }
        }

        private void showDownloadComplete() {
            // A new-version download only shows a toast and never continues a download-all chain.
            if (newVersion) {
                Toast.makeText(context, "New version is downloaded of book : " + storeBook.getName(), Toast.LENGTH_SHORT).show();
            } else {
                Log.i("not null", "mdas");
                if (downloadAll) {
                    updateDownloadCompleteUI(position, storeBooks);

                    // The next chapter is handled by onItemClick, which downloads it or skips
                    // ahead, so chapters download one per completed task in list order.
                    if (position + 1 < storeBooks.size()) {
                        onItemClick(context, position + 1, showPrompt, storeBooks,
                                isRetry, selection, false, 0, downloadAll);
                    }
                }
            }
        }

        @Override
        public void removeBookFromUtilSharedPref() {
            // Drops this book's entry, keyed by book ID, from the shared shelf progress bar map.
            CommonUtils.getShelfProgressBarHashMap().remove(storeBook.getBookID());
        }
    }


    /**
     * All the work happens in the constructor: creating the object starts the chain at position 0
     * in STUDY mode. isRetry is passed through to onItemClick.
     */
    public class AutoUpdateTask {

        /**
         * Download-all always checks the STUDY flags for chapter visibility.
         */
        private LoginLibUtils.UserSelection selection = LoginLibUtils.UserSelection.STUDY;

        public AutoUpdateTask(ArrayList<StoreBook> storeBooks, final Context context, boolean showPrompt, boolean isRetry) {

            int position = 0;
            // Offline, the error prompt is posted through runOnUiThread, which runs it at once
            // when already on the UI thread; the context must be an Activity.
            if (LoginLibUtils.isConnected(context)) {
                onItemClick(context, position, showPrompt, storeBooks, isRetry, selection, false, 0, true);
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorPrompt(context);
                    }
                });
            }
        }

    }
}
