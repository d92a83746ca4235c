/*
 * Shows a cancelable progress dialog while the inherited loading task runs, then opens the right
 * screen once loading finishes. The constructor stores the handler, the push-notification data and
 * the start-page flag. onPreExecute shows the dialog. onPostExecute dismisses it and picks where
 * to go from isFlash, multipleFlag, the user selection and the first lesson's action type, adding
 * extras such as hasTest and pageNumber to the intent the parent task prepared. startFlashCard and
 * startTest each choose between two activities based on saved progress.
 */
package com.zenrono.reader.category.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.customs.LoadPDFTask;

import java.io.File;
import java.util.List;

public class CustomLoadPDFTask extends LoadPDFTask {

    /**
     * Set in onPreExecute so a repeated call does not open a second dialog, and reset in
     * onPostExecute once the dialog is dismissed.
     */
    private boolean isRunning;
    private CommonHandler commonHandler;
    private boolean pushNotification, loadFromStart;
    private int pushNotificationIndex;

    public CustomLoadPDFTask(StoreBook storeBook, List<StoreBook> storeBooks, Context context,
                             boolean isRetry, CommonHandler commonHandler, boolean loadFromStart,
                             LoginLibUtils.UserSelection selection, boolean pushNotification, int pushNotificationIndex, boolean downloadAll) {
        super(storeBook, storeBooks, context, selection, false, downloadAll, true, false);
        this.commonHandler = commonHandler;
        this.pushNotification = pushNotification;
        this.pushNotificationIndex = pushNotificationIndex;
        this.loadFromStart = loadFromStart;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isRunning) {
            isRunning = true;
            try {
                // Kept in the inherited mProgressDialog field so onPostExecute can dismiss it and
                // check that it is still showing.
                mProgressDialog = ProgressDialog.show(context, null, "Loading Chapter...");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // Backing out of the dialog cancels the task. A RuntimeException from
                            // cancel is caught so closing the dialog cannot crash the screen.
                            cancel(true);
                        } catch (RuntimeException e) {
                        }
                    }
                });
            } catch (RuntimeException e) {
                LoginLibUtils.logException(e);
            }
        }
    }

    private void startFlashCard(StoreBook storeBook) {
        // Cleared because the flash card path builds and starts its own intent and does not use
        // the one the parent task prepared.
        intent = null;
        QuestionManager questionManager = new QuestionManager(context);
        questionManager.openQuestionDB();
        // Project IDs are stored as strings and parsed here. A non-numeric ID throws
        // NumberFormatException before the database is closed.
        int completedQuestionCount = questionManager.getSeenQuestionsCountByProject(
                Integer.parseInt(storeBook.getProjectID()), 0);
        questionManager.closeQuestionDB();
        Intent flashintent = new Intent(context, FlipCardActivity.class);
        // Any seen question means there is earlier progress, so the result screen replaces the
        // card screen. For example, a count of 3 opens ResultActivity and a count of 0 opens
        // FlipCardActivity.
        if (completedQuestionCount > 0) {
            flashintent = new Intent(context, ResultActivity.class);
        }
        flashintent.putExtra("try", "all");
        flashintent.putExtra("projectId", Integer.parseInt(storeBook.getProjectID()));
        flashintent.putExtra("name", storeBook.getName());
        // The start call below casts context to Activity, so this path needs an Activity context
        // or it throws ClassCastException.
        flashintent.putExtra("selection", selection.getCode());
        ((Activity) context).startActivity(flashintent);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Routing runs only while the dialog is still showing. Otherwise the only step is
        // resetting isRunning.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (RuntimeException e) {
                LoginLibUtils.logException(e);
            }
            isRunning = false;
            // Flash books go straight to flash cards unless several books are being handled. Every
            // other route needs the intent the parent task built.
            if (isFlash && !multipleFlag) {
                startFlashCard(storeBook);
            } else if (this.intent != null) {
                this.intent.putExtra("commonHandler", commonHandler);

                if (loadFromStart) {
                    // Forces the reader to open at the first page instead of any saved position.
                    this.intent.putExtra("pageNumber", 0);
                }
                // With no lessons there is nothing to open, so the user gets a toast and the
                // method returns before cancel(true) is reached.
                if (bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() < 1) {
                    Toast.makeText(context, "Unable to open chapter? Please long press on chapter to re-download.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (this.pushNotification) {
                        this.intent.putExtra("pushNotification", this.pushNotification);
                        if (selection != LoginLibUtils.UserSelection.TEST) {
                            // hasTest follows the book's test flag only when the chapter is
                            // visible through isShow or isShowTest. With the TEST selection it is
                            // always false.
                            boolean chapterShown = storeBook.isShow() || storeBook.isShowTest();
                            LoginLibUtils.log("chapterShown", chapterShown + "s");
                            LoginLibUtils.log("storeBook.isShowTest()", storeBook.isShowTest() + "s");
                            LoginLibUtils.log("storeBook.isShow()", storeBook.isShow() + "s");
                            if (chapterShown) {
                                this.intent.putExtra("hasTest", storeBook.isTest());
                                LoginLibUtils.log("storeBook.isTest()", storeBook.isTest() + "");
                            } else {
                                this.intent.putExtra("hasTest", false);
                                LoginLibUtils.log("storeBook.isTest()", storeBook.isTest() + "");
                            }
                        } else {
                            this.intent.putExtra("hasTest", false);
                        }
                        this.intent.putExtra("pushNotificationIndex", pushNotificationIndex);
                        // The first lesson decides the screen. OPEN_TEST, or OPEN_NONE while the
                        // user chose TEST, goes through startTest. Anything else opens the
                        // prepared intent directly.
                        if (bookContent.getLessonList().get(0).getActionType() == StoreBook.OpenAction.OPEN_TEST) {
                            startTest();
                        } else if (bookContent.getLessonList().get(0).getActionType() == StoreBook.OpenAction.OPEN_NONE && selection == LoginLibUtils.UserSelection.TEST) {
                            startTest();
                        } else {
                            context.startActivity(this.intent);
                        }
                    } else {
                        if (!multipleFlag) {
                            if (selection != LoginLibUtils.UserSelection.TEST) {
                                boolean chapterShown = storeBook.isShow() || storeBook.isShowTest();
                                if (chapterShown) {
                                    this.intent.putExtra("hasTest", storeBook.isTest());
                                } else {
                                    this.intent.putExtra("hasTest", false);
                                }
                            } else {
                                this.intent.putExtra("hasTest", false);
                            }
                            // Outside the push path, OPEN_HTML and any unmatched action type both
                            // open the prepared intent. Test cases follow the same rule as the
                            // push branch.
                            if (bookContent.getLessonList().get(0).getActionType() == StoreBook.OpenAction.OPEN_HTML)
                                context.startActivity(this.intent);
                            else if (bookContent.getLessonList().get(0).getActionType() == StoreBook.OpenAction.OPEN_TEST)
                                startTest();
                            else if (bookContent.getLessonList().get(0).getActionType() == StoreBook.OpenAction.OPEN_NONE && selection == LoginLibUtils.UserSelection.TEST)
                                startTest();
                            else {
                                LoginLibUtils.log("i should be called", 1 + "");
                                context.startActivity(this.intent);
                            }
                        } else {
                            // When several books are involved, a prompt is shown instead of
                            // opening a single chapter.
                            showPrompt();
                        }
                    }

                }
            }
            cancel(true);
        }
        isRunning = false;
    }

    // Opens the test result when the lesson was read or a score exists, otherwise the test instructions.
    private void startTest() {
        if (bookContent != null) {
            TestScoreTO scoreTO = new TestScoreTO();
            scoreTO.setBookId(storeBook.getBookID());
            scoreTO.setTopicId("0");
            // Looks up the last stored score for this book with topic "0". Its user score decides
            // between the result and instruction screens.
            scoreTO = LoginLibUtils.getLastTestScore(context, scoreTO);
            double userScore = scoreTO.getUserScore();
            this.intent.putExtra("userId", storeBook.getUserID());
            this.intent.putExtra("projectId", storeBook.getProjectID());
            // A lesson marked read or any score above -10000 opens the result screen. For example,
            // a score of 0 opens TestResultActivity, while an unread lesson with a score of -10000
            // opens TestInstructionActivity. Both reuse the prepared intent by changing only its
            // target class.
            if (bookContent.getLessonList().get(0).getReadStatus() == 1 || userScore > -10000) {
                this.intent.setClass(context, TestResultActivity.class);
                context.startActivity(this.intent);
            } else {
                this.intent.setClass(context, TestInstructionActivity.class);
                context.startActivity(this.intent);
            }
        }
    }


    /**
     * Deletes children depth-first before the entry itself, because File.delete does not remove a
     * directory that still has contents.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

        fileOrDirectory.delete();
    }


}
