/*
 * Robolectric tests drive the course-category screens against a test server started once for the
 * class. They cover the top list shown after sign-up, a branch's module list, a leaf's chapter
 * screen and the quiz header row. Each test begins with Screens.signUp(), reads rows through the
 * private list helper and opens the intents the screens fire through AppDriver. The quiz tests
 * check the group id saved when a quiz opens, the offline toast, the three-quiz limit that removes
 * the header, and the flag in the "purchases" preferences that brings the header back. The last
 * test checks that the quiz flag can be written and read back when the app targets Android N.
 */
package categories;

import static categories.Screens.app;
import static categories.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.gs.adapter.ScrollAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;
import testsupport.TestSupport;

/** The category screens (issue 7): the course tree after sign-up, its branches and leaves, the quiz header. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/**
	 * Runs once before any test of the class, so every test reads the same category tree and icons
	 * from the same server.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * The adapter count read through this list includes the quiz header row whenever that header
	 * is shown, which is why the top level counts 3 for two categories.
	 */
	private static ListView list(ScrollCategoryActivity screen) {
		return (ListView) screen.findViewById(R.id.categoryListView);
	}

	@Test
	public void theTreeBrowsesFromCategoryToModulesToChapters() {
		ScrollCategoryActivity top = Screens.signUp();
		// The top screen's action bar carries the course name, not a category name.
		assertEquals("MS Excel Tutorial", top.getSupportActionBar().getTitle());
		// the quiz header, then each category with its module or chapter count and its icon
		assertEquals(3, list(top).getAdapter().getCount());
		assertEquals(View.VISIBLE, top.findViewById(R.id.quizMenu).getVisibility());
		View basics = Screens.row(list(top), "Excel Basics");
		// A branch counts its modules and a leaf counts its chapters, and the word stays plural
		// for a count of one: "2 Modules" here, "1 Chapters" on the next line.
		assertEquals("2 Modules", text(basics, R.id.chapterCountTxt));
		assertEquals("1 Chapters", text(Screens.row(list(top), "Charts and Data"), R.id.chapterCountTxt));
		ImageView icon = (ImageView) basics.findViewById(R.id.bookImg);
		// The icon arrives from the server after the row is built, so the test waits up to the
		// 10000 limit until the drawable's bitmap is 334 pixels wide instead of asserting at once.
		AppDriver.waitFor("the icon from the server", 10000,
				() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 334);

		// a branch opens its modules (no quiz header there), a leaf its chapters
		Intent branch = Screens.tapCategory(top, "Excel Basics", ScrollCategoryActivity.class);
		// Tapping a branch opens another ScrollCategoryActivity flagged with "secondActivity".
		// That level has no quiz header, so its adapter counts exactly the two modules.
		assertTrue(branch.getBooleanExtra("secondActivity", false));
		ScrollCategoryActivity modules = AppDriver.open(branch);
		assertEquals("Excel Basics", modules.getSupportActionBar().getTitle());
		assertEquals(2, list(modules).getAdapter().getCount());
		assertEquals("3 Chapters", text(Screens.row(list(modules), "Getting Started"), R.id.chapterCountTxt));
		// A leaf inside the module list opens a MapCategoryActivity; chapterScreen builds it from
		// the tapped intent and get() returns the activity.
		MapCategoryActivity formulas = Screens
				.chapterScreen(Screens.tapCategory(modules, "Formulas", MapCategoryActivity.class)).get();
		assertEquals("Formulas", formulas.getSupportActionBar().getTitle());
		Screens.chapter(formulas, "STUDY", "Cell References");

		// A leaf on the top level skips the module level and opens its chapter screen directly.
		MapCategoryActivity charts = Screens
				.chapterScreen(Screens.tapCategory(top, "Charts and Data", MapCategoryActivity.class)).get();
		Screens.chapter(charts, "STUDY", "Making Charts");
	}

	@Test
	public void theQuizHeaderStartsTheCoursesQuizWhenOnline() {
		ScrollCategoryActivity top = Screens.signUp();
		// The header row acts as the quiz button; the intent it fires is taken by Screens.next
		// before the quiz activity is opened from it.
		top.findViewById(R.id.quizMenu).performClick();
		StarterKitActivity quiz = AppDriver.open(Screens.next(StarterKitActivity.class));
		// Once the quiz is open, the group id saved for the app is the course's 4441, the same
		// number the purchase key in a later test is built from.
		assertEquals(4441, LoginLibUtils.getGroupId(app()));
		View loading = quiz.findViewById(R.id.loadingQuestionProgressBar);
		// The loading bar turning GONE marks the questions as loaded, so the quiz is fully started
		// before the offline half runs.
		AppDriver.waitFor("the questions", 20000, () -> loading.getVisibility() == View.GONE);

		Screens.goOffline();
		top.findViewById(R.id.quizMenu).performClick();
		assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());
		// The first quiz intent was already consumed by Screens.next, so null here means the
		// offline click started nothing at all.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void afterThreeQuizzesADayTheHeaderGoesUnlessTheCourseWasBought() {
		ScrollCategoryActivity top = Screens.signUp();
		// Three quizzes are played in a row, each waited on until its questions load, which is
		// what the day's limit counts.
		for (int quiz = 0; quiz < 3; quiz++) {
			top.findViewById(R.id.quizMenu).performClick();
			StarterKitActivity played = AppDriver.open(Screens.next(StarterKitActivity.class));
			View loading = played.findViewById(R.id.loadingQuestionProgressBar);
			AppDriver.waitFor("the questions", 20000, () -> loading.getVisibility() == View.GONE);
		}
		// Reopening the top screen from its own intent rebuilds the list. The count drops from 3
		// to 2 and findViewById returns null because the header row is no longer built.
		ScrollCategoryActivity again = AppDriver.open(top.getIntent());
		assertEquals(2, list(again).getAdapter().getCount());
		assertNull(again.findViewById(R.id.quizMenu));

		// bought (nothing is bought in the app: set here, as a store would)
		app().getSharedPreferences("purchases", Context.MODE_PRIVATE).edit().putBoolean("group_4441", true).commit();
		// commit writes the preference synchronously, so the screen built here already reads
		// "group_4441" and shows the header again despite the three quizzes.
		ScrollCategoryActivity bought = AppDriver.open(top.getIntent());
		assertEquals(View.VISIBLE, bought.findViewById(R.id.quizMenu).getVisibility());
	}

	@Test
	public void theQuizFlagIsKeptWhereThePlatformRefusesWorldWritableFiles() {
		// Raising targetSdkVersion to N makes the platform reject world-readable or world-writable
		// preference modes. The flag must still start out true and read back as false after being
		// written.
		app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		assertTrue(ScrollAdapter.showQuizNoThanks(app()));
		ScrollAdapter.putShowQuizNothanks(app(), false);
		assertFalse(ScrollAdapter.showQuizNoThanks(app()));
	}
}
