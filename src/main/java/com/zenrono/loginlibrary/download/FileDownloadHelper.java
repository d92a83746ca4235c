/*
 * Downloads one file through the system DownloadManager and reports the outcome to a subclass
 * through abstract callbacks. download() enqueues the request, keeps its id in this instance and
 * through LoginLibUtils, registers downloadReceiver for completion broadcasts and starts a
 * 30-second check. The receiver ignores broadcasts for other ids. For this id it calls
 * postSuccessfulDownload with the local path, or it calls the failure callbacks. The timed check
 * opens DownloadFailedActivity if no bytes have arrived. download() has to run first, since it
 * assigns the id that broadcasts are matched against.
 */
package com.zenrono.loginlibrary.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.DownloadFailedActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FileDownloadHelper{
    public FileDownloadHelper(String downloadObject){
    }


	/**
	 * Id of the most recently enqueued download. A second call to download() replaces it, so
	 * completion broadcasts for the earlier download are then ignored.
	 */
	private long downloadReference;
  protected   BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			
			if (referenceId==downloadReference) {
				  DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	            String action = intent.getAction();
	            
	            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {    
	                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
	                myDownloadQuery.setFilterById(referenceId);
	                Cursor cursor = downloadManager.query(myDownloadQuery);
	                // A row exists for this id. LoginLibUtils.checkStatus decides success, and in
	                // both outcomes the cursor is closed before the callback runs.
	                if (cursor.moveToFirst()){
	                	boolean result = LoginLibUtils.checkStatus(cursor);
	            		if(result){
	    	                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	    	                cursor.close();
	    	                // COLUMN_LOCAL_URI holds a file URI; getPath turns it into a plain
	    	                // filesystem path for the callback.
	    	                String downloadedPath = Uri.parse(uriString).getPath();
	            			postSuccessfulDownload(downloadedPath);
	            			return;
	            		}else{
	            			cursor.close();
	            			LoginLibUtils.showToastInCenter(context, "Network not found!");
	            			postFailureDownload();
	            			return;
	            		}
	                }
	                // No row exists for this id. Both postFailureDownload and postSuccessfulFailed
	                // run here, while the failed-status branch above calls only
	                // postFailureDownload.
	                cursor.close();
					LoginLibUtils.showToastInCenter(context, "Network not found!");
					postFailureDownload();
		            postSuccessfulFailed();
	            }
	          }
		}
	   };
	    public Context context;
	    public String bookId;
	    public String outputFilePath;
	    public String outputFileName;
	    public static final String TAG="FileDownloadHelper";
	    DownloadManager downloadManager;
	
	public abstract boolean verifyDownloadCancel();
	
	public File download(String url,Context context,String outputFilePath,String outputFileName,String name,String bookId,boolean newVersion,Double version) throws MalformedURLException, IOException{

	    downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.bookId=bookId;
		this.outputFilePath=outputFilePath;
		this.outputFileName=outputFileName;
		this.context=context;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(Html.fromHtml(name));
		request.setDescription("Downloading chapter..");
		// Saves the file in the public external directory named by outputFilePath, under
		// outputFileName.
		request.setDestinationInExternalPublicDir(""+outputFilePath, outputFileName);
		downloadReference =downloadManager.enqueue(request);
		LoginLibUtils.log("ref", downloadReference+"d");
		// Stores the id under bookId so it can be looked up outside this instance.
		LoginLibUtils.setDownloadReference(context, bookId, downloadReference);
		if(newVersion){
			// Also stores the id under a versioned key: bookId "12" with version 2.0 gives
			// "12_2.0".
			LoginLibUtils.setVersionDownloadReference(context, bookId+"_"+version, downloadReference);
		}
		// Registered on the caller's context. The receiver gets completion broadcasts for every
		// download and filters them by id.
		context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		setTimer(context,downloadReference);
		// Always returns null; the result arrives later through the callbacks.
		return null;
	}
	private void setTimer(final Context context,final long downloadId){
	Timer timer=new Timer();
	// The Timer runs this task once, on its own background thread, after 30 000 ms.
	timer.schedule(new TimerTask() {
		
		@Override
		public void run() {
			checkIfDownloadStarted(downloadId,context);
			
		}
	}, 30*1000);
	}
	private void checkIfDownloadStarted(final long downloadId,final Context context){
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); 
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(downloadId);
		Cursor cursor = manager.query(q);
		// a download cancelled or removed meanwhile has no row left to check
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		cursor.close();
		LoginLibUtils.log("bytes downloaded", bytes_downloaded+"s");
		// Zero bytes after 30 seconds counts as a stalled start and brings up the failure screen;
		// any progress leaves the download alone.
		if(bytes_downloaded==0){
			Intent i=new Intent(context, DownloadFailedActivity.class);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // This runs on the timer thread with a context that may not be an Activity, and
            // starting an activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
		}
	}
	public abstract void publishDownloadProgress(int progress, int total);

	

	public abstract void postSuccessfulDownload(String filePath);
	public abstract void postSuccessfulFailed();
	public abstract void postFailureDownload();

}
