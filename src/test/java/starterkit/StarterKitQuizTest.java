/*
 * Drives the quiz screens end to end against the stub server, using QuizDriver's static helpers to
 * start the quiz, answer, advance and open the result. The first test plays six questions with one
 * wrong answer, then checks the score, the percentile, the solution grid, the solution pager and
 * the report popup, whose upload it reads back from ReportEndpoints. The second test stops the
 * server so that loading fails, then restarts it and taps the retry view. Both tests expect the
 * server to be running when they begin, which the @Before method sees to.
 */
package starterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static starterkit.QuizDriver.answer;
import static starterkit.QuizDriver.checkButton;
import static starterkit.QuizDriver.next;
import static starterkit.QuizDriver.nextStarted;
import static starterkit.QuizDriver.text;
import static starterkit.QuizDriver.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.android.starterkit.activity.ExplanationActivity;
import com.zenrono.android.starterkit.activity.ResultActivity;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;

import org.eazegraph.lib.charts.PieChart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ReportEndpoints;
import stubserver.StubServer;
import testsupport.TestSupport;

/** Job: play the daily quiz from the server's questions to the result, a solution and a report. */
@RunWith(RobolectricTestRunner.class)
public class StarterKitQuizTest {

	/**
	 * Runs before each test, so a test that stopped the server in its own finally block still
	 * leaves the next test a running server to start from.
	 */
	@Before
	public void server() {
		TestSupport.startServer();
	}

	@Test
	public void playsAQuizToItsResultThenASolutionIsReported() {
		StarterKitActivity quiz = QuizDriver.startLoaded(null);

		// the course's kit has 18 questions, so six different ones are picked
		List<StarterKitQuestionTO> questions = QuizDriver.questions(quiz);
		// A set drops repeated ids, so a size of 6 proves the six picked questions are all
		// different, not just that six slots were filled.
		Set<String> ids = new HashSet<>();
		for (StarterKitQuestionTO question : questions) ids.add(question.getQuestionId());
		assertEquals(6, ids.size());
		// One progress cell is expected per question asked.
		assertEquals(6, ((ViewGroup) quiz.findViewById(R.id.starterProgressLayout)).getChildCount());
		assertEquals("CHECK", checkButton(quiz).getText().toString());

		// answer returns the text of the result card, which after a right answer lists one letter
		// or several comma-separated letters, for example "Correct Ans: A,C".
		String card = answer(quiz, true);
		assertTrue(card, card.matches("Correct Ans: [A-D](,[A-D])*"));
		assertEquals("CONTINUE", checkButton(quiz).getText().toString());
		next(quiz);

		answer(quiz, false);
		// Hearts start at three, so the single wrong answer on the second question leaves 2.
		assertEquals(2, QuizDriver.field(quiz, StarterKitActivity.class, "livesLeft"));
		next(quiz);
		for (int i = 2; i < 6; i++) {
			answer(quiz, true);
			next(quiz);
		}

		// Five of the six answers were right: 5 / 6 is 83.3, which the chart shows as "83".
		ResultActivity result = QuizDriver.result(quiz);
		assertEquals("83", ((PieChart) result.findViewById(R.id.piechart)).getInnerValueString());
		// The percentile comes from the server after the result opens, so the test polls until the
		// spinner is gone before reading it.
		waitFor(() -> result.findViewById(R.id.percentileLoadingProgressBar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, result.findViewById(R.id.percentileLayout).getVisibility());
		assertTrue(text(result, R.id.percentileText).matches("\\d+%"));
		assertTrue(text(result, R.id.rankText).matches("Your rank is \\d+ out of \\d+ users"));

		// the grid: two rows for six questions; the second question opens its solution
		ViewGroup grid = (ViewGroup) result.findViewById(R.id.solutionLayout);
		// With six questions in two rows, each row holds three cells, and the second question is
		// the middle cell of row 0.
		assertEquals(2, grid.getChildCount());
		TextView second = grid.getChildAt(0).findViewById(R.id.question2);
		assertEquals("Q2", second.getText().toString());
		second.performClick();
		Intent solutionIntent = nextStarted(result);
		assertEquals(ExplanationActivity.class.getName(), solutionIntent.getComponent().getClassName());
		ExplanationActivity solutions = Robolectric.buildActivity(ExplanationActivity.class, solutionIntent).setup().get();
		ViewPager pager = (ViewPager) solutions.findViewById(R.id.questionExplanationPager);
		// Page positions are zero-based, so item 1 is the second question, the one whose cell was
		// tapped.
		assertEquals(1, pager.getCurrentItem());
		// the second question's page marks the chosen wrong option and the right one
		StarterKitQuestionTO wrong = questions.get(1);
		ViewGroup options = null;
		// The pager's child order need not follow page order, so the page is found by matching its
		// first option's text with the second question's first option.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i).findViewById(R.id.optionsLayout);
			if (((TextView) page.getChildAt(0).findViewById(R.id.optionWebView)).getText().toString().equals(wrong.getOptions().get(0)))
				options = page;
		}
		// The second question was the one answered wrong, and option indexes double as child
		// indexes in optionsLayout.
		int chosen = wrong.getUserAnswers().get(0);
		int right = wrong.getCorrectAnswers().get(0);
		assertEquals(View.VISIBLE, options.getChildAt(chosen).findViewById(R.id.optionIndexWrongImageView).getVisibility());
		assertEquals(View.VISIBLE, options.getChildAt(right).findViewById(R.id.optionIndexCorrectImageView).getVisibility());

		// The options menu is built and the report item is selected by hand, since no action bar
		// is shown under Robolectric.
		RoboMenu menu = new RoboMenu(solutions);
		solutions.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem report = menu.findItem(R.id.reportFlagItem);
		solutions.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, report);
		Dialog popup = ShadowDialog.getLatestDialog();
		// Pressing yes before any reason is picked must only show the toast, with no report sent.
		popup.findViewById(R.id.yesBtn).performClick();
		assertEquals("Please select one reason.", ShadowToast.getTextOfLatestToast());
		((RadioGroup) popup.findViewById(R.id.radioGroup)).check(R.id.radioBtn2);
		((EditText) popup.findViewById(R.id.optionalMsgEdt)).setText("B is right too");
		popup.findViewById(R.id.yesBtn).performClick();

		String questionId = questions.get(1).getQuestionId();
		// The report is sent in the background, so the test polls the shared list until it holds
		// an entry for this question id.
		waitFor(() -> reportFor(questionId) != null);
		// The chosen reason and the typed text are joined into one starterMsg value.
		assertEquals("Incorrect Answer, User Message: B is right too", reportFor(questionId).get("starterMsg"));
		assertEquals("301", reportFor(questionId).get("starterTopicId"));
	}

	@Test
	public void offlineShowsTheToastAndTheRetryViewThatLoadsAgain() throws Exception {
		// The server is down while the activity loads, and the finally block restarts it even if
		// an assertion fails, so later tests and the retry below find it running.
		StubServer.stop();
		StarterKitActivity quiz;
		try {
			quiz = QuizDriver.start(null);
			View retry = quiz.findViewById(R.id.tryViewLayout);
			waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals("Please connect to internet and try again.", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
		// The retry tap comes after the restart, so this time loading succeeds and the retry view
		// turns INVISIBLE rather than GONE.
		quiz.findViewById(R.id.tryViewLayout).performClick();
		waitFor(() -> QuizDriver.questions(quiz).size() == 6);
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.tryViewLayout).getVisibility());
	}

	/**
	 * Scans the reports while holding the list's own monitor, and returns the fields of the first
	 * one whose starterQuestionId matches, or null while none has arrived yet; the waitFor above
	 * polls on that null.
	 */
	private static Map<String, String> reportFor(String questionId) {
		synchronized (ReportEndpoints.reports) {
			for (ReportEndpoints.Report report : ReportEndpoints.reports)
				if (questionId.equals(report.fields.get("starterQuestionId"))) return report.fields;
		}
		return null;
	}
}
