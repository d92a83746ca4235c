/*
 * Checks how PersistFlashDataTask turns a chapter's flash file, written in the downloaded layout
 * and either XOR-encoded or plain, into question rows, and the broadcast it sends when it is done.
 * The tests cover parsed fields, parsing only on execute, replacing one chapter's cards while
 * other chapters stay, a multi-byte character at a read boundary, cards without answers, topic ids
 * and a missing file. Prompts are read from Robolectric's record of broadcasts, which grows during
 * a test, so tests compare counts.
 */
package flash;

import static flash.FlashChapters.SHORTCUTS;
import static flash.FlashChapters.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Storing a downloaded chapter's flash cards (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class PersistFlashDataTest {

	/**
	 * Opening is asserted so a failed open shows up here instead of in a later query.
	 */
	private static QuestionManager db() {
		QuestionManager questionManager = new QuestionManager(app());
		assertTrue(questionManager.openQuestionDB());
		return questionManager;
	}

	/**
	 * Collects every broadcast so far whose action is the package name followed by
	 * ".DownladComplete".
	 */
	private static List<Intent> downloadedPrompts() {
		List<Intent> prompts = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if ((app().getPackageName() + ".DownladComplete").equals(intent.getAction())) prompts.add(intent);
		}
		return prompts;
	}

	/**
	 * Stores the served chapter and checks the fields of the first and last cards, that the file
	 * is removed, and the single prompt.
	 */
	@Test
	public void storesTheCardsOfADownloadedChapter() throws Exception {
		File file = FlashChapters.writeChapter(SHORTCUTS, FlashChapters.servedCards(SHORTCUTS), true);
		FlashChapters.persist(SHORTCUTS, false);

		// All eight served cards are stored under topic 0.
		List<Question> cards = db().getQuestionsByProject(SHORTCUTS, 0);
		assertEquals(8, cards.size());
		Question first = cards.get(0);
		assertEquals("1", first.getqId());
		assertEquals("Which shortcut makes the selected cells bold?", first.getQuestionStory());
		assertEquals("Ctrl+B", first.getAnswer());
		assertEquals("1", first.getQuestionTemplate());
		assertEquals("0", first.getTopicId());
		assertEquals(QUES_FAV.FALSE, first.getQuestionFavorite());
		assertEquals("8", cards.get(7).getqId());
		assertEquals("Alt+=", cards.get(7).getAnswer());
		// Newly stored cards are neither seen nor marked.
		assertEquals(Integer.valueOf(0), db().getSeenQuestionsCountByProject(SHORTCUTS, 0));
		assertFalse("the stored file is removed", file.exists());

		// the "downloaded" prompt of the chapter
		List<Intent> prompts = downloadedPrompts();
		// There is one prompt, carrying the book name, a selection of 2 and the chapter's
		// StoreBook.
		assertEquals(1, prompts.size());
		assertEquals("Chapter 5103", prompts.get(0).getStringExtra("bookName"));
		assertEquals(2, prompts.get(0).getIntExtra("selection", -1));
		assertEquals("5103", ((StoreBook) prompts.get(0).getParcelableExtra("storeBook")).getBookID());
	}

	/**
	 * Building the task reads nothing. Only execute parses the file and sends the prompt.
	 */
	@Test
	public void theCardsAreStoredWhenTheTaskRunsNotWhenItIsMade() throws Exception {
		File file = FlashChapters.writeChapter(SHORTCUTS, FlashChapters.servedCards(SHORTCUTS), true);
		// This is built as persist builds it, but not run.
		PersistFlashDataTask task = new PersistFlashDataTask(app(), "", "" + SHORTCUTS, false, true,
				FlashChapters.book(SHORTCUTS), new ArrayList<StoreBook>(), UserSelection.REVISE, false, true);
		assertEquals("nothing is parsed on the thread that makes the task", Integer.valueOf(0),
				db().getQuestionsCountByProject(SHORTCUTS, 0));
		assertTrue(file.exists());

		// get waits for the background work. Idling then runs the main-thread part that sends the
		// broadcast.
		task.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(8), db().getQuestionsCountByProject(SHORTCUTS, 0));
		assertEquals(1, downloadedPrompts().size());
	}

	/**
	 * Storing a chapter again drops its old cards with their seen and marked state, while other
	 * chapters' cards stay.
	 */
	@Test
	public void aNewDownloadReplacesTheChaptersCardsAndKeepsOtherChapters() throws Exception {
		FlashChapters.storeServedChapter();
		// Chapter 42 has one card.
		FlashChapters.writeChapter(42, "[{\"projectId\":42,\"data\":[{\"questionId\":\"1\",\"question\":\"Q\",\"answer\":\"A\"}]}]", true);
		FlashChapters.persist(42, false);
		QuestionManager questionManager = db();
		Question card = questionManager.getQuestionsByProject(SHORTCUTS, 0).get(0);
		// A card of 5103 is made seen and marked, to show that the new download clears this state.
		questionManager.markQuestionSeen(SHORTCUTS, 0, 1);
		questionManager.markFavourite(card, QUES_FAV.TRUE);

		// a plain (not encoded) file is read as well
		String twoCards = "[{\"projectId\":5103,\"data\":["
				+ "{\"questionId\":\"1\",\"question\":\"New 1\",\"answer\":\"A1\",\"qTemplate\":\"2\",\"aTemplate\":\"2\"},"
				+ "{\"questionId\":\"2\",\"question\":\"New 2\",\"answer\":\"A2\",\"qTemplate\":\"2\",\"aTemplate\":\"2\"}]}]";
		FlashChapters.writeChapter(SHORTCUTS, twoCards, false);
		FlashChapters.persist(SHORTCUTS, false);

		List<Question> cards = db().getQuestionsByProject(SHORTCUTS, 0);
		// Two new cards replace the eight, seen and favourite counts are back to 0, and chapter 42
		// still has its card.
		assertEquals(2, cards.size());
		assertEquals("New 1", cards.get(0).getQuestionStory());
		assertEquals(Integer.valueOf(0), db().getSeenQuestionsCountByProject(SHORTCUTS, 0));
		assertEquals(Integer.valueOf(0), db().getFavQuestionsCountByProject(SHORTCUTS, 0));
		assertEquals(Integer.valueOf(1), db().getQuestionsCountByProject(42, 0));
	}

	/**
	 * Each character of start and the padding is one UTF-8 byte. Padding to 99 characters puts the
	 * quote's three bytes at byte 99 counted from 0 and on.
	 */
	@Test
	public void aCharacterAcrossTheDecodersReadsStaysWhole() throws Exception {
		String start = "[{\"projectId\":9,\"data\":[{\"questionId\":\"1\",\"answer\":\"A\",\"question\":\"";
		StringBuilder question = new StringBuilder();
		while (start.length() + question.length() < 99) question.append('x');
		question.append("\u2019s new?"); // the quote's three bytes start at byte 99 of the file
		FlashChapters.writeChapter(9, start + question + "\"}]}]", true);
		FlashChapters.persist(9, false);

		// The stored question must match byte for byte, the quote included.
		assertEquals(question.toString(), db().getQuestionsByProject(9, 0).get(0).getQuestionStory());
	}

	/**
	 * Three cards: one with no answer, one in topic 3 and one with an empty topic id.
	 */
	@Test
	public void cardsWithoutAnAnswerAreDroppedAndTopicsKept() throws Exception {
		FlashChapters.writeChapter(7, "[{\"projectId\":7,\"data\":["
				+ "{\"questionId\":\"1\",\"question\":\"no answer\"},"
				+ "{\"questionId\":\"2\",\"question\":\"Q2\",\"answer\":\"A2\",\"topicId\":\"3\"},"
				+ "{\"questionId\":\"3\",\"question\":\"Q3\",\"answer\":\"A3\",\"topicId\":\"\"}]}]", true);
		FlashChapters.persist(7, false);

		// The answerless card is dropped. Topic "3" is stored under 3, and the empty topic under
		// 0.
		assertEquals(Integer.valueOf(1), db().getQuestionsCountByProject(7, 3));
		assertEquals("Q3", db().getQuestionsByProject(7, 0).get(0).getQuestionStory());
		assertEquals(Integer.valueOf(1), db().getQuestionsCountByProject(7, 0));
	}

	/**
	 * With no flash file, storing again keeps the eight cards. With downloadAll set, no new prompt
	 * is sent.
	 */
	@Test
	public void aChapterWithoutCardsLeavesStoredCardsAndDownloadAllShowsNoPrompt() throws Exception {
		FlashChapters.storeServedChapter();
		int prompts = downloadedPrompts().size();
		// The chapter path is recorded, but the file itself is deleted.
		FlashChapters.writeChapter(SHORTCUTS, "", false).delete();

		FlashChapters.persist(SHORTCUTS, true);

		assertEquals(Integer.valueOf(8), db().getQuestionsCountByProject(SHORTCUTS, 0));
		assertEquals(prompts, downloadedPrompts().size());
	}
}
