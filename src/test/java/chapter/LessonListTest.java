/*
 * Signs up and downloads chapter 5102, which has three study lessons, and loads it through
 * BookRenderingActivity from a bare host activity. The lesson list dialog then appears with the
 * chapter's heading and one row per lesson. Tapping the second row closes the dialog and starts
 * the lesson screen on topic 1. That screen's page shows the lesson with the previous and next
 * lessons' titles.
 */
package chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/** A chapter with several lessons opens its lesson list; a row opens its lesson. */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void theListShowsTheLessonsAndARowOpensItsLesson() throws Exception {
		Chapters.signUp();
		ArrayList<StoreBook> chapters = Chapters.chaptersWith(5102);
		int position = Chapters.indexOf(chapters, 5102);
		Chapters.download(chapters.get(position));
		// A plain set-up Activity hosts the rendering object, which is built from it directly and
		// not started as a screen.
		Activity chapterList = Robolectric.buildActivity(Activity.class).setup().get();
		new BookRenderingActivity(chapterList).loadBook(chapters, position, chapterList, false, true,
				UserSelection.STUDY, false, 0);

		// The dialog is shown asynchronously, so the test polls until the latest dialog is the
		// lesson list.
		Chapters.waitFor("the lesson list", () -> ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Entering Data", ((TextView) dialog.findViewById(R.id.chapterHeadingTxt)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.topicListView);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		String[] titles = { "Typing in Cells", "Numbers and Dates", "AutoFill" };
		// Each row is built fresh through the adapter with no view to reuse, and its title is read
		// from that.
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) rows.getView(i, null, list).findViewById(R.id.chapterNameTxt))
					.getText().toString());

		// Row 1 is the second lesson, which becomes the 1 in the "loadTopic" extra below.
		rows.getView(1, null, list).performClick();
		assertFalse(dialog.isShowing());
		Intent lesson = Chapters.nextStarted(HTMLBookActivity.class);
		assertEquals(1, lesson.getIntExtra("loadTopic", -1));
		HTMLBookActivity screen = Robolectric.buildActivity(HTMLBookActivity.class, lesson).setup().get();
		String page = Chapters.html(screen);
		assertTrue(page.contains("<h3>Dates</h3>"));
		// The page carries a link back to the previous lesson by title, and names the next one.
		assertTrue(page.contains("PREV (Typing in Cells)"));
		assertTrue(page.contains("AutoFill"));
	}
}
