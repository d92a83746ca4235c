/*
 * Drives chapter downloads from the rows of the Getting Started chapter screen. It covers the
 * request URL, the completion popup that opens the lesson, the offline prompt, the stall timeout,
 * failed and empty files, a long-press redownload, a version update and Download All. DownloadHost
 * plays the download manager's side by listing pending ids and completing or failing them. Helpers
 * wait for the id enqueued last and press a button of the latest alert dialog, then drain the main
 * looper so the work the click posted has run before the next assertion.
 */
package categories;

import static categories.Screens.app;
import static categories.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.download.FileDownloadHelper;
import com.zenrono.loginlibrary.popup.DownloadFailedActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;
import testsupport.DownloadHost;
import testsupport.TestSupport;

/** Downloading chapters from their rows (issue 7); the host's part of DownloadManager is DownloadHost. */
@RunWith(RobolectricTestRunner.class)
public class DownloadChapterTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** The download the app enqueued last, waited for. */
	private static long enqueued() {
		// Waits up to the 10000 limit until something is pending and returns the last id, so each
		// call after a tap yields the download that tap started.
		AppDriver.waitFor("the download", 10000, () -> DownloadHost.pending().length > 0);
		long[] pending = DownloadHost.pending();
		return pending[pending.length - 1];
	}

	private static AlertDialog prompt() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(int button) {
		prompt().getButton(button).performClick();
		// Idling the main looper runs what the click posted, such as starting an activity or a
		// download, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapDownloadsStoresAndOpensTheChapter() {
		ActivityController<MapCategoryActivity> chapters = Screens.basics("Getting Started");
		View row = Screens.chapter(chapters.get(), "STUDY", "The Excel Window");
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadIcon).getVisibility());
		row.performClick();
		DownloadManager.Request request = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(enqueued());
		assertEquals("http://files.example/chapters/5101/version-2", shadowOf(request).getUri().toString());
		// While the download runs, the row swaps the download icon for its progress icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadIconProgressIcon).getVisibility());

		// Exactly one download was pending, and completing it makes the app start
		// DownloadCompleteActivity.
		assertEquals(1, Screens.completeDownloads());
		Intent downloaded = Screens.next(DownloadCompleteActivity.class);
		// The chapter screen is paused so the popup can be built as a real foreground activity
		// from that intent.
		chapters.pause();
		ActivityController<DownloadCompleteActivity> popup = Robolectric.buildActivity(DownloadCompleteActivity.class,
				downloaded).setup();
		assertEquals("'The Excel Window' has been downloaded.",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.titleTxt));
		// Answering yes on the popup opens the downloaded chapter as a lesson with book id 5101.
		Screens.answer(popup, R.id.yesBtn);
		Intent lesson = Screens.next(HTMLBookActivity.class);
		assertEquals("5101", lesson.getStringExtra("current_open_book_book_id"));

		// back on the list the chapter is downloaded: its progress instead of the download icon
		chapters.resume();
		row = Screens.chapter(chapters.get(), "STUDY", "The Excel Window");
		// INVISIBLE rather than GONE: the download icon keeps its place while the progress bars
		// show.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.downloadIcon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBarActualLayout).getVisibility());
	}

	@Test
	public void offlineATapOffersTheWirelessSettings() {
		MapCategoryActivity chapters = Screens.basics("Getting Started").get();
		Screens.goOffline();
		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		// Offline, a tap queues nothing and asks instead through a dialog titled "Book not
		// downloaded!".
		assertEquals("Book not downloaded!", shadowOf(prompt()).getTitle());
		assertEquals(0, DownloadHost.pending().length);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The positive button opens the system wireless settings.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void noBytesAfterThirtySecondsShowsTheFailedDownloadScreen() {
		MapCategoryActivity chapters = Screens.basics("Getting Started").get();
		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		enqueued();
		// The 40000 wait outlasts the app's 30-second check, so with no bytes arriving the app
		// opens DownloadFailedActivity.
		DownloadFailedActivity failed = AppDriver.open(AppDriver.nextStarted(40000));
		assertEquals("Your internet connection is not working.", shadowOf(prompt()).getTitle());
		answer(AlertDialog.BUTTON_NEGATIVE);
		// The negative button closes the failure screen.
		assertTrue(failed.isFinishing());
	}

	@Test
	public void aFailedDownloadSaysSoAndTheNextTapDownloadsAgain() throws Exception {
		MapCategoryActivity chapters = Screens.basics("Getting Started").get();
		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		DownloadHost.fail(enqueued());
		assertEquals("Network not found!", ShadowToast.getTextOfLatestToast());
		// Exactly one toast confirms that the failure is reported once, not on every status check.
		assertEquals("the failure is told once", 1, ShadowToast.shownToastCount());
		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		// The failed download is not kept as in progress, so the next tap enqueues a new one.
		enqueued();
	}

	@Test
	public void theStallCheckLeavesADownloadRemovedMeanwhile() throws Exception {
		DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/chapters/5101/version-2")));
		// The download is removed before the check runs, as if cancelled during the 30 seconds.
		downloads.remove(id);
		FileDownloadHelper helper = new FileDownloadHelper("book") {
			@Override public boolean verifyDownloadCancel() { return false; }
			@Override public void publishDownloadProgress(int progress, int total) {}
			@Override public void postSuccessfulDownload(String filePath) {}
			@Override public void postSuccessfulFailed() {}
			@Override public void postFailureDownload() {}
		};
		// what the 30-second timer runs
		Method check = FileDownloadHelper.class.getDeclaredMethod("checkIfDownloadStarted", long.class, Context.class);
		check.setAccessible(true);
		check.invoke(helper, id, app());
		// For a download that is gone the check starts no failure screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aLongPressDownloadsTheChapterAgain() {
		ActivityController<MapCategoryActivity> chapters = Screens.basics("Getting Started");
		// The chapter is made downloaded first; the long press is only offered for a chapter that
		// is already downloaded.
		Screens.downloaded(chapters, "STUDY", "The Excel Window");
		Screens.chapter(chapters.get(), "STUDY", "The Excel Window").performLongClick();
		assertEquals("Download Chapter", shadowOf(prompt()).getTitle());
		assertEquals("Facing problem while opening the chapter? Please download again.", shadowOf(prompt()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Accepting enqueues a new download, and completing it leads to the same completion popup
		// as a first download.
		enqueued();
		Screens.completeDownloads();
		Screens.next(DownloadCompleteActivity.class);
	}

	@Test
	public void aRedownloadRemovesTheOldCopyAndATapWaitsWhileTheZipIsWritten() throws Exception {
		ActivityController<MapCategoryActivity> chapters = Screens.basics("Getting Started");
		Screens.downloaded(chapters, "STUDY", "The Excel Window");
		// The unpacked folder of book 5101, whose path FileUtils derives from the chapter's zip
		// path; it must exist before the redownload.
		File folder = new File(FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(app(), "5101")));
		assertTrue(folder.isDirectory());
		Screens.chapter(chapters.get(), "STUDY", "The Excel Window").performLongClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		DownloadManager.Request request = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(enqueued());
		// The old copy is deleted as soon as the new download is enqueued, not once it completes.
		assertFalse("the old copy is removed before downloading again", folder.exists());

		// the host is still writing the zip
		Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), new byte[] { 'P', 'K', 3, 4 });
		// A few bytes sit at the destination while the status is RUNNING. A tap must then only ask
		// the user to wait instead of opening the partly written file.
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		Screens.chapter(chapters.get(), "STUDY", "The Excel Window").performClick();
		assertEquals("Please wait, the chapter is being downloaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyFileIsAFailedDownloadAndTheNextTapDownloadsAgain() throws Exception {
		MapCategoryActivity chapters = Screens.basics("Getting Started").get();
		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		DownloadHost.fail(enqueued()); // the first download's id is 0, which the app takes for none
		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		// This second download has a nonzero id, so the app tracks it.
		long id = enqueued();

		// the server sent an empty file
		DownloadManager.Request request = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(id);
		new File(shadowOf(request).getDestination().getPath()).createNewFile();
		// An existing but empty destination reported as SUCCESSFUL stands for the server sending
		// an empty file.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// More than one receiver for the completion broadcast means the app's own listener is
		// registered before the broadcast is sent.
		AppDriver.waitFor("the app listening", 5000, () -> shadowOf(app()).getReceiversForIntent(done).size() > 1);
		app().sendBroadcast(done);
		// Idling delivers the broadcast, so the app processes the empty file before the next tap.
		shadowOf(Looper.getMainLooper()).idle();

		Screens.chapter(chapters, "STUDY", "The Excel Window").performClick();
		// A new id shows the empty file was treated as failed and the chapter was not considered
		// downloaded.
		assertNotEquals(id, enqueued());
	}

	@Test
	public void aNewerVersionInTheTreeIsOfferedAndDownloadedAsAnUpdate() throws Exception {
		ActivityController<MapCategoryActivity> chapters = Screens.basics("Getting Started");
		Screens.downloaded(chapters, "STUDY", "The Excel Window");
		// The stored version is 1.0 before the course tree changes.
		assertEquals("1.0", LoginLibUtils.getVersionNumber(app(), "5101"));

		// the course tree now has version 2.0 of the chapter
		Intent intent = chapters.get().getIntent();
		ArrayList<CourseCategory> categories = intent.getParcelableArrayListExtra("courseCategory");
		// The list is changed in place inside the intent, so a screen built from that intent sees
		// version 2.0 for the chapter's first project.
		categories.get(intent.getIntExtra("clickedView", 0)).getProjectsArr().get(0).setVersion("2.0");
		MapCategoryActivity updated = Screens.chapterScreen(intent).get();
		Screens.chapter(updated, "STUDY", "The Excel Window").performClick();
		assertEquals("New version of the chapter is available", shadowOf(prompt()).getTitle());
		// Accepting the update enqueues a download whose reference is stored under the book id and
		// new version, "5101_2.0".
		answer(AlertDialog.BUTTON_POSITIVE);
		// enqueued as the download of version 2.0
		AppDriver.waitFor("the update", 10000, () -> Arrays.stream(DownloadHost.pending())
				.anyMatch(id -> id == LoginLibUtils.getVersionDownloadReference(app(), "5101_2.0")));
		// Completing it shows the update toast, and the stored version turns to 2.0 only after
		// that, so the test waits up to the 20000 limit.
		Screens.completeDownloads();
		assertTrue(ShadowToast.showedToast("New version of book The Excel Window is downloaded : "));
		AppDriver.waitFor("the new version stored", 20000,
				() -> "2.0".equals(LoginLibUtils.getVersionNumber(app(), "5101")));
	}

	@Test
	public void downloadAllFetchesEachChapterOfTheTabInTurn() throws Exception {
		ActivityController<MapCategoryActivity> chapters = Screens.basics("Getting Started");
		// Selecting STUDY first makes Download All act on that tab's two chapters.
		Screens.tab(chapters.get(), "STUDY");
		RoboMenu menu = new RoboMenu(chapters.get());
		// The options menu is built by hand through onCreatePanelMenu, and its first item is then
		// selected as a tap would select it.
		chapters.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Download All", menu.getItem(0).getTitle().toString());
		chapters.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals("Download All Chapters", shadowOf(prompt()).getTitle());
		answer(AlertDialog.BUTTON_POSITIVE);

		// The second download is enqueued only after the first completes, which is what
		// downloading in turn means.
		long first = enqueued();
		DownloadHost.complete(first);
		long second = enqueued();
		assertNotEquals(first, second);
		DownloadHost.complete(second);
		// Book 5102 having a stored version shows the second chapter was unpacked too.
		AppDriver.waitFor("both stored", 20000, () -> LoginLibUtils.getVersionNumber(app(), "5102") != null);
		// Unlike a single download, Download All starts no completion popup.
		assertNull("no popup while downloading all", shadowOf(app()).getNextStartedActivity());
		// Pausing and resuming rebuilds the rows, and both chapters now hide their download icon.
		chapters.pause().resume();
		for (String name : new String[] { "The Excel Window", "Entering Data" })
			assertEquals(View.INVISIBLE,
					Screens.chapter(chapters.get(), "STUDY", name).findViewById(R.id.downloadIcon).getVisibility());
	}
}
