/*
 * Shows a yes/no download-complete popup over an otherwise empty, portrait-locked screen, and on
 * yes opens the downloaded book through BookRenderingActivity.loadBook. The book, the book list,
 * the name and the user selection all arrive as intent extras set by DownloadCompleteReceiver. The
 * public static downloadActivityFlag is true only between onResume and onPause, and the receiver
 * ignores broadcasts while it is set.
 */
package com.zenrono.reader.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.popup.DownloadPopup;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;

import java.util.ArrayList;

public class DownloadCompleteActivity extends Activity {
	public static boolean downloadActivityFlag = false;
	private Context context;
	private String bookName;
	private StoreBook storeBook;
	private LoginLibUtils.UserSelection selection;
	ArrayList<StoreBook> storeBooks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		// The intent must carry extras, because getExtras() returns null when there are none and
		// this line would then throw.
		bookName = intent.getExtras().getString("bookName");
		storeBook = intent.getExtras().getParcelable("storeBook");
		storeBooks = intent.getExtras().getParcelableArrayList("storeBookList");
		int selectionValue = intent.getExtras().getInt("selection");
		// The receiver forwards the selection as an int code, so it is turned back into the enum
		// here.
		selection = LoginLibUtils.UserSelection.getValue(selectionValue);

		RelativeLayout mainRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainRelativeLayout.setLayoutParams(lp);
		// An empty full-screen layout is the only content, so the popup is the only visible UI.
		setContentView(mainRelativeLayout);
		showDownloadPrompt();

	}

	private void showDownloadPrompt() {
		DownloadCompletePrompt downloadCompletePrompt = new DownloadCompletePrompt(
				context, bookName);
		downloadCompletePrompt.show();
	}

	private class DownloadCompletePrompt extends DownloadPopup {

		public DownloadCompletePrompt(Context context, String bookName) {
			super(context, bookName);
		}

		@Override
		public void onYesClicked() {
			BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(
					context);
			// A position of -1 means the book ID is not in the list, and then nothing is opened.
			int position = searchStoreBooks(storeBook);
			if (position >= 0) {
				bookRenderingActivity.loadBook(storeBooks, position, context,
						true, false, selection, false, 0);
			}
		}

		@Override
		public void onNoClicked() {
		}

	}

	/**
	 * Returns the index of the first entry whose book ID matches, ignoring case, or -1 if none
	 * does. For example, IDs ["a1","B2"] searched for "b2" give 1.
	 */
	private int searchStoreBooks(StoreBook storeBook) {
		int position = -1;
		for (int i = 0; i < storeBooks.size(); i++) {
			if (storeBook.getBookID()
					.equalsIgnoreCase(storeBooks.get(i).getBookID())) {
				return i;
			}
		}
		return position;
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The activity never survives a pause. Both flags are then cleared, so the next broadcast
		// goes to the receiver's notification branch.
		finish();
		CommonUtils.applicationRunningFlag = false;
		downloadActivityFlag = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		downloadActivityFlag = true;
	}
}
