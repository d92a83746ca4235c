/*
 * Downloads a book's zip in the background and hands it to LoadPDFTask for unpacking. It first
 * clears older copies of the book and saves the download percentage per book in shared
 * preferences. If the downloaded file is not empty, it saves the book in the owned-book databases
 * and then starts a LoadPDFTask subclass. CustomFileDownloader sends progress, cancel checks,
 * failure and success back to this task through its outer fields. Subclasses supply the success,
 * failure and preference hooks. If the download link is null or empty, the constructor sets
 * nothing else and doInBackground does no work.
 */
package com.zenrono.reader.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.download.FileDownloadHelper;
import com.zenrono.reader.manager.BookManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BookDownloaderTask extends AsyncTask<Void, Integer, Void> {
	
	/**
	 * Store link with "downloadHTMLBook" replaced by "downloadEncryptHTMLBook"; a null or empty
	 * value turns doInBackground into a no-op.
	 */
	private String url;
	protected StoreBook storeBook; 
	protected Context context;
	/**
	 * Read by CustomFileDownloader.verifyDownloadCancel and reset to false in onPostExecute.
	 */
	protected boolean isDownloadCancelled;
	/**
	 * Picks the shared-preference key for progress and, on success, a toast instead of
	 * postLocalSuccessDownload.
	 */
	protected boolean newVersion;
	/**
	 * Passed as the book list to CustomLoadPDFTask.
	 */
	protected ArrayList<StoreBook> downloadStoreBooks=new ArrayList<StoreBook>();
	protected boolean downloadAll;
	protected LoginLibUtils.UserSelection selectedItem;
	private BookManager bookManager;
	/**
	 * Set in postSuccessfulDownload just before persistBook, which stores it as the owned book's
	 * URI, so it must be assigned first.
	 */
	private String encryptedFilePath;

	/**
	 * Every field except url stays null or false unless the link is non-empty, so context and
	 * storeBook are only usable when doInBackground's same check passes.
	 */
	public BookDownloaderTask(Context context, StoreBook storeBook, boolean newVersion, LoginLibUtils.UserSelection selectedItem, boolean downloadAll) {
		url = storeBook.getDownloadLink();

		if (url != null && url.length() >= 1) {
			LoginLibUtils.log("url before", url);
			url = url.replace("downloadHTMLBook", "downloadEncryptHTMLBook");
			LoginLibUtils.log("url", url);
			this.context = context.getApplicationContext();
			this.newVersion = newVersion;
			this.storeBook = storeBook;
			this.downloadAll = downloadAll;
			this.selectedItem = selectedItem;
			this.bookManager=new BookManager();
		}
	}

	/**
	 * Packs progress as (-1, completed, percentage, total) so onProgressUpdate reads the
	 * percentage from index 2; for example update(1, 1, 25) publishes (-1, 1, 25, 1).
	 */
	public void update(int completed, int total, int percentage) {
		publishProgress(-1, completed, percentage, total);

		System.out.println("PER::" + percentage);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if (url != null && url.length() >= 1) {
			// Code 0 resets the stored percentage to 0 before any file work.
			publishProgress(0);
			try {
				String zipName = this.storeBook.getBookID() + ".zip";
				// If a root path is already recorded, the old zip is removed and every entry in
				// that path's parent directory whose name contains the book ID as a substring is
				// deleted.
				String downloadedPath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
				
				if(downloadedPath!=null && downloadedPath.length()!=0){
					File outputFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + zipName);
					if (outputFile.exists()) {
						outputFile.delete();
					}
					if(downloadedPath.contains(storeBook.getBookID())){
						// The parent is the prefix before the first occurrence of the ID, e.g.
						// "/x/books/B12/a" gives "/x/books/".
						int index=downloadedPath.indexOf(storeBook.getBookID());
						String parentPath = downloadedPath.substring(0,index);
						File file=new File(parentPath);
						String[] list=file.list();
						if(list!=null){
							for (int i = 0; i < list.length; i++) {
								LoginLibUtils.log("filenmae","filen"+list[i]);
								if (list[i].contains(storeBook.getBookID())) {
									File entry = new File(file, list[i]);
									FileUtils.deleteDirectory(entry);

								}
							}
						}
					}
				}
				// Runs whatever the recorded path was, so the app's external data folder is
				// cleared of the zip and of any entry whose name contains the ID.
				File outputFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + zipName);
				File outputFileDirectory=new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName());
				if (outputFile.exists()) {
					outputFile.delete();
				}
				String[] list=outputFileDirectory.list();
				if(list!=null){
					for (int i = 0; i < list.length; i++) {
						LoginLibUtils.log("filenmae","filen"+list[i]);
						if (list[i].contains(storeBook.getBookID())) {
							File entry = new File(outputFileDirectory, list[i]);
							FileUtils.deleteDirectory(entry);

						}
					}
				}
				CustomFileDownloader customFileDownloader = new CustomFileDownloader("book");
				
				// Falls back to 1.0 when the version is null or not a number; both cases throw a
				// RuntimeException from Double.valueOf.
				Double version = 1.0;
				try{
					version = Double.valueOf(storeBook.getVersion());
				} catch(RuntimeException runtimeException){
					version = 1.0;
				} catch(Exception exception){
					version = 1.0;
				}
				
				// Writes the zip under external storage "/Android/data/<package>", and the result
				// arrives through CustomFileDownloader's callbacks.
				customFileDownloader.download(url, context, "/Android/data/" + context.getPackageName(), zipName, storeBook.getName(), storeBook.getBookID(), newVersion, version);
			} catch (MalformedURLException e) {
				LoginLibUtils.logException(e);
				postLocalFailedDownload();
			} catch (IOException e) {
				LoginLibUtils.logException(e);
				postLocalFailedDownload();
			}catch (NullPointerException e) {
				LoginLibUtils.logException(e);
				postLocalFailedDownload();
			}catch (Exception e) {
				LoginLibUtils.logException(e);
				postLocalFailedDownload();
			}
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Each code maps to a stored percentage: -1 stores progress[2], -2 stores 100 and 0 stores
		// 0; any other code stores nothing.
		switch (progress[0]) {
		// progress[0] : 0 -> Download has started
		// progress[0] : -1 -> Downloading, progress[2] holds the percentage
		case -1:
			persistsDownloadSharedPrefAttr(progress[2]);
			break;

		case -2:
			persistsDownloadSharedPrefAttr(100);
			break;

		case 0:
			persistsDownloadSharedPrefAttr(0);
			break;
		default:
			break;
		}

		super.onProgressUpdate(progress);
	}

	protected void persistsDownloadSharedPrefAttr(int percentage) {
		if (!newVersion) {
			CommonUtils.setDownloadPercentInSharedPref(context, storeBook.getBookID(), percentage);
		} else {
			CommonUtils.setVersionDownloadPercentInSharedPref(context, storeBook.getBookID(), percentage);
		}
	}

	
	/**
	 * Opens both databases, inserts the owned book and its metadata, closes them in reverse order,
	 * then starts unpacking, on the thread pool from Honeycomb on.
	 */
	protected void persistBook(LoginLibUtils.UserSelection selectedItem) {
		bookManager.openOwnedBookMetaDB();
		bookManager.openOwnedBookDB();

		OwnedBook mOwnedBook=new OwnedBook();
		mOwnedBook.setBookId(storeBook.getBookID());
		mOwnedBook.setBookName(storeBook.getName());
		mOwnedBook.setUri(encryptedFilePath);
		mOwnedBook.setVersion(storeBook.getVersion());


		bookManager.insertOwnedBook(mOwnedBook);
		bookManager.insertOwnedBookMeta(storeBook);
		bookManager.closeOwnedBookDB();
		bookManager.closeOwnedBookMetaDB();

		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
						new CustomLoadPDFTask(storeBook,downloadStoreBooks,context,selectedItem,downloadAll,false).executeOnExecutor(THREAD_POOL_EXECUTOR, (Void)null);
		else
					new CustomLoadPDFTask(storeBook,downloadStoreBooks,context,selectedItem,downloadAll,false).execute();



	}

	/**
	 * Always passes inMainThread and showDownloadCompletePrompt as true, so flash data is
	 * persisted without waiting and the open action is not checked.
	 */
	private class CustomLoadPDFTask extends LoadPDFTask{

		public CustomLoadPDFTask(StoreBook storeBook, List<StoreBook> storeBooks, Context context, LoginLibUtils.UserSelection selection,boolean isDownloadAll,boolean downloadFlash) {
			super(storeBook, storeBooks, context, selection, true, isDownloadAll, downloadFlash, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			super.doInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Saves the book's version only after the parent's post-execute work.
			LoginLibUtils.insertVersionNumber(context, storeBook);
		}
	}


	
	/**
	 * Hooks that concrete download tasks must supply.
	 */
	public abstract void removeBookFromUtilSharedPref();

	public abstract void postLocalSuccessDownload();

	public abstract void postLocalFailedDownload();
	public static void getBookData(String bookId, Context context) {
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		isDownloadCancelled = false;
	}

	private class CustomFileDownloader extends FileDownloadHelper{
		public CustomFileDownloader(String type) {
			super(type);
		}

		@Override
		public void publishDownloadProgress(int totalDownload, int completedDownload) {
			// Integer percentage, e.g. 50 of 200 gives 50*100/200 = 25; a total of zero throws
			// ArithmeticException.
			BookDownloaderTask.this.update(1, 1, completedDownload*100/totalDownload);
		}

		@Override
		public boolean verifyDownloadCancel() {
			return BookDownloaderTask.this.isDownloadCancelled;
		}

		@Override
		public void postFailureDownload() {
			BookDownloaderTask.this.postLocalFailedDownload();
		}

		@Override
		public void postSuccessfulDownload(String downloadFilePath) {
			// Saves the downloaded path as the book's root path, then reads it back to check the
			// file.
			FileUtils.setRootPathOfChapter(context, storeBook.getBookID(), downloadFilePath);
			
			try{
				String rootPathOfChapter = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
				File file = new File(rootPathOfChapter);
				
				// An empty file counts as a failed download: it is deleted, no book is persisted
				// and the failure is reported as for a failed download.
				if (file.length() == 0){
					file.delete();
					postFailureDownload();
					postSuccessfulFailed();
				}else{
					// Must be assigned before persistBook, which saves it as the owned book's URI.
					encryptedFilePath=FileUtils.getRootPathOfChapterWithoutZip(rootPathOfChapter);
					persistBook(selectedItem);
					// A new version only shows a toast, and postLocalSuccessDownload is skipped.
					if(newVersion){
						Toast.makeText(context, "New version of book "+storeBook.getName()+" is downloaded : ", Toast.LENGTH_SHORT).show();
					} else{
						BookDownloaderTask.this.postLocalSuccessDownload();
					}
				}

			} catch(Exception exception){
				LoginLibUtils.logException(exception);
			}
		}

		@Override
		public void postSuccessfulFailed() {
			// Sets the stored download reference for bookId to 0.
			LoginLibUtils.setDownloadReference(context, bookId, 0);
		}
	}

}
