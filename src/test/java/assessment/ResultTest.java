/*
 * Robolectric tests of the result screen after the chapter test. They cover the attempt the stub
 * server's AssessmentEndpoints records, the counts, score and chart, the percentile and rank
 * fetched back, the last-tests page, and the result shown again when the chapter is reopened. The
 * retry views are reached by changing server state between steps: going offline, removing or
 * moving held attempts, stopping the server, or holding back the submission's AsyncTask through
 * ShadowPausedAsyncTask's executor.
 */
package assessment;

import static assessment.TestChapter.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bribelia.android.exceltutorial.R;
import com.google.gson.Gson;
import com.zenrono.android.graph.view.MyGraphView;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.loginlibrary.data.StoreBook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;
import stubserver.AssessmentEndpoints;
import stubserver.StubServer;
import testsupport.TestSupport;

/** Chapter test, the result (issue 5): counts, score, chart, submission, percentile and rank, last tests, previous attempt. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	/**
	 * THREE_RIGHT leaves 3 right, 2 wrong and none unattempted, shown as two-digit counts, with a
	 * 3/5 score and a graph view as the chart's first child.
	 */
	private static void assertThreeRight(TestResultActivity result) {
		assertEquals("03", text(result, R.id.correctQuestionCountTxt));
		assertEquals("02", text(result, R.id.incorrectQuestionCountTxt));
		assertEquals("00", text(result, R.id.unAttemptedQuestionCountTxt));
		assertEquals("3/5", text(result, R.id.scoreTxt));
		assertTrue(((ViewGroup) result.findViewById(R.id.chartLayout)).getChildAt(0) instanceof MyGraphView);
	}

	/**
	 * The percentile arrives from the server after the screen opens, so this polls for up to 20000
	 * ms until the view exists and matches; the rank is read only after that.
	 */
	private static void waitForPercentile(TestResultActivity result, String percentile, String rank) {
		AppDriver.waitFor("the percentile", 20000,
				() -> result.findViewById(R.id.percentileText) != null && percentile.equals(text(result, R.id.percentileText)));
		assertEquals(rank, text(result, R.id.rankTxt));
	}

	private static TestResultActivity finishTest(StoreBook book) {
		// Sign-up cleared the server's attempts, so this attempt is the only one, hence 100% and
		// rank 1/1.
		TestResultActivity result = AppDriver.open(TestChapter.takeTest(TestChapter.open(book), TestChapter.THREE_RIGHT));
		waitForPercentile(result, "100%", "1/1");
		return result;
	}

	@Test
	public void theAttemptIsSubmittedAndTheResultShowsScoreRankAndTheLastTests() throws Exception {
		TestResultActivity result = finishTest(TestChapter.downloadedChapter());
		assertThreeRight(result);
		AssessmentEndpoints.Attempt attempt = AssessmentEndpoints.attempts.get(0);
		assertEquals(TestChapter.LESSON_ID, attempt.topicId);
		assertEquals(3.0, attempt.userScore, 0);
		// 3 right of 5 gives the score 3.0 and 3 / 5 = 60 percent, and the correctness string
		// follows THREE_RIGHT's order.
		assertEquals(60.0, attempt.percentage, 0);
		assertEquals("1,0,1,0,1", attempt.userCorrectArr);
		// Answers go as a JSON list: option indexes become letters (index 1 is B, 0 is A) and
		// fill-ins are sent as typed.
		assertEquals(Arrays.asList("B", "A", "=b2", "A", "10.0"), new Gson().fromJson(attempt.answers, List.class));
		assertEquals(600000, attempt.totalTime);
		// totalTime is a fixed figure for the test, while time is the time spent, which stays
		// under a minute in a test run.
		assertTrue("time " + attempt.time, attempt.time >= 0 && attempt.time < 60000);

		((ViewPager) result.findViewById(R.id.testResultPager)).setCurrentItem(1);
		// The second pager page loads the last tests separately, and its marks column shows the
		// attempt's percentage, 60.
		AppDriver.waitFor("the last tests", 20000, () -> "LAST 1 TESTS".equals(text(result, R.id.lastTestsCountTxt)));
		assertEquals("1. " + TestChapter.NAME, text(result, R.id.test1));
		assertEquals("60", text(result, R.id.marks1));
		assertEquals(View.GONE, result.findViewById(R.id.lastResultsLoadingProgressBar).getVisibility());
	}

	@Test
	public void reopeningTheChapterShowsThePreviousAttemptFromTheServer() throws Exception {
		StoreBook book = TestChapter.downloadedChapter();
		finishTest(book);
		Intent again = TestChapter.open(book);
		// Once an attempt exists, opening the chapter goes to the result screen instead of the
		// instructions.
		assertEquals(TestResultActivity.class.getName(), again.getComponent().getClassName());
		TestResultActivity result = AppDriver.open(again);
		waitForPercentile(result, "100%", "1/1");
		assertEquals(View.VISIBLE, result.findViewById(R.id.mainResultLayout).getVisibility());
		assertThreeRight(result);
	}

	@Test
	public void offlineTheReopenedResultShowsTheRetryViewWhichLoadsItLater() throws Exception {
		StoreBook book = TestChapter.downloadedChapter();
		finishTest(book);
		// setOnline(false) keeps the active network aside so that setOnline(true) can restore it
		// before the retry tap.
		TestChapter.setOnline(false);
		TestResultActivity result = AppDriver.open(TestChapter.open(book));
		assertEquals("Please connect to internet for results.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.findViewById(R.id.tryViewLayout).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.mainResultLayout).getVisibility());

		TestChapter.setOnline(true);
		AppDriver.tap(result, R.id.tryViewLayout);
		waitForPercentile(result, "100%", "1/1");
		assertThreeRight(result);
	}

	@Test
	public void aReopenedResultTheServerHoldsNoAttemptForOffersTheRetryNotAZeroScore() throws Exception {
		StoreBook book = TestChapter.downloadedChapter();
		finishTest(book);
		List<AssessmentEndpoints.Attempt> held = new ArrayList<AssessmentEndpoints.Attempt>(AssessmentEndpoints.attempts);
		// The server's attempts are copied aside and cleared, so the reopened screen finds none
		// and must offer the retry rather than show zeros. Restoring them makes the retry succeed.
		AssessmentEndpoints.attempts.clear();
		TestResultActivity result = AppDriver.open(TestChapter.open(book));
		AppDriver.waitFor("the retry view", 20000, () -> result.findViewById(R.id.tryViewLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, result.findViewById(R.id.mainResultLayout).getVisibility());

		AssessmentEndpoints.attempts.addAll(held);
		AppDriver.tap(result, R.id.tryViewLayout);
		waitForPercentile(result, "100%", "1/1");
		assertThreeRight(result);
	}

	@Test
	public void withNoPastTestsInTheCourseTheLastTestsPageOffersTheRetry() throws Exception {
		StoreBook book = TestChapter.downloadedChapter();
		finishTest(book);
		// Moving the attempt to course "0" leaves the percentile and rank unchanged but gives the
		// chapter's course no past tests for the second page.
		AssessmentEndpoints.attempts.get(0).courseId = "0";
		TestResultActivity result = AppDriver.open(TestChapter.open(book));
		waitForPercentile(result, "100%", "1/1");
		((ViewPager) result.findViewById(R.id.testResultPager)).setCurrentItem(1);
		AppDriver.waitFor("the last tests' retry", 20000,
				() -> result.findViewById(R.id.testAnalyticsTryViewLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aSubmissionFailingBeforeTheResultIsLaidOutStillOffersTheRetry() throws Exception {
		Intent finished = TestChapter.takeTest(TestChapter.open(TestChapter.downloadedChapter()), TestChapter.THREE_RIGHT);
		StubServer.stop();
		TestResultActivity result;
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the submission fails at once
			// With the server stopped and tasks run inline, the submission fails while the screen
			// is opening, before its layout exists. The finally block restores the executor and
			// the server for later tests.
			result = AppDriver.open(finished);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			TestSupport.startServer();
		}
		assertEquals(View.VISIBLE, result.findViewById(R.id.precentileTryViewLayout).getVisibility());
	}

	@Test
	public void aFailedSubmissionShowsThePercentileRetryWhichSubmitsAgain() throws Exception {
		Intent finished = TestChapter.takeTest(TestChapter.open(TestChapter.downloadedChapter()), TestChapter.THREE_RIGHT);
		// the submission waits until the screen is laid out, then finds the server down
		List<Runnable> submission = new ArrayList<Runnable>();
		// Collecting the task instead of running it opens the screen with the submission still
		// pending. The task runs only after the server stops, so it fails once the layout is in
		// place.
		ShadowPausedAsyncTask.overrideExecutor(submission::add);
		TestResultActivity result;
		try {
			result = AppDriver.open(finished);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		StubServer.stop();
		try {
			submission.forEach(Runnable::run);
			AppDriver.waitFor("the percentile retry", 20000,
					() -> result.findViewById(R.id.precentileTryViewLayout).getVisibility() == View.VISIBLE);
		} finally {
			TestSupport.startServer();
		}
		// The failed submission records nothing, yet the counts still show because they come from
		// the answers; tapping the percentile retry then submits once more.
		assertTrue(AssessmentEndpoints.attempts.isEmpty());
		assertThreeRight(result);
		AppDriver.tap(result, R.id.precentileTryViewLayout);
		waitForPercentile(result, "100%", "1/1");
		assertEquals(1, AssessmentEndpoints.attempts.size());
	}
}
