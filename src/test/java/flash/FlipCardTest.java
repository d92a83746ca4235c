/*
 * Drives FlipCardActivity over cards stored through FlashChapters. The tests cover flipping,
 * marking for revision, moving by arrows, seek bar and pager, finishing into the result screen,
 * reporting a card, reopening at the last position, and closing on an empty deck. open and click
 * idle the main looper after the screen's own work, so posted UI updates land before the asserts.
 * Pages are found by the question text their WebView last loaded, and stored progress is read
 * through a newly opened QuestionManager.
 */
package flash;

import static flash.FlashChapters.SHORTCUTS;
import static flash.FlashChapters.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReportEndpoints;
import testsupport.TestSupport;

/** Studying flash cards in FlipCardActivity (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class FlipCardTest {

	/**
	 * The stub server is needed for the report test, which posts to it.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Idling after setup runs the work the screen posted while starting.
	 */
	private static ActivityController<FlipCardActivity> open(Intent intent) {
		ActivityController<FlipCardActivity> controller = Robolectric.buildActivity(FlipCardActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The status text reads as the current card over the deck size, for example 1/8.
	 */
	private static String status(FlipCardActivity activity) {
		return ((TextView) activity.findViewById(R.id.currentFlipCardStatus)).getText().toString();
	}

	/**
	 * Idling after the click lets posted page changes and database writes finish first.
	 */
	private static void click(FlipCardActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call opens a new manager, so reads see what the screen has written.
	 */
	private static QuestionManager db() {
		QuestionManager questionManager = new QuestionManager(app());
		questionManager.openQuestionDB();
		return questionManager;
	}

	/** The pager's page whose question side shows the text. */
	private static ViewGroup page(FlipCardActivity activity, String question) {
		ViewPager pager = (ViewPager) activity.findViewById(1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			WebView web = (WebView) page.findViewById(R.id.questionWebView);
			// Children without a question WebView are skipped. A page matches when the HTML last
			// loaded with a base URL contains the question text.
			if (web != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(question)) {
				return page;
			}
		}
		throw new AssertionError("no page shows " + question);
	}

	/**
	 * Goes through one chapter's deck from the first card to the result screen.
	 */
	@Test
	public void studiesTheCardsOfAChapter() throws Exception {
		FlashChapters.storeServedChapter();
		FlipCardActivity activity = open(FlashChapters.fromChapter(FlipCardActivity.class, SHORTCUTS, UserSelection.REVISE)).get();
		assertEquals("1/8", status(activity));

		// a tap flips the card to its answer and offers "add to revision"
		ViewGroup page = page(activity, "Which shortcut makes the selected cells bold?");
		// The flipper's child 0 is the question side and child 1 is the answer.
		ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.viewFlipper);
		WebView answer = (WebView) page.findViewById(R.id.answerWebview);
		// The answer is loaded before the card is flipped.
		assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("Ctrl+B"));
		assertEquals(0, flipper.getDisplayedChild());
		// A tap on the page's first child flips to the answer. It hides the tap hint and the seek
		// bar and shows the revision button.
		page.getChildAt(0).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tapToFlipTxt).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.addToRevBtnLayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.flipCardSeekBar).getVisibility());

		// Adding to revision marks the shown card: one favourite in topic 0, with question id "1".
		click(activity, R.id.addToRevBtnLayout);
		assertEquals(Integer.valueOf(1), db().getFavQuestionsCountByProject(SHORTCUTS, 0));
		assertEquals("1", db().getFavouriteQuestion(SHORTCUTS, 0).get(0).getqId());
		// A second tap flips the card back to its question.
		page.getChildAt(0).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		// arrows and seek bar move; each card shown is marked seen
		click(activity, R.id.flipCardRightArrow);
		// Right then left shows cards 2 and 1, so with card 1 already seen at open, two cards are
		// seen.
		assertEquals("2/8", status(activity));
		click(activity, R.id.flipCardLeftArrow);
		assertEquals("1/8", status(activity));
		assertEquals(Integer.valueOf(2), db().getSeenQuestionsCountByProject(SHORTCUTS, 0));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.flipCardSeekBar);
		// A user-made change to progress 100 lands on card 8.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
		assertEquals("8/8", status(activity));
		// The right arrow on the last card stays there.
		click(activity, R.id.flipCardRightArrow);
		assertEquals("8/8", status(activity));

		// past the last card: finish opens the result
		((ViewPager) activity.findViewById(1)).setCurrentItem(8);
		// Page index 8, one past the eighth card, is set directly. It shows the finish text and
		// hides the arrow row.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.finishTxt).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.flipCardRow).getVisibility());
		// Finish starts ResultActivity with the project, topic 0, the REVISE mode and the name
		// from the intent, and closes the cards.
		click(activity, R.id.finishTxt);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(SHORTCUTS, result.getIntExtra("projectId", -1));
		assertEquals(0, result.getIntExtra("topicId", -1));
		assertEquals(UserSelection.REVISE.getCode(), result.getIntExtra("selection", -1));
		assertEquals("Chapter 5103", result.getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Card 1 counts as seen at open. Two right arrows add cards 2 and 3, so the result shows 3/8.
	 */
	@Test
	public void theFirstCardAndTwoMoreFinishAsThreeSeen() throws Exception {
		FlashChapters.storeServedChapter();
		FlipCardActivity activity = open(FlashChapters.cards(SHORTCUTS)).get();
		click(activity, R.id.flipCardRightArrow);
		click(activity, R.id.flipCardRightArrow);
		((ViewPager) activity.findViewById(1)).setCurrentItem(8);
		click(activity, R.id.finishTxt);
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("3/8", ((TextView) result.findViewById(R.id.completedQuestionTxt)).getText().toString());
	}

	/**
	 * A lesson intent limits the deck to that topic's cards, and seen counts are kept per topic.
	 */
	@Test
	public void aLessonOfTheLessonListShowsOnlyItsTopicsCards() throws Exception {
		// Chapter 60 holds one card in topic 1 and two in topic 2, written encoded.
		FlashChapters.writeChapter(60, "[{\"projectId\":60,\"data\":["
				+ "{\"questionId\":\"1\",\"topicId\":\"1\",\"qTemplate\":\"1\",\"aTemplate\":\"1\",\"question\":\"T1 card\",\"answer\":\"A\"},"
				+ "{\"questionId\":\"2\",\"topicId\":\"2\",\"qTemplate\":\"2\",\"aTemplate\":\"2\",\"question\":\"T2 first\",\"answer\":\"B\"},"
				+ "{\"questionId\":\"3\",\"topicId\":\"2\",\"qTemplate\":\"2\",\"aTemplate\":\"2\",\"question\":\"T2 second\",\"answer\":\"C\"}]}]", true);
		FlashChapters.persist(60, false);

		// topicId 2 gives a two-card deck that opens on that topic's first card.
		FlipCardActivity activity = open(FlashChapters.fromLessonList(FlipCardActivity.class, 60, 2)).get();
		assertEquals("1/2", status(activity));
		page(activity, "T2 first");
		click(activity, R.id.flipCardRightArrow);
		// Both topic 2 cards are seen after one arrow, and topic 1 has none.
		assertEquals(Integer.valueOf(2), db().getSeenQuestionsCountByProject(60, 2));
		assertEquals(Integer.valueOf(0), db().getSeenQuestionsCountByProject(60, 1));
	}

	/**
	 * The card's report popup refuses to send without a reason and then posts a FLASH report with
	 * the optional message.
	 */
	@Test
	public void theReportPopupSendsAFlashReport() throws Exception {
		FlashChapters.storeServedChapter();
		FlipCardActivity activity = open(FlashChapters.cards(SHORTCUTS)).get();
		// Here the popup is up as soon as the click is idled, with no polling needed.
		click(activity, R.id.reportErrorTxt);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());

		// With no reason checked, confirming only toasts and leaves the popup open.
		popup.findViewById(R.id.yesBtn).performClick();
		assertEquals("Please select one reason.", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		((RadioButton) popup.findViewById(R.id.flashReasonWrongAnswer)).setChecked(true);
		((EditText) popup.findViewById(R.id.optionalMsgEdt)).setText("Ctrl+B is right");
		// The count before sending lets the test require exactly one new report.
		int before = ReportEndpoints.reports.size();
		popup.findViewById(R.id.yesBtn).performClick();
		assertTrue(!popup.isShowing());
		// The send runs off the main thread and ends in a thank-you toast. The loop sleeps 50 ms
		// and idles up to 200 times, about ten seconds at most.
		for (int i = 0; i < 200 && !"Thank you for reporting.".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before + 1, ReportEndpoints.reports.size());

		// The fields are type FLASH, card number 1, topic 0 and project 5103. The chosen reason
		// comes with the typed message appended after ", User Message: ".
		ReportEndpoints.Report report = ReportEndpoints.reports.get(ReportEndpoints.reports.size() - 1);
		assertEquals("FLASH", report.fields.get("type"));
		assertEquals("1", report.fields.get("flashNum"));
		assertEquals("0", report.fields.get("flashTypeId"));
		assertEquals("5103", report.fields.get("flashProjectId"));
		assertEquals("The answer is wrong, User Message: Ctrl+B is right", report.fields.get("flashType"));
		assertEquals("Thank you for reporting.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The position is stored when the screen closes, and it is kept apart for each mode.
	 */
	@Test
	public void theDeckReopensAtItsLastCardPerMode() throws Exception {
		FlashChapters.storeServedChapter();
		ActivityController<FlipCardActivity> first = open(FlashChapters.cards(SHORTCUTS));
		click(first.get(), R.id.flipCardRightArrow);
		click(first.get(), R.id.flipCardRightArrow);
		// Two right arrows reach card 3 before the screen is torn down.
		first.pause().stop().destroy();

		// REVISE reopens at 3/8, while TEST, which was never opened, starts at 1/8.
		assertEquals("3/8", status(open(FlashChapters.cards(SHORTCUTS)).get()));
		assertEquals("1/8", status(open(FlashChapters.fromChapter(FlipCardActivity.class, SHORTCUTS, UserSelection.TEST)).get()));
	}

	/**
	 * Project 99 has no stored cards, and the favourites deck of 5103 has no marked card. Both
	 * screens finish at once.
	 */
	@Test
	public void aDeckWithoutCardsCloses() throws Exception {
		FlashChapters.storeServedChapter();
		assertTrue(open(FlashChapters.cards(99)).get().isFinishing());
		Intent marked = FlashChapters.cards(SHORTCUTS).putExtra("try", "favourites");
		assertTrue(open(marked).get().isFinishing());
	}
}
