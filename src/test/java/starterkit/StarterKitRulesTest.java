/*
 * Checks the quiz's rules one at a time, each test setting up only what it needs: a teacher's test
 * started from a push-notification bundle, the heart count of a normal quiz, and a ResultActivity
 * built straight from a hand-made question list. The upload test stores a rival score with the
 * private post helper before it opens the result. The upload and offline checks stop the stub
 * server and restart it in a finally block, so every test finds it running. The last test calls
 * StarterKitUtils and PushToStoreUtil directly to check the daily counters without any quiz
 * screen.
 */
package starterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static starterkit.QuizDriver.answer;
import static starterkit.QuizDriver.checkButton;
import static starterkit.QuizDriver.current;
import static starterkit.QuizDriver.next;
import static starterkit.QuizDriver.tap;
import static starterkit.QuizDriver.text;
import static starterkit.QuizDriver.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.android.pushtostore.PushToStoreActivity;
import com.zenrono.android.pushtostore.PushToStoreUtil;
import com.zenrono.android.starterkit.activity.ResultActivity;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.eazegraph.lib.charts.PieChart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;
import testsupport.TestSupport;

/** The rules the quiz rests on: answer checking, hearts, the result's chart, percentile and retry, the daily counters. */
@RunWith(RobolectricTestRunner.class)
public class StarterKitRulesTest {

	@Before
	public void server() {
		// Runs before each test so that a server stopped by an earlier test is running again.
		TestSupport.startServer();
	}

	@Test
	public void aTeachersTestChecksAnswersWhateverTheirOrderWithoutHearts() {
		Bundle extras = new Bundle();
		// The bundle imitates a push notification, and its groupId arrives as the string "4441"
		// that getGroupId must give back as the int 4441.
		extras.putString("pushNotificationJson", "{\"testId\":501,\"groupId\":\"4441\"}");
		StarterKitActivity quiz = QuizDriver.startLoaded(extras);
		assertEquals(4441, LoginLibUtils.getGroupId(quiz));
		// four questions: all are asked, in the test's order, and no hearts show
		assertEquals(4, QuizDriver.questions(quiz).size());
		// A teacher's test keeps its own order, so the first question shown is sk1, unlike the six
		// picked from the daily kit.
		assertEquals("sk1", current(quiz).getQuestionId());
		assertEquals(View.GONE, quiz.findViewById(R.id.heartImg1).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.heartImgGrey3).getVisibility());

		// single choice keeps only the last tap; tapping it again clears it and CHECK does nothing
		tap(quiz, 2);
		tap(quiz, 0);
		assertEquals(Arrays.asList(0), current(quiz).getUserAnswers());
		// Tapping the chosen option again clears it, which puts the question back to status NA.
		tap(quiz, 0);
		assertEquals(StarterKitQuestionTO.QUESTION_STATUS.NA, current(quiz).getStatus());
		// With no answer chosen, CHECK leaves its label and the result view untouched.
		checkButton(quiz).performClick();
		assertEquals("CHECK", checkButton(quiz).getText().toString());
		assertEquals(View.GONE, quiz.findViewById(R.id.resultView).getVisibility());
		assertEquals("Correct Ans: A", answer(quiz, true));
		next(quiz);

		// multiple choice: the order of the taps does not matter, a part of the answer is wrong
		assertEquals(StarterKitQuestionTO.QUESTION_TYPE.MCQ, current(quiz).getQuestionType());
		// The taps 1 then 0 make the set {0,1}, which counts as right even though it is in the
		// reverse order.
		tap(quiz, 1);
		tap(quiz, 0);
		checkButton(quiz).performClick();
		assertTrue(current(quiz).isUserAnsweredCorrectly());
		next(quiz);
		// Choosing A and B when the answer is A,B,C is only part of the answer, and that counts as
		// wrong.
		tap(quiz, 0);
		tap(quiz, 1);
		checkButton(quiz).performClick();
		assertFalse(current(quiz).isUserAnsweredCorrectly());
		assertEquals("Correct Ans: A,B,C", text(quiz, R.id.correctAnswerTxtView));
		next(quiz);

		// a fourth wrong answer does not end a teacher's test: its last question does
		answer(quiz, false);
		assertNull(shadowOf(quiz).getNextStartedActivity());
		next(quiz);
		ResultActivity result = QuizDriver.result(quiz);
		// Two of four answers were right, so 2 / 4 gives "50".
		assertEquals("50", ((PieChart) result.findViewById(R.id.piechart)).getInnerValueString());
	}

	@Test
	public void threeHeartsGoOneByOneAndTheThirdWrongAnswerEndsTheQuiz() {
		StarterKitActivity quiz = QuizDriver.startLoaded(null);
		// Hearts are lost from right to left: the first wrong answer greys heartImg3, the second
		// heartImg2 and the third heartImg1.
		for (int lost = 1; lost <= 3; lost++) {
			answer(quiz, false);
			ImageView heart = quiz.findViewById(quiz.getResources().getIdentifier("heartImg" + (4 - lost), "id", quiz.getPackageName()));
			assertEquals(R.drawable.starter_kit_heart_icon_grey, shadowOf(heart.getDrawable()).getCreatedFromResId());
			next(quiz);
			// After the first two wrong answers next stays in the quiz, and only the third ends
			// it, which result then picks up.
			if (lost < 3) assertNull(shadowOf(quiz).getNextStartedActivity());
		}
		ResultActivity result = QuizDriver.result(quiz);
		// the three questions never reached count as incorrect
		assertEquals("0", ((PieChart) result.findViewById(R.id.piechart)).getInnerValueString());
		// Row 1's first cell is question 4, which was never reached and still carries the
		// wrong-answer background.
		ViewGroup secondRow = (ViewGroup) ((ViewGroup) result.findViewById(R.id.solutionLayout)).getChildAt(1);
		assertEquals(R.drawable.wrong_question_background,
				shadowOf(secondRow.findViewById(R.id.question1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theResultRetriesItsUploadAndGreysTheBarsAboveThePercentile() throws Exception {
		// another user scored 2 at kit 9001; this user answers 1 of 3 right
		post("{\"kitId\":\"9001\",\"userResponses\":[{\"questionId\":\"sk1\",\"correct\":true},{\"questionId\":\"sk2\",\"correct\":true}]}");
		ArrayList<StarterKitQuestionTO> questions = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			StarterKitQuestionTO question = new StarterKitQuestionTO();
			question.setKitId("9001");
			question.setQuestionId("sk" + (i + 1));
			question.setCorrectAnswers(Arrays.asList(0));
			// Only the first two questions get a chosen option; the third stays unanswered. Only
			// the first is marked right, giving 1 of 3.
			if (i < 2) question.setUserAnswers(new ArrayList<>(Arrays.asList(i)));
			question.setUserAnsweredCorrectly(i == 0);
			questions.add(question);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("questionList", questions);

		// The server is stopped before the activity is built, so the first upload fails and shows
		// the refresh icon.
		StubServer.stop();
		ResultActivity result;
		try {
			result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
			View retry = result.findViewById(R.id.refreshIconLayout);
			waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, result.findViewById(R.id.percentileLayout).getVisibility());
		} finally {
			StubServer.start();
		}
		// The chart does not depend on the upload: 1 / 3 shows as "33".
		assertEquals("33", ((PieChart) result.findViewById(R.id.piechart)).getInnerValueString());
		result.findViewById(R.id.refreshIconLayout).performClick();
		waitFor(() -> result.findViewById(R.id.percentileLayout).getVisibility() == View.VISIBLE);
		// From the two stored scores, 2 and 1, this user's 1 is expected to give 50% and rank 2 of
		// 2.
		assertEquals("50%", text(result, R.id.percentileText));
		assertEquals("Your rank is 2 out of 2 users", text(result, R.id.rankText));
		// At 50% the first 10 of the 20 bars keep their colour, and bars 11 to 20 are expected in
		// the grey rgb(217, 217, 217).
		for (int bar = 1; bar <= 20; bar++) {
			View view = result.findViewById(result.getResources().getIdentifier("bar" + bar, "id", result.getPackageName()));
			assertEquals("bar " + bar, bar > 10, ((ColorDrawable) view.getBackground()).getColor() == Color.rgb(217, 217, 217));
		}
	}

	@Test
	public void theUploadedResultCarriesTheChosenOptions() throws Exception {
		StarterKitQuestionTO question = new StarterKitQuestionTO();
		question.setKitId("9002");
		question.setQuestionId("sk1");
		question.setCorrectAnswers(Arrays.asList(0));
		question.setUserAnswers(new ArrayList<>(Arrays.asList(2)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra("questionList", new ArrayList<>(Arrays.asList(question)));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// getJson is private, so the test calls it through reflection to read the body that is
		// uploaded.
		Method json = ResultActivity.class.getDeclaredMethod("getJson");
		json.setAccessible(true);
		String uploaded = (String) json.invoke(result);
		// The chosen option index 2 goes into the uploaded JSON as the string "2" inside the
		// response array.
		assertTrue(uploaded, uploaded.contains("\"response\":[\"2\"]"));
	}

	@Test
	public void threeQuizzesADayAndTheStudyStoreScreenEverySecondTime() {
		Context context = RuntimeEnvironment.getApplication();
		// The test expects the kit to show after updateCounter with 2 and not after a further
		// update with 1, which is the limit of three a day.
		StarterKitUtils.updateCounter(context, "4441", 2);
		assertTrue(StarterKitUtils.showStarterKit(context, 4441));
		StarterKitUtils.updateCounter(context, "4441", 1);
		assertFalse(StarterKitUtils.showStarterKit(context, 4441));

		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The first call returns false and starts nothing. The second returns true, opens
		// PushToStoreActivity and finishes the screen. The third returns false again, so the push
		// screen shows every second time.
		assertFalse(PushToStoreUtil.showPushPopupAndIncrement(screen, "study"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(PushToStoreUtil.showPushPopupAndIncrement(screen, "study"));
		assertEquals(PushToStoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertFalse(PushToStoreUtil.showPushPopupAndIncrement(screen, "study"));
	}

	/** Stores a quiz result at the stub server as another user. */
	private static void post(String responseJson) throws Exception {
		// Posts straight to the stub server, bypassing the app, with a form body holding
		// responseJson.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://backend.example/starterkit/kit/storeKitResult").openConnection();
		connection.setDoOutput(true);
		// A separate session cookie makes the server store this score for a user other than the
		// app's.
		connection.setRequestProperty("Cookie", "session=another-user");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("responseJson=" + URLEncoder.encode(responseJson, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request, and closing the input stream releases the
		// connection.
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}
}
