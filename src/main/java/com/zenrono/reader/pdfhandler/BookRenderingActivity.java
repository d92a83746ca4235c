/*
 * Connects the PDF viewer's handler interface to the reader app: it starts asynchronous PDF
 * loading, moves to the next book of a course after the last page, and resolves app links through
 * a local task. Owned-book, lesson-progress and topic data are each handled by a new manager that
 * is opened, used once and closed within the same call.
 */
package com.zenrono.reader.pdfhandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.category.view.CustomLoadPDFTask;
import com.zenrono.reader.customs.LoadPDFTask;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.gs.manager.GSTopicManager;
import com.zenrono.reader.manager.BookManager;
import com.zenrono.reader.utils.DownloadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BookRenderingActivity implements CommonHandler, Serializable {

	private static final long serialVersionUID = -8094220486571155375L;
	Context context;
	/**
	 * onLastPage acts only while this value is zero or less.
	 */
	private int count = 0;

	public BookRenderingActivity(Context context) {
	}

	/**
	 * loads the book at the given position of the list
	 * 
	 * @param storeBooks
	 *            list of books
	 * @param position
	 *            position of book to be loaded
	 * @param context
	 *            context
	 */
	@SuppressLint("NewApi")
	public void loadBook(final List<StoreBook> storeBooks, int position, Context context,
			boolean isRunning, boolean loadFromStart,
			com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection selection,
			boolean pushNotification, int pushNotificationTopicIndex) {

		// The book is picked by index, so position must lie within the list; the task also gets
		// the full list and this object as its handler.
		LoadPDFTask asyncTask = new CustomLoadPDFTask(storeBooks.get(position), storeBooks,
				context, isRunning, this, loadFromStart,
				selection, pushNotification, pushNotificationTopicIndex, false);
		// From API 11 onward the task goes to the shared thread pool so it does not queue behind
		// other tasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// this will run the asynctask on the thread pool from Version 11 onwards
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);

		} else {
			asyncTask.execute(new Void[0]);

		}

	}

	/**
	 * Finds the first entry whose ID equals bookID ignoring case and acts on the one after it. For
	 * [A, B, C] with bookID "b", index 1 matches and C is checked: if C is purchased but not yet
	 * shown it is only marked shown; otherwise a finished download loads C from the start, a
	 * running download shows a wait message, and any other status does nothing.
	 */
	public void onLastPage(List<StoreBook> item, String bookID,
			View convertView, Context context,
			com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection userSelection) {
		if (count <= 0) {
			for (int i = 0; i < item.size(); i++) {
				StoreBook storeBook = item.get(i);
				if (storeBook.getBookID().equalsIgnoreCase(bookID)) {

					if (i + 1 < item.size()) {

						if (LoginLibUtils.getProductPurchasedInfo(context,
								item.get(i + 1).getProductId())
								&& !item.get(i + 1).isShow()) {
							item.get(i + 1).setShow(true);
							return;
						} else {

							DownloadUtils.DOWNLOAD_STATUS status = DownloadUtils
									.checkIfBookNeedToBeDownloaded(
											item.get(i + 1), context,
											userSelection);
							if (status == DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL) {
								loadBook(item, (i + 1), context, false, true,
										userSelection, false, 0);
							} else if (status == DownloadUtils.DOWNLOAD_STATUS.RUNNING) {
								Toast.makeText(
										context,
										"Please wait, the book is being downloaded.",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(context,
								"This is the last book of the course.",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}
		}
	}

	/**
	 * Opens the database, reads the entry and closes it; if the read throws, the database is
	 * opened again and the read retried once, and any exception from that retry propagates to the
	 * caller.
	 */
	@Override
	public OwnedBook getOwnedBook(String bookId) {
		OwnedBook ownedBook = new OwnedBook();
		BookManager bookManager = new BookManager();
		bookManager.openOwnedBookDB();
		try {
			ownedBook = bookManager.getOwnedBookByBookId(bookId);
		} catch (Exception e) {
			e.printStackTrace();
			bookManager.openOwnedBookDB();
			ownedBook = bookManager.getOwnedBookByBookId(bookId);
		}
		bookManager.closeOwnedBookDB();
		return ownedBook;
	}

	@Override
	public void updateLessonProgress(GSLessonProgress lessonProgress,
			int bookType) {
		GSLessonProgressManager lessonProgressManager = new GSLessonProgressManager();
		lessonProgressManager.openGSLessonProgressDB();
		lessonProgressManager.updateLessonProgress(lessonProgress, bookType);
		lessonProgressManager.closeGSLessonProgressDB();

	}

	/**
	 * Nothing is returned, so whatever the manager reads must come back through the topic object
	 * passed in.
	 */
	@Override
	public void getTopicFromDatabase(GSTopic topic) {
		GSTopicManager gsTopicManager = new GSTopicManager();
		gsTopicManager.opengsTopicDAO();
		gsTopicManager.getgsTopic(topic);
		gsTopicManager.closeMeritnatonTopicDAO();
	}

	/**
	 * Wraps the single book in a one-element list so loadBook loads index 0 in test mode, marked
	 * running and from the start, with no push-notification topic.
	 */
	@Override
	public void loadTestsForStoreBook(StoreBook storeBook, Context context) {
		List<StoreBook> item = new ArrayList<StoreBook>();
		item.add(storeBook);
		loadBook(item, 0, context, true, true,
				LoginLibUtils.UserSelection.TEST, false, 0);

	}

	/**
	 * Exceptions while creating or starting the task are printed and swallowed, so the caller gets
	 * no sign of failure.
	 */
	@Override
	public void loadAppLink(String link, final Context context) {
		try {
			AppLinkData data = new AppLinkData();
			data.setLink(link);
			LoadAppLinkDataTask task = new LocalAppLinkDataTask(context, data);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// this will run the asynctask on the thread pool from Version 11 onwards
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);

			} else {
				task.execute(new Void[0]);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty callbacks let the abstract task be instantiated; all link handling runs in the base
	 * class's lifecycle methods.
	 */
	private class LocalAppLinkDataTask extends LoadAppLinkDataTask {

		public LocalAppLinkDataTask(Context context, AppLinkData appLinkData) {
			super(context, appLinkData);
		}

		@Override
		public void postSuccess() {

		}

		@Override
		public void postFailed() {

		}

	}

}
