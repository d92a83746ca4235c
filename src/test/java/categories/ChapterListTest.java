/*
 * Tests the chapter screen of a leaf category: one tab per mode, the rows in each tab, lock and
 * download icons, progress bars, the last score and seen-card count, and how the adapter handles a
 * download start for a row that was never built. Helpers read tab titles from the pager adapter,
 * chapter names from the list's built child views, and filled progress segments by their colour.
 * Progress, scores and seen cards are written by other screens or by LoginLibUtils, and the tests
 * check that they appear once the chapter screen is resumed or rebuilt.
 */
package categories;

import static categories.Screens.app;
import static categories.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.gs.adapter.ChapterListAdapter;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.AppDriver;
import testsupport.DownloadHost;
import testsupport.TestSupport;

/** The chapter lists of a leaf category (issue 7): tabs by mode, progress, scores, seen cards, locks. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Titles are read in page order, so comparing them with a list also checks the order of the
	 * tabs.
	 */
	private static List<String> tabs(MapCategoryActivity screen) {
		JazzyViewPager pager = (JazzyViewPager) screen.findViewById(R.id.jazzy_pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	/**
	 * Reads only the child views the ListView has built, not the adapter's data. It suits these
	 * short lists, where every row is laid out.
	 */
	private static List<String> chapters(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(text(list.getChildAt(i), R.id.chapterNameTxt));
		return names;
	}

	/**
	 * A segment counts as filled when its ColorDrawable background has the app colour. Reading one
	 * lesson of a three-lesson chapter fills 1 of the 5 segments, as the next test expects.
	 */
	private static int filledBars(View row) {
		int filled = 0;
		ViewGroup bars = (ViewGroup) row.findViewById(R.id.progressBarActualLayout);
		for (int i = 0; i < bars.getChildCount(); i++)
			if (((ColorDrawable) bars.getChildAt(i).getBackground()).getColor() == app().getResources()
					.getColor(R.color.appColor)) filled++;
		return filled;
	}

	@Test
	public void eachTabListsItsModesChaptersAndAPaidChapterStaysLocked() {
		ScrollCategoryActivity basics = AppDriver
				.open(Screens.tapCategory(Screens.signUp(), "Excel Basics", ScrollCategoryActivity.class));
		MapCategoryActivity gettingStarted = Screens
				.chapterScreen(Screens.tapCategory(basics, "Getting Started", MapCategoryActivity.class)).get();
		// Getting Started offers all three modes, and its tabs follow the fixed STUDY, TEST,
		// REVISE order.
		assertEquals(Arrays.asList("STUDY", "TEST", "REVISE"), tabs(gettingStarted));
		assertEquals(Arrays.asList("The Excel Window", "Entering Data"), chapters(Screens.tab(gettingStarted, "STUDY")));
		assertEquals(Arrays.asList("The Excel Window", "Entering Data"), chapters(Screens.tab(gettingStarted, "TEST")));
		// STUDY and TEST list the same two chapters, while REVISE holds only the flash-card
		// chapter.
		assertEquals(Arrays.asList("Shortcut Cards"), chapters(Screens.tab(gettingStarted, "REVISE")));

		MapCategoryActivity formulas = Screens
				.chapterScreen(Screens.tapCategory(basics, "Formulas", MapCategoryActivity.class)).get();
		// Formulas has no revise mode, so its screen has two tabs and no empty third page.
		assertEquals(Arrays.asList("STUDY", "TEST"), tabs(formulas));
		View free = Screens.chapter(formulas, "STUDY", "Cell References");
		assertEquals(View.VISIBLE, free.findViewById(R.id.downloadIcon).getVisibility());
		// Before download, a free chapter shows the download icon and hides its lock. INVISIBLE
		// keeps the lock's space in the row.
		assertEquals(View.INVISIBLE, free.findViewById(R.id.lockIcon).getVisibility());
		View paid = Screens.chapter(formulas, "STUDY", "Functions");
		assertEquals(View.VISIBLE, paid.findViewById(R.id.lockIcon).getVisibility());
		// A paid chapter shows the reverse: the lock is visible and the download icon is hidden.
		assertEquals(View.INVISIBLE, paid.findViewById(R.id.downloadIcon).getVisibility());
		// nothing is bought here: a tap or a long press neither downloads nor opens it
		paid.performClick();
		// The long press, which elsewhere offers a fresh download, is refused as well.
		paid.performLongClick();
		// The screen is shown again so the checks below see the state after both gestures.
		AppDriver.show(formulas);
		assertEquals(0, DownloadHost.pending().length);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The lock belongs to the chapter rather than the tab, so the same chapter is locked under
		// TEST too.
		assertEquals(View.VISIBLE, Screens.chapter(formulas, "TEST", "Functions").findViewById(R.id.lockIcon).getVisibility());
	}

	@Test
	public void rowsShowProgressLastScoreAndSeenCardsAndRefreshOnReturn() {
		// A controller rather than an activity is kept so the same screen can be resumed after the
		// lesson is read.
		ActivityController<MapCategoryActivity> chapters = Screens.basics("Getting Started");
		// reading one of the three lessons of a chapter: one bar of five when the user is back
		Screens.answer(Screens.download(chapters, "STUDY", "The Excel Window"), R.id.yesBtn);
		// Answering yes on the download popup opens the lesson in HTMLBookActivity.
		HTMLBookActivity lesson = AppDriver.open(Screens.next(HTMLBookActivity.class));
		((HTMLListTopicFragment.WebAppInterface) shadowOf(findWebView(lesson.findViewById(R.id.topicContainer))).getJavascriptInterface("Android")).setRead();
		// setRead goes through the lesson web view's "Android" JavaScript interface. Resuming the
		// chapter screen makes it rebuild its rows with the new progress.
		chapters.resume();
		View read = Screens.chapter(chapters.get(), "STUDY", "The Excel Window");
		assertEquals(View.VISIBLE, read.findViewById(R.id.progressBarActualLayout).getVisibility());
		assertEquals(1, filledBars(read));

		// the chapter's last test score (as the result screen keeps it) and the flash cards seen
		TestScoreTO score = new TestScoreTO();
		// Book id "5101" with topic "0" ties the score to The Excel Window, the chapter other
		// tests open with book id 5101.
		score.setBookId("5101");
		score.setTopicId("0");
		score.setUserScore(7);
		score.setTotalScore(10);
		// Stored the way the result screen stores a finished test, with no test being taken here.
		LoginLibUtils.putTestGiven(app(), score);
		// The card chapter must be downloaded first, or the tap below would start a download
		// instead of opening the cards.
		Screens.downloaded(chapters, "REVISE", "Shortcut Cards");
		Screens.chapter(chapters.get(), "REVISE", "Shortcut Cards").performClick();
		FlipCardActivity cards = AppDriver.open(Screens.next(FlipCardActivity.class));
		AppDriver.tap(cards, R.id.flipCardRightArrow); // the first card and the next are shown: seen

		// a later visit of the screen shows them all
		MapCategoryActivity again = Screens.chapterScreen(chapters.get().getIntent()).get();
		// A new screen instance built from the same intent still shows the read progress, so it is
		// stored rather than held by the old screen.
		assertEquals(1, filledBars(Screens.chapter(again, "STUDY", "The Excel Window")));
		View test = Screens.chapter(again, "TEST", "The Excel Window");
		// The last score is shown as user score over total score: 7 of 10 gives "7/10".
		assertEquals("7/10", text(test, R.id.lastScoreTxt));
		assertEquals(View.VISIBLE, test.findViewById(R.id.lastScoreTxt).getVisibility());
		// The REVISE row reuses lastScoreTxt for the cards seen: 2 of the chapter's 8 cards.
		assertEquals("2/8", text(Screens.chapter(again, "REVISE", "Shortcut Cards"), R.id.lastScoreTxt));
	}

	@Test
	public void aDownloadStartedForARowNotYetBuiltLeavesTheOthersAlone() {
		// Two hand-made books, both shown and both selected for STUDY, so the adapter lists both
		// under that mode with no server involved.
		ArrayList<StoreBook> books = new ArrayList<StoreBook>();
		for (String id : new String[] { "5101", "5102" }) {
			StoreBook book = new StoreBook();
			book.setBookID(id);
			book.setProjectID(id);
			book.setName("Chapter " + id);
			book.setShow(true);
			book.getSelections().add(LoginLibUtils.UserSelection.STUDY);
			books.add(book);
		}
		// The same list is passed twice and the progress list is empty, so neither row shows
		// progress.
		ChapterListAdapter adapter = new ChapterListAdapter(app(), books, books, new ArrayList<GSChapterProgress>(),
				LoginLibUtils.UserSelection.STUDY);
		View second = adapter.getView(1, null, null); // the list was scrolled: only the second row was built
		// The update for position 0, whose row was never built, must not stop the one for position
		// 1, which then hides the built row's download icon.
		MapViewItemOnClickListener listener = adapter.getLocalMapViewItemOnClickListener();
		listener.updateDownloadStartUI(0, books);
		listener.updateDownloadStartUI(1, books);
		assertEquals(View.GONE, second.findViewById(R.id.downloadIcon).getVisibility());
	}

	/**
	 * Depth-first search that returns the first WebView found under the given view, or null. The
	 * lesson's web view sits at an unknown depth inside the topic container.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
