/*
 * Runs the lesson reader end to end under Robolectric against a stub server. Each test signs a new
 * user up, downloads chapter 5104 and opens its lessons through BookRenderingActivity.loadBook,
 * then builds the HTMLBookActivity that loadBook started from its intent. The tests then drive the
 * page's JavaScript bridge through Chapters.js and read the rendered HTML through Chapters.html.
 * They check the progress databases, the stub server's completion and report maps, toasts, dialogs
 * and the intents started next. The server starts once per class, so it is up before any signUp
 * runs.
 */
package chapter;

import static chapter.Chapters.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.gs.manager.GSChapterProgressManager;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pdf.ReaderGetStartedSplashActivity;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;
import stubserver.ChapterEndpoints;
import stubserver.ReportEndpoints;
import stubserver.StubServer;
import testsupport.TestSupport;

/** Reading a downloaded chapter's lessons, opened as the chapter list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadLessonTest {

	/**
	 * Fresh for each test; its user name keys both the local progress rows and the server's
	 * completions map.
	 */
	private UserLoginData user;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * A new account per test keeps one test's read lessons and completions out of the next test's
	 * lookups by user name.
	 */
	@Before
	public void signUp() throws Exception {
		user = Chapters.signUp();
	}

	/** Downloads the chapter and opens it in the mode through BookRenderingActivity.loadBook. */
	static HTMLBookActivity open(int projectId, UserSelection mode) throws Exception {
		// Takes the chapter list that holds the project, then picks the chapter by its index in
		// that list.
		ArrayList<StoreBook> chapters = Chapters.chaptersWith(projectId);
		StoreBook book = chapters.get(Chapters.indexOf(chapters, projectId));
		// The chapter has to be downloaded first, or loadBook has no local files to open.
		Chapters.download(book);
		// A bare activity, built and set up, is given to loadBook both as the constructor's
		// context and as the calling screen.
		Activity chapterList = Robolectric.buildActivity(Activity.class).setup().get();
		// loadBook starts the lesson screen instead of returning it, so the started intent is
		// taken from the queue and built into a real activity.
		new BookRenderingActivity(chapterList).loadBook(chapters, Chapters.indexOf(chapters, projectId), chapterList,
				false, true, mode, false, 0);
		Intent lesson = Chapters.nextStarted(HTMLBookActivity.class);
		return Robolectric.buildActivity(HTMLBookActivity.class, lesson).setup().get();
	}

	/**
	 * Pages forward, back and forward again through the chapter, then follows the Practice button
	 * of the last page into the test instructions.
	 */
	@Test
	public void theLessonsPageThroughAndTheLastOneOffersPractice() throws Exception {
		// The first page holds both section headings and names the next lesson, and it has no PREV
		// link.
		HTMLBookActivity screen = open(5104, UserSelection.STUDY);
		String first = Chapters.html(screen);
		assertTrue(first.contains("<h3>References move</h3>"));
		assertTrue(first.contains("<h3>When that helps</h3>"));
		assertTrue(first.contains("Absolute References"));
		assertFalse(first.contains("PREV ("));

		// The next page links back to the first page by its title and carries the Practice button.
		Chapters.js(screen).loadNextTopic();
		String second = Chapters.html(screen);
		assertTrue(second.contains("<h3>Dollar signs</h3>"));
		assertTrue(second.contains("PREV (Relative References)"));
		assertTrue(second.contains("value='Practice'"));

		// Going back brings the first page's content back.
		Chapters.js(screen).loadPreviousTopic();
		assertTrue(Chapters.html(screen).contains("<h3>References move</h3>"));

		// The test moves forward again before loadTest. The instructions screen then gets the
		// chapter id as a string extra.
		Chapters.js(screen).loadNextTopic();
		Chapters.js(screen).loadTest();
		Intent test = Chapters.nextStarted(TestInstructionActivity.class);
		assertEquals("5104", test.getStringExtra("current_open_book_book_id"));
	}

	/**
	 * Marking a lesson read writes the lesson and chapter progress locally, then sends the
	 * completion to the server and flags the row as sent.
	 */
	@Test
	public void aReadLessonIsStoredAndSentToTheServer() throws Exception {
		HTMLBookActivity screen = open(5104, UserSelection.STUDY);
		// setRead marks the lesson on screen as read, as a call from the page would.
		Chapters.js(screen).setRead();

		GSLessonProgressManager lessons = new GSLessonProgressManager();
		// The lesson database must be opened before it is queried.
		lessons.openGSLessonProgressDB();
		// The row is keyed by lesson id, user name and the study mode's code; a read status of 1
		// means read.
		assertEquals(1, lessons.getLessonProgress("510401", user.getUserName(), UserSelection.STUDY.getCode())
				.getReadStatus());
		GSChapterProgressManager chapters = new GSChapterProgressManager();
		// The chapter's own progress row moves too, to 50 after this one read lesson.
		assertEquals(50, chapters.getChapterProgress("5104", user.getUserName(), UserSelection.STUDY.getCode())
				.getProgress());

		// The send runs off the test thread, so the test polls until the server's map for this
		// user holds "1" for the lesson.
		Chapters.waitFor("the progress on the server", () -> {
			Map<String, String> done = ChapterEndpoints.completions.get(user.getUserName());
			return done != null && "1".equals(done.get("510401"));
		});
		// Once nothing is left to send for the user, the local row has been flagged as sent.
		Chapters.waitFor("the progress marked sent", () -> lessons.getProgressForSendingData(user.getUserName()).isEmpty());
	}

	/**
	 * A completion that fails to send stays pending and goes out when the app is next launched.
	 */
	@Test
	public void aLessonReadWhileTheServerIsDownReachesItOnTheNextStart() throws Exception {
		HTMLBookActivity screen = open(5104, UserSelection.STUDY);
		// The server is stopped before setRead, so the send fails.
		StubServer.stop();
		try {
			// AsyncTasks run inline here, so the failing send is over inside setRead, before the
			// server is back. The finally block restores the executor and restarts the server even
			// if setRead throws.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the send runs, and fails, at once
			Chapters.js(screen).setRead();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			TestSupport.startServer();
		}
		// Nothing reached the server for this user.
		assertNull(ChapterEndpoints.completions.get(user.getUserName()));

		// A new launch goes through launcher, splash, post-login and category screen, each opened
		// from the intent the one before it started. The pending progress goes out during this
		// chain.
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		AppDriver.open(Chapters.nextStarted(ReaderGetStartedSplashActivity.class));
		AppDriver.open(Chapters.nextStarted(PostLoginActivity.class));
		AppDriver.open(Chapters.nextStarted(ScrollCategoryActivity.class));
		Chapters.waitFor("the progress on the server", () -> {
			Map<String, String> done = ChapterEndpoints.completions.get(user.getUserName());
			return done != null && "1".equals(done.get("510401"));
		});
		// A new manager reads the same database; it is opened before querying.
		GSLessonProgressManager lessons = new GSLessonProgressManager();
		lessons.openGSLessonProgressDB();
		Chapters.waitFor("the progress marked sent", () -> lessons.getProgressForSendingData(user.getUserName()).isEmpty());
	}

	/**
	 * logSizeOfViews is called from a worker thread, as a JavaScript bridge call would be. It must
	 * post its page load to the main thread.
	 */
	@Test
	public void theCardSizeCallbackLoadsThePageOnTheUiThread() throws Exception {
		HTMLBookActivity screen = open(5104, UserSelection.STUDY);
		WebView page = Chapters.page(screen);
		// The call passes an empty view list and a size string.
		Thread bridge = new Thread(() -> Chapters.js(screen).logSizeOfViews("[]", "100000"));
		bridge.start();
		bridge.join();
		// After join, goToStart has not yet loaded, so the work was posted and not run on the
		// calling thread.
		assertNotEquals("javascript:goToStart();", shadowOf(page).getLastLoadedUrl());
		// Idling the main looper runs the posted load.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:goToStart();", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * The lesson's report popup refuses to send without a reason and then posts an HTML report to
	 * the server.
	 */
	@Test
	public void theReportPopupSendsAnHtmlReport() throws Exception {
		HTMLBookActivity screen = open(5104, UserSelection.STUDY);
		// The count before the call lets the test find the new report by growth.
		int before = ReportEndpoints.reports.size();
		// The "1" passed here comes back in the report as htmlSubTopicId.
		Chapters.js(screen).logErrorReport("1");
		// The popup is polled for because it does not appear synchronously.
		Chapters.waitFor("the report popup", () -> ShadowDialog.getLatestDialog() != null);
		Dialog popup = ShadowDialog.getLatestDialog();

		// Confirming with no reason checked only toasts, and the popup stays open.
		popup.findViewById(R.id.yesBtn).performClick();
		assertEquals("Please select one reason.", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		((RadioButton) popup.findViewById(R.id.unclearRadioBtn)).setChecked(true);
		// With the unclear reason checked, confirming closes the popup and sends the report.
		popup.findViewById(R.id.yesBtn).performClick();
		assertFalse(popup.isShowing());
		Chapters.waitFor("the report", () -> ReportEndpoints.reports.size() > before);
		// The report carries type HTML, the open lesson's id, the sub-topic from the bridge call
		// and the text of the chosen reason.
		Map<String, String> report = ReportEndpoints.reports.get(ReportEndpoints.reports.size() - 1).fields;
		assertEquals("HTML", report.get("type"));
		assertEquals("510401", report.get("htmlTopicId"));
		assertEquals("1", report.get("htmlSubTopicId"));
		assertEquals("The explanation is unclear", report.get("htmlMsg"));
	}

	/**
	 * A course link in a lesson opens a downloaded chapter in the app. A link to a chapter not
	 * downloaded only toasts, and a link the server does not know goes to a browser.
	 */
	@Test
	public void aCourseLinkOpensItsChapterThroughTheServer() throws Exception {
		// Chapter 5101 is downloaded first, so the link that leads to it can open in the app.
		ArrayList<StoreBook> gettingStarted = Chapters.chaptersWith(5101);
		Chapters.download(gettingStarted.get(Chapters.indexOf(gettingStarted, 5101)));
		HTMLBookActivity screen = open(5104, UserSelection.STUDY);
		String link = "http://learnsite.example/excel/the-excel-window";
		// The link has to be in the lesson's HTML for the tap below to be realistic.
		assertTrue(Chapters.html(screen).contains(link));

		// The link is fed to the WebView client as a tap would be. It starts another lesson
		// screen, whose page shows the linked chapter's heading.
		shadowOf(Chapters.page(screen)).getWebViewClient().shouldOverrideUrlLoading(Chapters.page(screen), link);
		HTMLBookActivity linked = Robolectric.buildActivity(HTMLBookActivity.class,
				Chapters.nextStarted(HTMLBookActivity.class)).setup().get();
		assertTrue(Chapters.html(linked).contains("<h3>The workbook</h3>"));

		// a chapter not downloaded is not opened; a link the server does not know opens the browser
		Chapters.js(screen).loadAppLink("http://learnsite.example/excel/making-charts");
		// The chapter lookup is asynchronous, so the toast naming the missing chapter is polled
		// for.
		Chapters.waitFor("the toast", () -> "Please download the chapter Making Charts first."
				.equals(ShadowToast.getTextOfLatestToast()));
		Chapters.js(screen).loadAppLink("http://learnsite.example/blog");
		// The unknown address ends in a VIEW intent for a browser.
		Intent browser = Chapters.nextStarted(null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
	}
}
