package categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;
import testsupport.DownloadHost;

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

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The row of a list showing the text (rows are built as the list lays them out). */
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

	/** Taps a category row: the screen it opens. */
	static <T extends Activity> T openCategory(ScrollCategoryActivity screen, String name, Class<T> expected) {
		row(list(screen, R.id.categoryListView), name).findViewById(R.id.bookRowLayout).performClick();
		return AppDriver.open(next(expected));
	}

	/** Sign-up, then the chapters of "Excel Basics" / "Getting Started". */
	static MapCategoryActivity gettingStarted() {
		ScrollCategoryActivity basics = openCategory(signUp(), "Excel Basics", ScrollCategoryActivity.class);
		return openCategory(basics, "Getting Started", MapCategoryActivity.class);
	}

	/** The chapter list of the tab shown. */
	static ListView chapters(MapCategoryActivity screen) {
		JazzyViewPager pager = (JazzyViewPager) screen.findViewById(R.id.jazzy_pager);
		View page = (View) pager.getmObjs().get(pager.getCurrentItem());
		return (ListView) page.findViewById(R.id.gsChapterListView);
	}

	/** Shows the tab of the mode and lays its list out. */
	static ListView tab(MapCategoryActivity screen, String mode) {
		JazzyViewPager pager = (JazzyViewPager) screen.findViewById(R.id.jazzy_pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			if (pager.getAdapter().getPageTitle(i).toString().equals(mode)) pager.setCurrentItem(i, false);
		AppDriver.show(screen);
		return chapters(screen);
	}

	/** The host completes the downloads the app enqueued (and those they start). */
	static int completeDownloads() {
		try {
			return DownloadHost.completeAll(() -> AppDriver.waitFor("stored", 100, () -> true));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
