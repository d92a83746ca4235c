/*
 * Robolectric tests of taking the chapter test. startTest opens the instructions and taps through
 * to the test screen, and each question is answered, checked with CHECK and left with CONTINUE on
 * the same button. Wrong answers turn the hearts grey from the third down, and the third wrong
 * answer ends the test. The last question opens the result screen, and quitting asks for
 * confirmation first.
 */
package assessment;

import static assessment.TestChapter.check;
import static assessment.TestChapter.choose;
import static assessment.TestChapter.fill;
import static assessment.TestChapter.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.htmllibrary.util.WebAppInterface;
import com.zenrono.reader.pdf.ImageActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

/** Chapter test, taking it (issue 5): answers of the three kinds, CHECK, hearts, quit, on to the result. */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {

	private static TestStarterKitActivity startTest() throws Exception {
		AppDriver.tap(AppDriver.open(TestChapter.open(TestChapter.downloadedChapter())), R.id.takeTestBtn);
		return AppDriver.open(AppDriver.nextStarted(5000));
	}

	/**
	 * Returns the background colour of an option's index box, which turns testRed when that option
	 * is chosen.
	 */
	private static int indexColor(TestStarterKitActivity test, int option) {
		ViewGroup row = (ViewGroup) ((ViewGroup) test.findViewById(R.id.optionsLayout)).getChildAt(option);
		return ((ColorDrawable) row.findViewById(R.id.optionIndexView).getBackground()).getColor();
	}

	/** Whether the heart has turned grey, once its fall has played. */
	private static boolean heartLost(TestStarterKitActivity test, int heart) {
		// Two seconds of idling let the animation finish before the drawable is compared with the
		// grey heart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ImageView view = (ImageView) test.findViewById(heart);
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.starter_kit_heart_icon_grey;
	}

	@Test
	public void eachKindOfAnswerIsCheckedWrongOnesCostHeartsAndTheLastQuestionOpensTheResult() throws Exception {
		TestStarterKitActivity test = startTest();
		AppDriver.tap(test, R.id.checkResultBtn);
		// With nothing chosen, CHECK shows no answer card and the button keeps its label.
		assertEquals("CHECK", text(test, R.id.checkResultBtn)); // nothing chosen yet

		// single choice: a second option replaces the first
		choose(test, 2);
		// Choosing option 1 after option 2 leaves only option 1 red.
		choose(test, 1);
		int red = test.getResources().getColor(R.color.testRed);
		assertEquals(red, indexColor(test, 1));
		assertFalse(red == indexColor(test, 2));
		// the question's image opens on its own screen, through the page's "Android" interface
		WebView question = (WebView) test.findViewById(R.id.questionTxtWebView);
		((WebAppInterface) shadowOf(question).getJavascriptInterface("Android"))
				.imageClicked("[{\"image\":\"reference.png\",\"caption\":\"The formula bar\"}]");
		Intent image = AppDriver.nextStarted(5000);
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra("path").endsWith("/5104/images/reference.png"));
		ImageActivity imageScreen = AppDriver.open(image);
		assertEquals("reference.png", text(imageScreen, R.id.singleImageNameTxt));
		assertTrue(((ImageView) imageScreen.findViewById(R.id.singleImageView)).getDrawable() instanceof BitmapDrawable);

		// Option 1, B, is right, so the third heart stays red.
		assertEquals("Correct Ans: B", check(test));
		assertFalse(heartLost(test, R.id.heartImg3));
		AppDriver.tap(test, R.id.checkResultBtn);

		// multiple choice: one of the two right options is wrong and costs a heart
		choose(test, 0);
		assertEquals("Correct Ans: A,B", check(test));
		// Choosing only A of A and B counts as wrong, and the third heart is the first lost.
		assertTrue(heartLost(test, R.id.heartImg3));
		AppDriver.tap(test, R.id.checkResultBtn);

		// fill-in: text is matched without case, numbers by value
		fill(test, "=b2");
		// =b2 matches =B2 as text regardless of case.
		assertEquals("Correct Ans: =B2", check(test));
		assertFalse(heartLost(test, R.id.heartImg2));
		AppDriver.tap(test, R.id.checkResultBtn);
		choose(test, 0);
		assertEquals("Correct Ans: B", check(test));
		// The fourth answer, A against B, costs the second heart.
		assertTrue(heartLost(test, R.id.heartImg2));
		AppDriver.tap(test, R.id.checkResultBtn);
		fill(test, "10.0");
		// 10.0 matches 10 as a number, so the first heart stays.
		assertEquals("Correct Ans: 10", check(test));
		assertFalse(heartLost(test, R.id.heartImg1));
		AppDriver.tap(test, R.id.checkResultBtn);

		// CONTINUE on the fifth question starts the result screen, flagged as finished, and closes
		// the test.
		Intent result = AppDriver.nextStarted(5000);
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("testFinished", false));
		assertEquals(TestChapter.BOOK_ID, result.getStringExtra("projectId"));
		assertTrue(test.isFinishing());
		long taken = TestStarterKitActivity.testTO.getTimeTaken();
		assertTrue("time taken " + taken, taken >= 0 && taken < 60000);
	}

	@Test
	public void theThirdWrongAnswerEndsTheTestWithTheRestUnattempted() throws Exception {
		// Option A, option C and the text A1 are three wrong answers against B, A+B and =B2. The
		// test ends after three questions, and the other two count as unattempted.
		Intent result = TestChapter.answer(startTest(), 0, new int[] { 2 }, "A1");
		TestResultActivity screen = AppDriver.open(result);
		assertEquals("00", text(screen, R.id.correctQuestionCountTxt));
		assertEquals("03", text(screen, R.id.incorrectQuestionCountTxt));
		assertEquals("02", text(screen, R.id.unAttemptedQuestionCountTxt));
	}

	@Test
	public void questionsOfEqualMarksShowNoMarks() throws Exception {
		TestStarterKitActivity test = startTest();
		WebView question = (WebView) test.findViewById(R.id.questionTxtWebView);
		// With all questions worth the same marks, the marks slot holds only a space.
		assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("<small> </small>"));
	}

	@Test
	public void quittingAsksFirstAndLeavesWithoutAResult() throws Exception {
		TestStarterKitActivity test = startTest();
		test.onBackPressed();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure about that?", shadowOf(prompt).getTitle().toString());
		// The negative button dismisses the prompt, and the test stays open.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertFalse(test.isFinishing());

		// The quit text asks again with a fresh dialog; confirming finishes the test without
		// starting the result screen.
		AppDriver.tap(test, R.id.quitText);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(again != prompt && again.isShowing());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(test.isFinishing());
		assertNull(shadowOf(test).getNextStartedActivity());
	}
}
