/*
 * Robolectric tests of the solutions screen, opened from the result of a THREE_RIGHT attempt. They
 * cover the drawer's counts, each question's answer and verdict, and the previous and next arrows
 * hidden at the ends. They also cover the drawer grid, coloured by correctness and jumping to a
 * question, and the report popup, whose submission reaches the stub server's ReportEndpoints.
 */
package assessment;

import static assessment.TestChapter.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.TestExplanationActivity;
import com.zenrono.htmllibrary.TestResultActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;
import stubserver.ReportEndpoints;

/** Chapter test, the solutions (issue 5): answers, the drawer grid, previous / next, the report popup. */
@RunWith(RobolectricTestRunner.class)
public class SolutionsTest {

	private static TestExplanationActivity openSolutions() throws Exception {
		TestResultActivity result = AppDriver.open(TestChapter.takeTest(TestChapter.open(TestChapter.downloadedChapter()),
				TestChapter.THREE_RIGHT));
		AppDriver.tap(result, R.id.solutionsBtn);
		Intent intent = AppDriver.nextStarted(5000);
		assertEquals(TestExplanationActivity.class.getName(), intent.getComponent().getClassName());
		// The solutions intent carries the 3 right answers over from the result.
		assertEquals(3, intent.getIntExtra("correctQuestionCount", -1));
		TestExplanationActivity solutions = AppDriver.open(intent);
		// the drawer, the arrows and the question counter come with the action bar's menu
		if (text(solutions, R.id.currentQuestionStatusTxt).isEmpty()) {
			// An empty counter means the options menu was not built, so it is built here with a
			// RoboMenu to bring those views up.
			solutions.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(solutions));
		}
		return solutions;
	}

	/**
	 * The answer and verdict are read from the two texts of the add-to-revision button.
	 */
	private static void assertShown(TestExplanationActivity solutions, String counter, String answer, String verdict) {
		assertEquals(counter, text(solutions, R.id.currentQuestionStatusTxt));
		assertEquals(answer, text(solutions, R.id.addToRevisionBtnMainTxt));
		assertEquals(verdict, text(solutions, R.id.addToRevisionBtnSubTxt));
	}

	@Test
	public void eachQuestionShowsTheUsersAnswerAndTheDrawerGridOpensAnyQuestion() throws Exception {
		TestExplanationActivity solutions = openSolutions();
		// For THREE_RIGHT the drawer's counts read 3, 2 and 0.
		assertEquals("3", text(solutions, R.id.attemptedQuestionsCountTxt));
		assertEquals("2", text(solutions, R.id.forReviewQuestionsCountTxt));
		assertEquals("0", text(solutions, R.id.unattemptedQuestionsCountTxt));
		assertShown(solutions, "01/05", "YOUR ANS: B", "(CORRECT)");
		assertEquals(View.INVISIBLE, solutions.findViewById(R.id.prevQuestion).getVisibility());

		AppDriver.tap(solutions, R.id.nextQuestion);
		assertShown(solutions, "02/05", "YOUR ANS: A", "(INCORRECT)");
		AppDriver.tap(solutions, R.id.nextQuestion);
		assertShown(solutions, "03/05", "YOUR ANS: =b2", "(CORRECT)");
		AppDriver.tap(solutions, R.id.prevQuestion);
		assertShown(solutions, "02/05", "YOUR ANS: A", "(INCORRECT)");

		View drawer = solutions.findViewById(R.id.testStatusDrawerLayout);
		assertFalse(drawer.isShown());
		AppDriver.tap(solutions, R.id.checkTestStatusView);
		assertTrue(drawer.isShown());
		ViewGroup grid = (ViewGroup) solutions.findViewById(R.id.solutionLayout);
		// The grid holds one row of five cells, labelled Q1 to Q5.
		assertEquals(1, grid.getChildCount());
		View[] cells = new View[5];
		for (int i = 0; i < 5; i++) {
			cells[i] = ((ViewGroup) grid.getChildAt(0)).getChildAt(i);
			assertEquals("Q" + (i + 1), ((android.widget.TextView) cells[i]).getText().toString());
		}
		int right = solutions.getResources().getColor(R.color.correctColor);
		int wrong = solutions.getResources().getColor(R.color.wrongColor);
		// Question 1 was answered right and question 4 wrong (A given, F2 expected), so their
		// cells take those colours.
		assertEquals(right, ((ColorDrawable) cells[0].getBackground()).getColor());
		assertEquals(wrong, ((ColorDrawable) cells[3].getBackground()).getColor());
		// Tapping a cell closes the drawer and jumps to that question; on the last question the
		// next arrow is hidden.
		cells[4].performClick();
		assertFalse(drawer.isShown());
		assertShown(solutions, "05/05", "YOUR ANS: 10.0", "(CORRECT)");
		assertEquals(View.INVISIBLE, solutions.findViewById(R.id.nextQuestion).getVisibility());
	}

	@Test
	public void theReportPopupSendsAnMcqReportOfTheShownQuestion() throws Exception {
		TestExplanationActivity solutions = openSolutions();
		AppDriver.tap(solutions, R.id.nextQuestion);
		AppDriver.tap(solutions, R.id.addToRevisionBtnLayout);
		Dialog popup = ShadowDialog.getLatestDialog();
		// Counting the reports first lets the test find its own among any sent before.
		int sent = ReportEndpoints.reports.size();
		popup.findViewById(R.id.yesBtn).performClick(); // no reason chosen: nothing is sent
		assertTrue(popup.isShowing());
		((RadioButton) popup.findViewById(R.id.radioBtn2)).setChecked(true);
		((EditText) popup.findViewById(R.id.optionalMsgEdt)).setText("B is right too");
		popup.findViewById(R.id.yesBtn).performClick();
		assertFalse(popup.isShowing());

		AppDriver.waitFor("the report", 20000, () -> ReportEndpoints.reports.size() > sent);
		Map<String, String> report = ReportEndpoints.reports.get(sent).fields;
		// The shown question is the second one, sent as mcqNum "1", so the number counts from
		// zero.
		assertEquals("1", report.get("mcqNum"));
		assertEquals("Incorrect Answer, User Message: B is right too", report.get("mcqMsg"));
		assertEquals(TestChapter.LESSON_ID, report.get("mcqTopicId"));
		assertEquals(TestChapter.BOOK_ID, report.get("mcqBookId"));
	}
}
