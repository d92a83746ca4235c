/*
 * Each test signs up and downloads chapter 5101's zip, then starts the popup directly with the
 * extras the receiver would send. Yes must dismiss the dialog and start the lesson screen for book
 * 5101 with the chapter's first page. No must dismiss it and finish the activity. After each test
 * the popup is paused.
 */
package chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/** The "downloaded" popup, started with the extras DownloadCompleteReceiver puts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedPopupTest {

	/**
	 * The whole chapter list, passed to the popup with the chapter's position found in it.
	 */
	private ArrayList<StoreBook> chapters;
	private StoreBook window;
	/**
	 * Set by popupScreen; stays null in a test that never starts the popup, which leave() allows
	 * for.
	 */
	private ActivityController<DownloadCompleteActivity> popup;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void downloaded() throws Exception {
		Chapters.signUp();
		chapters = Chapters.chaptersWith(5101);
		window = chapters.get(Chapters.indexOf(chapters, 5101));
		Chapters.download(window);
	}

	/**
	 * Builds the intent with the chapter's name, the chapter itself, its list and the STUDY code
	 * under the keys the popup reads, and keeps the controller for leave().
	 */
	private DownloadCompleteActivity popupScreen() {
		Intent intent = new Intent(Chapters.app(), DownloadCompleteActivity.class);
		intent.putExtra("bookName", window.getName());
		intent.putExtra("storeBook", window);
		intent.putParcelableArrayListExtra("storeBookList", chapters);
		intent.putExtra("selection", UserSelection.STUDY.getCode());
		popup = Robolectric.buildActivity(DownloadCompleteActivity.class, intent).setup();
		return popup.get();
	}

	/** The user leaves the popup: it pauses (and so clears its "on screen" flag) as it does in the app. */
	@After
	public void leave() {
		if (popup != null) popup.pause();
	}

	@Test
	public void yesOpensTheChapter() {
		popupScreen();
		// The popup's dialog, which shadows the popup controller field inside this test.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("'The Excel Window' has been downloaded.",
				((TextView) popup.findViewById(R.id.titleTxt)).getText().toString());
		popup.findViewById(R.id.yesBtn).performClick();
		// The dialog is gone before the lesson screen is even looked for.
		assertFalse(popup.isShowing());

		// Its book id extra carries the chapter's id as a string.
		Intent lesson = Chapters.nextStarted(HTMLBookActivity.class);
		assertEquals("5101", lesson.getStringExtra("current_open_book_book_id"));
		HTMLBookActivity screen = Robolectric.buildActivity(HTMLBookActivity.class, lesson).setup().get();
		assertTrue(Chapters.html(screen).contains("<h3>The workbook</h3>"));
	}

	@Test
	public void noClosesThePopup() {
		DownloadCompleteActivity screen = popupScreen();
		ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
		// No finishes the activity as well as closing its dialog.
		assertTrue(screen.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
