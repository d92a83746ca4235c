package categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import start.AppDriver;
import testsupport.DownloadHost;
import testsupport.TestSupport;

/** A user signed up through the app, its category screens and chapter lists, as the tests use them. */
final class Screens {
	private Screens() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void goOffline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** One-tap sign-up, PostLoginActivity loads the course tree: the category screen it starts. */
	static ScrollCategoryActivity signUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
		TestSupport.newProcess(); // no screen of the app, no "downloaded" popup on screen yet
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		AppDriver.open(AppDriver.nextStarted(20000));
		return AppDriver.open(next(ScrollCategoryActivity.class));
	}

	/** The next screen the app starts, of the class expected. */
	static Intent next(Class<?> expected) {
		Intent intent = AppDriver.nextStarted(20000);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The row of a list showing the text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a category row: the intent of the screen it opens. */
	static Intent tapCategory(ScrollCategoryActivity screen, String name, Class<?> expected) {
		row((ListView) screen.findViewById(R.id.categoryListView), name).findViewById(R.id.bookRowLayout).performClick();
		return next(expected);
	}

	/** Sign-up, then the chapter screen of the leaf of "Excel Basics". */
	static ActivityController<MapCategoryActivity> basics(String leaf) {
		ScrollCategoryActivity basics = AppDriver.open(tapCategory(signUp(), "Excel Basics", ScrollCategoryActivity.class));
		return chapterScreen(tapCategory(basics, leaf, MapCategoryActivity.class));
	}

	static ActivityController<MapCategoryActivity> chapterScreen(Intent intent) {
		ActivityController<MapCategoryActivity> controller = Robolectric.buildActivity(MapCategoryActivity.class, intent)
				.setup();
		AppDriver.show(controller.get());
		return controller;
	}

	/** Shows the tab of the mode: its chapter list. */
	static ListView tab(MapCategoryActivity screen, String mode) {
		JazzyViewPager pager = (JazzyViewPager) screen.findViewById(R.id.jazzy_pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			if (pager.getAdapter().getPageTitle(i).toString().equals(mode)) pager.setCurrentItem(i, false);
		AppDriver.show(screen);
		View page = (View) pager.getmObjs().get(pager.getCurrentItem());
		return (ListView) page.findViewById(R.id.gsChapterListView);
	}

	static View chapter(MapCategoryActivity screen, String mode, String name) {
		return row(tab(screen, mode), name);
	}

	/**
	 * Taps a chapter not downloaded yet; the host completes its download; the "downloaded" popup
	 * comes in front of the chapter screen.
	 */
	static ActivityController<DownloadCompleteActivity> download(ActivityController<MapCategoryActivity> chapters,
			String mode, String name) {
		chapter(chapters.get(), mode, name).performClick();
		AppDriver.waitFor("the download", 10000, () -> DownloadHost.pending().length > 0);
		completeDownloads();
		Intent popup = next(DownloadCompleteActivity.class);
		chapters.pause();
		return Robolectric.buildActivity(DownloadCompleteActivity.class, popup).setup();
	}

	/** Taps a button of the popup, which then leaves the screen. */
	static void answer(ActivityController<DownloadCompleteActivity> popup, int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		popup.pause();
	}

	/** Downloads the chapter, answers "later" and is back on the chapter screen. */
	static void downloaded(ActivityController<MapCategoryActivity> chapters, String mode, String name) {
		answer(download(chapters, mode, name), R.id.noBtn);
		chapters.resume();
	}

	/** The host completes the downloads the app enqueued. */
	static int completeDownloads() {
		try {
			return DownloadHost.completeAll(() -> {});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
