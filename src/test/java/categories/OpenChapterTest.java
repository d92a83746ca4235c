/*
 * Opens each kind of downloaded chapter from its tab and checks what appears. A one-lesson chapter
 * starts HTMLBookActivity with its book id, and a chapter of several lessons shows a
 * MulitpleTestViewDialog listing three lessons. Flash cards start FlipCardActivity with an int
 * "projectId", and a chapter test starts TestInstructionActivity with "projectId" as a string. All
 * four chapters are made downloaded first, so each tap opens the chapter instead of starting a
 * download.
 */
package categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;
import testsupport.TestSupport;

/** A downloaded chapter opens from its tab by its kind (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class OpenChapterTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void eachKindOfChapterOpensFromItsTab() {
		ScrollCategoryActivity basics = AppDriver
				.open(Screens.tapCategory(Screens.signUp(), "Excel Basics", ScrollCategoryActivity.class));
		ActivityController<MapCategoryActivity> chapters = Screens
				.chapterScreen(Screens.tapCategory(basics, "Getting Started", MapCategoryActivity.class));
		Screens.downloaded(chapters, "STUDY", "The Excel Window");
		Screens.downloaded(chapters, "STUDY", "Entering Data");
		Screens.downloaded(chapters, "REVISE", "Shortcut Cards");

		// a lesson
		Screens.chapter(chapters.get(), "STUDY", "The Excel Window").performClick();
		assertEquals("5101", Screens.next(HTMLBookActivity.class).getStringExtra("current_open_book_book_id"));
		// a chapter of several lessons: the list of its lessons
		Screens.chapter(chapters.get(), "STUDY", "Entering Data").performClick();
		// The lesson list shows as a dialog rather than a new activity, and only after a delay, so
		// the test waits up to the 20000 limit for the latest dialog to be of that type.
		AppDriver.waitFor("the lesson list", 20000, () -> ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog);
		Dialog lessons = ShadowDialog.getLatestDialog();
		assertTrue(lessons.isShowing());
		assertEquals(3, ((ListView) lessons.findViewById(R.id.topicListView)).getAdapter().getCount());
		// flash cards
		Screens.chapter(chapters.get(), "REVISE", "Shortcut Cards").performClick();
		// For flash cards "projectId" is an int extra, 5103, while the test screen below receives
		// it as the string "5104".
		assertEquals(5103, Screens.next(FlipCardActivity.class).getIntExtra("projectId", 0));

		// a chapter test
		ActivityController<MapCategoryActivity> formulas = Screens
				.chapterScreen(Screens.tapCategory(basics, "Formulas", MapCategoryActivity.class));
		// Formulas is opened separately because Getting Started has no test chapter here; only the
		// free chapter is downloaded.
		Screens.downloaded(formulas, "TEST", "Cell References");
		Screens.chapter(formulas.get(), "TEST", "Cell References").performClick();
		assertEquals("5104", Screens.next(TestInstructionActivity.class).getStringExtra("projectId"));
	}
}
