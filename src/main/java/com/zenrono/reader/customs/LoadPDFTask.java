/*
 * Unpacks a downloaded book zip and prepares the Intent that opens it. onPreExecute publishes the
 * book list to CommonUtils.storeBookList. doInBackground extracts the zip next to the book's
 * recorded path and starts PersistFlashDataTask; when inMainThread is false it waits for that task
 * and works out from the open action whether to use flash cards. It then parses the book content
 * and builds an Intent for FlipCardActivity or HTMLBookActivity. When a multiple-test, study or
 * revise book has more than one lesson, containsMultiple fills the Intent and the task stops
 * early. The Intent and bookContent stay in fields for showPrompt and subclasses.
 */
package com.zenrono.reader.customs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.login.ThreadPerTaskExecutor;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.manager.OwnedBookManager;
import com.zenrono.reader.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoadPDFTask extends AsyncTask<Void, Integer, Void>{
	/**
	 * Dismissed on the UI thread when no SD card is mounted.
	 */
	protected ProgressDialog mProgressDialog;
	protected OwnedBookManager bookManager;
	/**
	 * When true, flash data is persisted without waiting and isFlash stays false, so the HTML
	 * Intent is built.
	 */
	protected boolean inMainThread;
	protected Context context;
	/**
	 * Set by containsMultiple when the content has more than one lesson.
	 */
	protected  boolean multipleFlag = false;
	protected  boolean isFlash = false;
	/**
	 * unzippedDirectoryName is the zip's file name without ".zip", passed to PersistFlashDataTask.
	 */
	protected String unzippedDirectoryName,appSdCardPath;
	protected LoginLibUtils.UserSelection selection;
	protected StoreBook storeBook;
	protected ArrayList<StoreBook> storeBooks;
	protected Intent intent;
	protected GSBookContent bookContent ;
	private boolean downloadAll;
	private boolean isSDCardMounted;
	private boolean showDownloadCompletePrompt;
	
	/**
	 * storeBooks is cast to ArrayList, so any other List type throws ClassCastException; a null
	 * list leaves the field null.
	 */
	public LoadPDFTask(StoreBook storeBook,List<StoreBook> storeBooks,Context context, LoginLibUtils.UserSelection selection,boolean inMainThread,boolean downloadAll, boolean parseFlash, boolean showDownloadCompletePrompt) {
		this.storeBook = storeBook;
		this.context = context;
		this.inMainThread = inMainThread;
		this.selection = selection;
		this.downloadAll=downloadAll;
		this.showDownloadCompletePrompt = showDownloadCompletePrompt;
		if(storeBooks!=null) {
			this.storeBooks = (ArrayList<StoreBook>) storeBooks;
		}
		
		bookManager = new OwnedBookManager();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		bookManager.openOwnedBookDB();
		bookManager.closeOwnedBookDB();
		if(storeBooks!=null) {
			// Only overwrites the shared list when a list was given.
			CommonUtils.storeBookList = storeBooks;
		}
	}

	/**
	 * Parses the selection's content and falls back to normal content when it is empty or the JSON
	 * fails. For 0 or 1 lessons it returns 1; otherwise it fills the field intent, which must
	 * already exist, and returns the lesson count (3 lessons gives 3).
	 */
	private int containsMultiple(String pdfName) throws IOException, JSONException {
		LoginLibUtils.log("in contains multiple ", "dnt knw wat");
		int size=1;
		try {
			bookContent = Utils.parseBookContent(context, storeBook, selection);
			if (bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() == 0) {
                bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
            } 
		} catch (JSONException jsonException) {
			bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
		} 
		
		if(bookContent.getLessonList().size() <= 1){
			LoginLibUtils.log("size", "0");
		}else{
			LoginLibUtils.log("size", "wat now");
			multipleFlag =true;
			intent.putExtra("bookContent", bookContent);
			intent.setAction(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(pdfName));
	        intent.putExtra("current_open_book_book_id", this.storeBook.getBookID());
	        intent.putExtra("selection", selection.getCode());
	        intent.putExtra("canPublish",storeBook.getCanPublish());
	        intent.putExtra("storeBook", storeBook);
	        size = bookContent.getLessonList().size();
		}

		return size;
	}

	@Override
	protected Void doInBackground(Void... params) {
		isSDCardMounted = CommonUtils.isSDCardMounted();
		
		// The context is cast to Activity here, so this path needs an Activity context.
		if (!isSDCardMounted) {
			((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mProgressDialog.dismiss();
					Toast.makeText(context, "SD card not mounted", Toast.LENGTH_SHORT).show();
					
					
				}
			});
		} else{
			String path = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
			File zipFile = new File(path);
			// For example "B12_2.0.zip" gives "B12_2.0".
			unzippedDirectoryName = zipFile.getName().replace(".zip", "");
			
			try {
				String inputFile = zipFile.getPath();
				// Marks extraction as in progress until it is cleared after the extract attempt.
				ZipExtracter.setZipExtractionStatusForFile(context, inputFile, true);
				try{
					// Extracts into the part of the recorded path before the first occurrence of
					// the book ID; the zip is deleted only when extraction reports success.
					if(zipFile.exists()) {
						String downloadedPath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
						if (downloadedPath.contains(storeBook.getBookID())) {
							int index = downloadedPath.indexOf(storeBook.getBookID());
							downloadedPath = downloadedPath.substring(0, index);
						}
						if (ZipExtracter.extract(new FileInputStream(zipFile),
								downloadedPath, inputFile, context)) {
							zipFile.delete();
						} 
					}
				} catch(FileNotFoundException fileNotFoundException){
					LoginLibUtils.logException(fileNotFoundException);
				}
				
				ZipExtracter.setZipExtractionStatusForFile(context, inputFile, false);
				// If the unzipped path ends in "B12_2.0" and the version is "2.0", the name
				// becomes "B12/pdf/<projectPDF>".
				String pdfName = FileUtils.getRootPathOfChapterWithoutZip(zipFile.getPath());
				pdfName = pdfName.replace("_"+storeBook.getVersion(), "");
				pdfName = pdfName+"/pdf/"+storeBook.getProjectPDF();
				
				if(inMainThread) {
					// Started without waiting, so the content below may be parsed before flash
					// data is saved.
					persistFlashDataTask(false, "",
							unzippedDirectoryName, context,true, storeBook, storeBooks, selection,downloadAll);
				} else {
					// Marks extraction in progress again while the flash data is saved.
					ZipExtracter.setZipExtractionStatusForFile(context, inputFile, true);
					// the cards are stored before the chapter opens
					persistFlashDataTask(false, "",
							unzippedDirectoryName, context,true, storeBook, storeBooks, selection,downloadAll).get();
					ZipExtracter.setZipExtractionStatusForFile(context, inputFile, false);
					
					// The flash-card activity is used only when the action for the current
					// selection is OPEN_FLASH_CARD.
					if(selection == LoginLibUtils.UserSelection.TEST){
						if(storeBook.getTestAction()==StoreBook.OpenAction.OPEN_FLASH_CARD)
							isFlash=true;
					}
					else if(selection==LoginLibUtils.UserSelection.STUDY) {
						if(storeBook.getStudyAction()==StoreBook.OpenAction.OPEN_FLASH_CARD)
							isFlash=true;
					}
					else if(selection==LoginLibUtils.UserSelection.REVISE) {
						if(storeBook.getReviseAction()==StoreBook.OpenAction.OPEN_FLASH_CARD)
							isFlash=true;
					}
				} 
				
				// Returning early keeps the Intent that containsMultiple filled; otherwise the
				// code below replaces it.
				if(storeBook.isContainMultipleTest()&&selection==LoginLibUtils.UserSelection.TEST){
					 intent=new Intent(context,HTMLBookActivity.class);
					int length =containsMultiple(pdfName);
					if(length>1){
							return null;
					}
				}else if(storeBook.isContainMultipleStudy()&&selection==LoginLibUtils.UserSelection.STUDY){
					 intent=new Intent(context,HTMLBookActivity.class);
					int length =containsMultiple(pdfName);
					if(length>1){
						return null;
				}
				} else if(storeBook.isContainMultipleRevise()&&selection==LoginLibUtils.UserSelection.REVISE){
					 intent=new Intent(context,HTMLBookActivity.class);
					int length =containsMultiple(pdfName);
					if(length>1){
							return null;
					}
				}
				// Only bookContent is parsed for flash cards; no extras are put on this Intent.
				if (isFlash) {
					intent = new Intent(context,FlipCardActivity.class);
						bookContent = Utils.parseBookContent(context, storeBook, selection);
				} else {
					intent = new Intent(context, HTMLBookActivity.class);
						try {
							// Keeps content already parsed by containsMultiple and only parses
							// again when it is missing.
							if (bookContent == null || bookContent.getLessonList() == null) {
                                bookContent = Utils.parseBookContent(context, storeBook, selection);
                            }
								if (bookContent == null
										|| bookContent.getLessonList() == null
										|| bookContent.getLessonList().size() == 0) {
									bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
                                }
								
							intent.putExtra("bookContent", bookContent);
						} catch (IOException ioException) {
							LoginLibUtils.logException(ioException);
						} catch(JSONException jsonException){
							// On a JSON failure, normal content is used if nothing usable was
							// parsed.
							LoginLibUtils.logException(jsonException);
							if (bookContent == null
									|| bookContent.getLessonList() == null) {
                                bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
                            }
							
							intent.putExtra("bookContent", bookContent);
						}
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("current_open_book_book_id",storeBook.getBookID());
					intent.putExtra("selection",selection.getCode());
					intent.putExtra("canPublish", storeBook.getCanPublish());
					intent.putExtra("storeBook", storeBook);
					
				}
			} catch (Exception exception) {
				// Any failure is only logged, so intent and bookContent may be unset or partly
				// filled.
				LoginLibUtils.logException(exception);
			} 
		}
		return null;
	}
	
	/**
	 * Only meaningful after doInBackground, which sets bookContent and intent.
	 */
	public void showPrompt() {
		MulitpleTestViewDialog dialog = new MulitpleTestViewDialog(context, bookContent, storeBooks, storeBook, selection,intent);
		dialog.show();
	}

	
	/**
	 * Returns the started task so the caller can block on get() until flash data is saved.
	 */
	private AsyncTask<Void, Integer, Void> persistFlashDataTask(boolean restartApp, String appSdCardPath,
									  String unzipedDirectoryName, Context context, boolean showPrompt,
									  StoreBook storeBook, ArrayList<StoreBook> storeBooks, LoginLibUtils.UserSelection selection, boolean downloadAll) {
		// From Honeycomb on, a new thread per task keeps flash persistence from queueing behind
		// other tasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return new PersistFlashDataTask(context, appSdCardPath,
					unzipedDirectoryName, restartApp, showPrompt, storeBook,storeBooks,selection,downloadAll, showDownloadCompletePrompt).executeOnExecutor(new ThreadPerTaskExecutor());
		}
		else {
			// Before Honeycomb, the platform's default execute is used.
			return new PersistFlashDataTask(context, appSdCardPath,
					unzipedDirectoryName, restartApp, showPrompt,storeBook,storeBooks,selection,downloadAll, showDownloadCompletePrompt).execute();
		}
	}

	/**
	 * Does nothing beyond the base class; CustomLoadPDFTask adds its work here.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
