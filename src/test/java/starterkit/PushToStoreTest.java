/*
 * Checks the push-to-store screen: leaving the quiz result after all-wrong answers starts it, and
 * its button opens a market link. A second test checks the screen's counter with the app's target
 * SDK set to 24. The stub server is started before each test.
 */
package starterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static starterkit.QuizDriver.answer;
import static starterkit.QuizDriver.next;
import static starterkit.QuizDriver.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.android.pushtostore.PushToStoreActivity;
import com.zenrono.android.pushtostore.PushToStoreUtil;
import com.zenrono.android.starterkit.activity.ResultActivity;
import com.zenrono.android.starterkit.activity.StarterKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

/** Job: leaving the quiz's result shows the push-to-store screen, whose button opens the course store. */
@RunWith(RobolectricTestRunner.class)
public class PushToStoreTest {

	@Before
	public void server() {
		TestSupport.startServer();
	}

	@Test
	public void leavingTheResultShowsTheStoreScreenWhoseButtonOpensTheStore() {
		StarterKitActivity quiz = QuizDriver.startLoaded(null);
		// Three wrong answers, each followed by CONTINUE, finish the quiz so it starts the result
		// screen.
		for (int i = 0; i < 3; i++) {
			answer(quiz, false);
			next(quiz);
		}
		ResultActivity result = QuizDriver.result(quiz);

		// "starterKits" has no threshold in PushToStoreUtil's map: the store screen shows on leaving
		result.onBackPressed();
		assertTrue(result.isFinishing());
		// Read from the result activity's own started-activity queue, which also confirms it
		// started something.
		Intent intent = nextStarted(result);
		assertEquals(PushToStoreActivity.class.getName(), intent.getComponent().getClassName());
		PushToStoreActivity store = Robolectric.buildActivity(PushToStoreActivity.class, intent).setup().get();
		assertEquals("Learn Office, Programming & more with 100+ Free courses", QuizDriver.text(store, R.id.subHeadingTxt));

		store.findViewById(R.id.gotoPlayStoreBtn).performClick();
		Intent link = nextStarted(store);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The data string is passed as the message so a failing prefix check shows the whole link.
		assertTrue(link.getDataString(), link.getDataString().startsWith("market://details?id="));
	}

	@Test
	public void theStoreScreenCountWorksForAnAppTargetingAndroid7() {
		// targetSdkVersion is changed on the application's shared ApplicationInfo and restored in
		// finally so later tests see the original value.
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		int target = info.targetSdkVersion;
		info.targetSdkVersion = 24; // from Android 7 on, world-readable or -writable preferences throw
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			// The first call for "study" returns false, so the screen is not yet due, and stores a
			// count of 1.
			assertFalse(PushToStoreUtil.showPushPopupAndIncrement(screen, "study"));
			assertEquals(1, PushToStoreUtil.getDownloadCount(screen, "study"));
		} finally {
			info.targetSdkVersion = target;
		}
	}
}
