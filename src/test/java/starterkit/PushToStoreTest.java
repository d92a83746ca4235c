package starterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static starterkit.QuizDriver.answer;
import static starterkit.QuizDriver.next;
import static starterkit.QuizDriver.nextStarted;

import android.content.Intent;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.android.pushtostore.PushToStoreActivity;
import com.zenrono.android.starterkit.activity.ResultActivity;
import com.zenrono.android.starterkit.activity.StarterKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		for (int i = 0; i < 4; i++) {
			answer(quiz, false);
			next(quiz);
		}
		ResultActivity result = QuizDriver.result(quiz);

		// "starterKits" has no threshold in PushToStoreUtil's map: the store screen shows on leaving
		result.onBackPressed();
		assertTrue(result.isFinishing());
		Intent intent = nextStarted(result);
		assertEquals(PushToStoreActivity.class.getName(), intent.getComponent().getClassName());
		PushToStoreActivity store = Robolectric.buildActivity(PushToStoreActivity.class, intent).setup().get();
		assertEquals("Learn Office, Programming & more with 100+ Free courses", QuizDriver.text(store, R.id.subHeadingTxt));

		store.findViewById(R.id.gotoPlayStoreBtn).performClick();
		Intent link = nextStarted(store);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().startsWith("market://details?id="));
	}
}
