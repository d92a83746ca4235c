/*
 * Robolectric tests of the chapter test's instruction screen. A freshly signed-up user with the
 * chapter downloaded opens it in TEST mode, sees the marks and question count, and starts the
 * test, whose static testTO then carries the chapter's ids. A lesson whose stored content is blank
 * makes the screen close without starting anything. Each test sets up its own user and download
 * through TestChapter.
 */
package assessment;

import static assessment.TestChapter.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.gs.manager.GSTopicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** Chapter test, instructions (issue 5): a downloaded test chapter opens them; they start the test. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

	@Test
	public void theTestChapterOpensItsInstructionsAndTakeTestStartsTheTest() throws Exception {
		StoreBook book = TestChapter.downloadedChapter();
		Intent intent = TestChapter.open(book);
		assertEquals(TestInstructionActivity.class.getName(), intent.getComponent().getClassName());
		TestInstructionActivity instructions = AppDriver.open(intent);
		// Both figures read 5 for this chapter's five questions, and the loaded layout is shown
		// with the loading bar gone.
		assertEquals("5", text(instructions, R.id.marksTxt));
		assertEquals("5", text(instructions, R.id.questionCountTxt));
		assertEquals(View.VISIBLE, instructions.findViewById(R.id.testInstructionCompleteLayout).getVisibility());
		assertEquals(View.GONE, instructions.findViewById(R.id.testInstructionLoadingBar).getVisibility());

		AppDriver.tap(instructions, R.id.takeTestBtn);
		Intent test = AppDriver.nextStarted(5000);
		assertEquals(TestStarterKitActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(TestChapter.BOOK_ID, test.getStringExtra("current_open_book_book_id"));
		// Starting the test finishes the instruction screen. The test's static testTO already
		// holds the chapter's name, its lesson id, and the user and project of the downloaded
		// book.
		assertTrue(instructions.isFinishing());
		assertEquals(TestChapter.NAME, TestStarterKitActivity.testTO.getTestName());
		assertEquals(TestChapter.LESSON_ID, TestStarterKitActivity.testTO.getTopicId());
		assertEquals(book.getUserID(), TestStarterKitActivity.testTO.getUserId());
		assertEquals(book.getProjectID(), TestStarterKitActivity.testTO.getProjectId());
	}

	@Test
	public void aLessonWithoutQuestionsClosesTheInstructions() throws Exception {
		Intent intent = TestChapter.open(TestChapter.downloadedChapter());
		// the lesson stored as Utils stores a lesson without content
		GSTopic topic = (GSTopic) ((GSBookContent) intent.getSerializableExtra("bookContent")).getLessonList().get(0)
				.getTopicArray().get(0);
		topic.setTopicContent(" ");
		GSTopicManager topics = new GSTopicManager();
		topics.opengsTopicDAO();
		// Overwriting the stored lesson makes the instruction screen read this blank content from
		// the database instead of the downloaded questions.
		topics.insert(topic, false);
		topics.closeMeritnatonTopicDAO();

		// Only create() runs, since the screen is expected to finish during it and nothing later
		// in the lifecycle is needed.
		TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, intent).create().get();
		assertTrue(instructions.isFinishing());
		assertNull(shadowOf(instructions).getNextStartedActivity());
	}
}
