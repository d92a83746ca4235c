/*
 * Checks the flash-card result screen. It reads seen and marked counts from the question database
 * and turns its Review and Continue buttons into FlipCardActivity intents. Each test stores the
 * served chapter 5103, which has eight cards, and marks cards through QuestionManager as studying
 * would. It then builds ResultActivity from an intent shaped like the one its callers send. The
 * counts show straight after setup, so the data has to be stored before the screen is built.
 */
package flash;

import static flash.FlashChapters.SHORTCUTS;
import static flash.FlashChapters.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The flash-card result screen: counts, review of the marked cards, continue (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class FlashResultTest {

	/**
	 * Builds the screen through setup, so the counts are filled by the time it returns.
	 */
	private static ResultActivity open(Intent intent) {
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	/**
	 * Reads a text view's text.
	 */
	private static String text(ResultActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Marks the first cards seen and the first ones for revision, as studying does. */
	private static void study(int seen, int marked) {
		QuestionManager questionManager = new QuestionManager(app());
		questionManager.openQuestionDB();
		for (int i = 1; i <= seen; i++) questionManager.markQuestionSeen(SHORTCUTS, 0, i);
		// Favourites are picked by list index from 0, while seen cards are picked by question id
		// from 1.
		for (int i = 0; i < marked; i++)
			questionManager.markFavourite(questionManager.getQuestionsByProject(SHORTCUTS, 0).get(i), QUES_FAV.TRUE);
	}

	/**
	 * Review finishes the result screen and opens only the marked cards, keeping the mode the
	 * screen was given.
	 */
	@Test
	public void reviewOpensOnlyTheMarkedCards() throws Exception {
		FlashChapters.storeServedChapter();
		study(3, 2);
		// as FlipCardActivity's finish starts it
		Intent fromCards = new Intent(app(), ResultActivity.class).putExtra("projectId", SHORTCUTS).putExtra("topicId", 0)
				.putExtra("selection", UserSelection.TEST.getCode()).putExtra("name", "Shortcut Cards");
		// Both counts are shown against the eight cards: three seen, two marked.
		ResultActivity result = open(fromCards);
		assertEquals("3/8", text(result, R.id.completedQuestionTxt));
		assertEquals("2/8", text(result, R.id.reviewQuestionTxt));

		// Review starts FlipCardActivity with try set to favourites and keeps the TEST selection
		// from the incoming intent.
		result.findViewById(R.id.reviewBtn).performClick();
		Intent review = shadowOf(result).getNextStartedActivity();
		assertEquals(FlipCardActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("favourites", review.getStringExtra("try"));
		assertEquals(UserSelection.TEST.getCode(), review.getIntExtra("selection", -1));
		assertTrue(result.isFinishing());

		// Built from that intent, the card screen has a deck of just the two marked cards.
		FlipCardActivity cards = Robolectric.buildActivity(FlipCardActivity.class, review).setup().get();
		assertEquals("1/2", ((TextView) cards.findViewById(R.id.currentFlipCardStatus)).getText().toString());
	}

	/**
	 * Review with nothing marked only toasts and starts nothing.
	 */
	@Test
	public void withNothingMarkedReviewOnlySaysSo() throws Exception {
		FlashChapters.storeServedChapter();
		// One card is seen and none is marked.
		study(1, 0);
		ResultActivity result = open(FlashChapters.fromChapter(ResultActivity.class, SHORTCUTS, UserSelection.REVISE));
		assertEquals("0/8", text(result, R.id.reviewQuestionTxt));

		result.findViewById(R.id.reviewBtn).performClick();
		assertEquals("No questions marked for revision.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	/**
	 * Continue opens the whole deck again, in the mode and under the name the screen received.
	 */
	@Test
	public void continueOpensAllCardsInTheModeTheChapterScreenGave() throws Exception {
		FlashChapters.storeServedChapter();
		// All eight cards are seen.
		study(8, 0);
		// as CustomLoadPDFTask starts it for a chapter with cards seen
		ResultActivity result = open(FlashChapters.fromChapter(ResultActivity.class, SHORTCUTS, UserSelection.REVISE));
		assertEquals("8/8", text(result, R.id.completedQuestionTxt));

		// The next intent carries try set to all, the project, the REVISE mode and the name from
		// the chapter screen's extras.
		result.findViewById(R.id.continueBtn).performClick();
		Intent all = shadowOf(result).getNextStartedActivity();
		assertEquals(FlipCardActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("all", all.getStringExtra("try"));
		assertEquals(SHORTCUTS, all.getIntExtra("projectId", -1));
		assertEquals(UserSelection.REVISE.getCode(), all.getIntExtra("selection", -1));
		assertEquals("Chapter 5103", all.getStringExtra("name"));
	}

	/**
	 * Without a projectId extra the screen finishes during setup.
	 */
	@Test
	public void withoutAProjectTheScreenCloses() {
		assertTrue(open(new Intent(app(), ResultActivity.class).putExtra("name", "x")).isFinishing());
	}
}
