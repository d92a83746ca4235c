/*
 * Drives the app under Robolectric from the get-started screen through the category screens to a
 * chapter list, starts a chapter download, pauses the chapter screen and then completes the
 * download. It then checks the single notification that is posted and follows its tap through the
 * notification screen and the launcher to the lesson. Screens are reached by clicking list rows
 * found by their text. Each started activity goes through next, so the test fails at the first
 * screen that comes out of order. DownloadHost holds the download as pending until completeAll
 * releases it.
 */
package notify;

import static notify.Notices.actions;
import static notify.Notices.assertStarts;
import static notify.Notices.only;
import static notify.Notices.open;
import static notify.Notices.tap;
import static notify.Notices.text;
import static notify.Notices.title;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pdf.ReaderGetStartedSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import start.AppDriver;
import testsupport.DownloadHost;
import testsupport.TestSupport;

/** "Chapter downloaded" while the app is not in front: the notification, and its tap opens the chapter. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNoticeTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Takes the activity that AppDriver reports as started next, with a limit of 20000, and fails
	 * unless it targets expected; the intent is returned so the caller can open it or read its
	 * extras.
	 */
	private static Intent next(Class<?> expected) {
		Intent intent = AppDriver.nextStarted(20000);
		assertStarts(expected, intent);
		return intent;
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals text exactly; a node is
	 * tested before its children, children go in index order, and null comes back when nothing
	 * matches, which row relies on.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** The row of the list that shows the text. */
	private static View row(ListView list, String text) {
		// Only the rows the ListView has laid out as child views are searched, so a row outside
		// them is not found and the AssertionError is raised.
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/**
	 * Clicks the bookRowLayout inside the row showing name, not the row itself, then expects that
	 * click to start expected.
	 */
	private static Intent openCategory(Activity screen, String name, Class<?> expected) {
		row((ListView) screen.findViewById(R.id.categoryListView), name).findViewById(R.id.bookRowLayout).performClick();
		return next(expected);
	}

	@Test
	public void chapterDownloadedWhileAwayNotifiesAndItsTapOpensTheChapter() throws Exception {
		TestSupport.newProcess();
		// The storage is marked mounted before any screen starts, so code that checks the external
		// storage state finds it usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		AppDriver.open(next(PostLoginActivity.class));
		Activity categories = AppDriver.open(next(ScrollCategoryActivity.class));
		// Categories nest: this click opens another ScrollCategoryActivity, and only the next one
		// reaches MapCategoryActivity.
		Activity basics = AppDriver.open(openCategory(categories, "Excel Basics", ScrollCategoryActivity.class));
		// The chapter screen is built through a controller rather than AppDriver.open so the test
		// can pause it later.
		ActivityController<MapCategoryActivity> chapters = Robolectric.buildActivity(MapCategoryActivity.class,
				openCategory(basics, "Getting Started", MapCategoryActivity.class)).setup();
		JazzyViewPager pager = (JazzyViewPager) chapters.get().findViewById(R.id.jazzy_pager);
		// Selects the page titled STUDY without animation; if no page has that title the current
		// page stays, and if several do the last one wins.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			if (pager.getAdapter().getPageTitle(i).toString().equals("STUDY")) pager.setCurrentItem(i, false);
		AppDriver.show(chapters.get());
		// The view of the current page is taken from getmObjs at the same index, and the chapter
		// list is looked up inside it.
		ListView study = (ListView) ((View) pager.getmObjs().get(pager.getCurrentItem()))
				.findViewById(R.id.gsChapterListView);
		row(study, "The Excel Window").performClick();
		// Clicking the chapter row must leave exactly one pending download before the app is sent
		// to the background.
		AppDriver.waitFor("the download", 10000, () -> DownloadHost.pending().length == 1);

		chapters.pause(); // the user leaves the app while the chapter downloads
		DownloadHost.completeAll(() -> AppDriver.waitFor("stored", 100, () -> true));
		// only() also asserts exactly one notification; action titles compare as a list's
		// toString, e.g. [Later, Open Chapter!] for two buttons.
		AppDriver.waitFor("the notification", 20000, () -> Notices.bar().size() > 0);
		Notification done = only();
		assertEquals("Excel Tutorial", title(done));
		assertEquals("Your book The Excel Window is downloaded!!", text(done));
		assertEquals("[Later, Open Chapter!]", actions(done));

		// the tap opens the app; its category screen then opens the chapter
		Intent launcher = open(tap(done.contentIntent));
		// The content tap goes through PushNotificationActivity, which open checks, and lands on
		// the launcher rather than on the chapter.
		assertStarts(ReaderAppLauncherActivity.class, launcher);
		AppDriver.open(launcher);
		// From the launcher the app runs its start-up chain: splash, then post-login, then the
		// category screen, each opened in turn.
		AppDriver.open(next(ReaderGetStartedSplashActivity.class));
		AppDriver.open(next(PostLoginActivity.class));
		AppDriver.open(next(ScrollCategoryActivity.class));
		// The lesson is an HTMLBookActivity whose current_open_book_book_id must be 5101, the
		// chapter whose download posted the notice.
		Intent lesson = next(HTMLBookActivity.class);
		assertEquals("5101", lesson.getStringExtra("current_open_book_book_id"));
	}
}
