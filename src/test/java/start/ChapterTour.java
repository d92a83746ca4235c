/*
 * Walks the category screens, printing each through AppDriver. From the category list it opens a
 * branch, then a leaf's chapter list, taps a chapter so the app queues a download, completes it
 * through DownloadHost, taps OPEN on the download-complete popup and reports the opened lesson as
 * read. firstVisit takes the category screen reached right after sign-up; laterVisit takes the one
 * from a later launch and reprints the progress bars. The chapter list is kept as an
 * ActivityController so it can be paused while the popup and lesson are in front and resumed
 * afterwards. Rows are found by exact text among the list's current children.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.DownloadHost;

/**
 * The start command's walk through the category screens (issue 7): a branch, a leaf's chapters, a
 * chapter's download (the host's part done by DownloadHost), its "downloaded" popup and the lesson
 * it opens; on a later launch the chapter list with the progress kept.
 */
final class ChapterTour {
	private ChapterTour() {}

	/** From the category screen after sign-up. */
	static void firstVisit(Activity categories) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
		System.out.println("\n##### browse: a branch opens its modules, a leaf its chapters");
		Activity basics = AppDriver.open(tap(categories, R.id.categoryListView, "Excel Basics"));
		// Built through a controller rather than AppDriver.open so the same instance can be paused
		// and resumed around the popup and lesson.
		ActivityController<MapCategoryActivity> chapters = Robolectric.buildActivity(MapCategoryActivity.class,
				tap(basics, R.id.categoryListView, "Getting Started")).setup();
		AppDriver.show(chapters.get());

		System.out.println("\n##### download a chapter and open it");
		tap(chapters.get(), "The Excel Window");
		// The tap only queues a request; this waits until DownloadHost reports at least one
		// pending.
		AppDriver.waitFor("the download", 10000, () -> DownloadHost.pending().length > 0);
		AppDriver.show(chapters.get());
		// Only the first pending download is completed.
		long id = DownloadHost.pending()[0];
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		// DownloadHost.complete runs while this message is built, so the download is reported
		// complete before nextStarted waits for the popup.
		System.out.println("\n(host) DownloadManager fetches "
				+ shadowOf(shadowOf(manager).getRequest(id)).getUri() + " into "
				+ DownloadHost.complete(id) + " and reports it complete");
		Intent downloaded = AppDriver.nextStarted(30000);
		// Paused as the popup comes in front, as a screen switch on a device would do.
		chapters.pause();
		ActivityController<DownloadCompleteActivity> popup = Robolectric
				.buildActivity(DownloadCompleteActivity.class, downloaded).setup();
		AppDriver.show(popup.get());
		System.out.println("\n[tap] OPEN");
		// OPEN belongs to the popup's dialog, not the activity's own views, so it is found through
		// the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		popup.pause();
		Activity lesson = AppDriver.open(AppDriver.nextStarted(30000));
		WebView page = find(lesson.findViewById(R.id.topicContainer), WebView.class);
		// The lesson HTML comes from the last loadDataWithBaseURL call; the text between the first
		// <h3> and </h3> is printed as the page title.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		System.out.println("  page: " + html.substring(html.indexOf("<h3>") + 4, html.indexOf("</h3>")) + " ...");
		// the page's script reports the lesson read
		((HTMLListTopicFragment.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).setRead();

		System.out.println("\n##### back on the chapter list");
		// Resumed after the lesson was marked read, then reprinted with its progress bars.
		chapters.resume();
		AppDriver.show(chapters.get());
		printProgress(chapters.get());
	}

	/** From the category screen of a later launch: the chapter list keeps the download and progress. */
	static void laterVisit(Activity categories) {
		System.out.println("\n##### the chapters again");
		Activity basics = AppDriver.open(tap(categories, R.id.categoryListView, "Excel Basics"));
		printProgress(AppDriver.open(tap(basics, R.id.categoryListView, "Getting Started")));
	}

	/** The progress bars of the chapters on the tab shown. */
	private static void printProgress(Activity chapters) {
		JazzyViewPager pager = (JazzyViewPager) chapters.findViewById(R.id.jazzy_pager);
		// Only the pager's current page is read; its list is found in the view stored at that
		// index in getmObjs.
		ListView list = (ListView) ((View) pager.getmObjs().get(pager.getCurrentItem()))
				.findViewById(R.id.gsChapterListView);
		// Only rows that exist as list children are printed, so rows scrolled out of view are
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ViewGroup bars = (ViewGroup) row.findViewById(R.id.progressBarActualLayout);
			String name = "  " + ((TextView) row.findViewById(R.id.chapterNameTxt)).getText();
			// A hidden progress layout marks a chapter not downloaded.
			if (bars.getVisibility() != View.VISIBLE) {
				System.out.println(name + ": not downloaded");
				continue;
			}
			// A bar counts as filled when its ColorDrawable color equals the app color resource;
			// three such bars print progress 3 of 5, the 5 being fixed in the text rather than
			// counted.
			int filled = 0;
			for (int b = 0; b < bars.getChildCount(); b++)
				if (((ColorDrawable) bars.getChildAt(b).getBackground()).getColor() == chapters.getResources()
						.getColor(R.color.appColor)) filled++;
			System.out.println(name + ": progress " + filled + " of 5 bars");
		}
	}

	/** Taps the row showing the text in the list: the screen it starts. */
	private static Intent tap(Activity screen, int listId, String text) {
		// Taps the inner bookRowLayout of the first row whose subtree shows exactly this text and
		// returns the intent the app then starts, waiting up to 30 seconds.
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text)) {
				System.out.println("\n[tap] " + text);
				list.getChildAt(i).findViewById(R.id.bookRowLayout).performClick();
				return AppDriver.nextStarted(30000);
			}
		throw new AssertionError("no row " + text);
	}

	/** Taps the chapter row showing the name on the tab shown. */
	private static void tap(MapCategoryActivity chapters, String name) {
		JazzyViewPager pager = (JazzyViewPager) chapters.findViewById(R.id.jazzy_pager);
		ListView list = (ListView) ((View) pager.getmObjs().get(pager.getCurrentItem()))
				.findViewById(R.id.gsChapterListView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), name)) {
				System.out.println("\n[tap] " + name);
				// Chapter rows take the click on the row itself, unlike category rows where
				// bookRowLayout takes it.
				list.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no chapter " + name);
	}

	/**
	 * Depth-first search for a TextView whose text equals the given one exactly; hidden views are
	 * searched too.
	 */
	private static boolean find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (find(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/**
	 * Depth-first: returns the view itself if it is of the type, else the first match among its
	 * children in order, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
