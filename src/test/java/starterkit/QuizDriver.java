/*
 * Plays the starter-kit quiz for the tests. start builds the quiz from the intent StarterKitUtils
 * starts from a plain host; startLoaded waits for the loading bar to go; answer taps options
 * chosen from the current question's correct list, presses CHECK and reads the answer card; next
 * presses the same button to continue; result takes the result screen once the quiz finishes. The
 * current question is read by reflection from private fields of StarterKitParentActivity, so
 * renaming them breaks these helpers. Waits idle the main looper in 20 ms steps for up to 20
 * seconds, and settle advances it by 2 seconds for animations.
 */
package starterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.android.starterkit.activity.ResultActivity;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.android.starterkit.activity.StarterKitParentActivity;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.util.StarterKitUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the starter-kit quiz through its screens, as a user would. */
final class QuizDriver {
	private QuizDriver() {}

	static final int COURSE = 4441;

	/** Starts the quiz the way StarterKitUtils does, from a plain host screen; extras go on its intent. */
	static StarterKitActivity start(Bundle extras) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The intent is taken from what StarterKitUtils starts, keeping any extras it adds; given
		// extras are merged on top.
		StarterKitUtils.startStarterKitActivity(COURSE, host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(StarterKitActivity.class.getName(), intent.getComponent().getClassName());
		if (extras != null) intent.putExtras(extras);
		return Robolectric.buildActivity(StarterKitActivity.class, intent).setup().get();
	}

	/** Starts the quiz and waits until its questions are shown. */
	static StarterKitActivity startLoaded(Bundle extras) {
		StarterKitActivity activity = start(extras);
		View loading = activity.findViewById(R.id.loadingQuestionProgressBar);
		// The loading bar reaching GONE marks the questions shown.
		waitFor(() -> loading.getVisibility() == View.GONE);
		return activity;
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// fail throws AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the screen's animations run to their end. */
	static void settle() {
		// idleFor moves the looper clock ahead 2 seconds, running the delayed messages due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@SuppressWarnings("unchecked")
	static List<StarterKitQuestionTO> questions(StarterKitActivity activity) {
		return (List<StarterKitQuestionTO>) field(activity, StarterKitParentActivity.class, "questionList");
	}

	static StarterKitQuestionTO current(StarterKitActivity activity) {
		// currentQuestion is the index into questionList of the question on screen.
		return questions(activity).get((Integer) field(activity, StarterKitParentActivity.class, "currentQuestion"));
	}

	static Object field(Object target, Class<?> owner, String name) {
		try {
			// getDeclaredField only finds fields declared on owner itself, so the declaring class
			// must be passed, not the runtime class.
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The touchable row of option i of the question on screen. */
	static View option(Activity activity, int i) {
		ViewGroup options = activity.findViewById(R.id.optionsLayout);
		// Option i is the i-th child of optionsLayout; the touch target is its inner
		// optionWebViewLayout.
		return options.getChildAt(i).findViewById(R.id.optionWebViewLayout);
	}

	/** A finger press and lift on option i. */
	static void tap(Activity activity, int i) {
		View row = option(activity, i);
		long now = SystemClock.uptimeMillis();
		assertNotNull(row);
		// A down then an up at (1, 1) with the same time make one tap.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static TextView checkButton(Activity activity) {
		return activity.findViewById(R.id.checkResultBtn);
	}

	/** Answers the question on screen, right or wrong, presses CHECK and returns the answer card's text. */
	static String answer(StarterKitActivity activity, boolean right) {
		StarterKitQuestionTO question = current(activity);
		List<Integer> correct = question.getCorrectAnswers();
		// A right answer taps every correct index; a wrong one taps only the first option not in
		// the correct list, so with correct [0] it taps option 1.
		if (right) {
			for (int i : correct) tap(activity, i);
		} else {
			for (int i = 0; i < question.getOptions().size(); i++)
				if (!correct.contains(i)) {
					tap(activity, i);
					break;
				}
		}
		// The same button is CHECK here and CONTINUE in next, so the two calls must alternate.
		checkButton(activity).performClick();
		settle();
		ViewGroup resultView = activity.findViewById(R.id.resultView);
		return ((TextView) resultView.findViewById(R.id.correctAnswerTxtView)).getText().toString();
	}

	/** Presses CONTINUE. */
	static void next(StarterKitActivity activity) {
		checkButton(activity).performClick();
		settle();
	}

	/** The result screen the finished quiz started. */
	static ResultActivity result(StarterKitActivity quiz) {
		Intent intent = nextStarted(quiz);
		assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
		// The quiz must finish itself when it starts the result screen.
		assertTrue(quiz.isFinishing());
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Intent nextStarted(Activity activity) {
		// Each call takes the intent off the queue, so a second call sees the next one, and fails
		// if none was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}
