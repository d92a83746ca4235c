package assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import start.AppDriver;
import stubserver.AssessmentEndpoints;
import testsupport.TestSupport;

/**
 * The chapter test of the course (Formulas > Cell References, project 5104) for a new user:
 * downloaded from the stub server as a download leaves it, opened through
 * BookRenderingActivity.loadBook, and answered as a user does.
 */
final class TestChapter {
	private TestChapter() {}

	static final String BOOK_ID = "5104";
	static final String LESSON_ID = "51041";
	static final String NAME = "Cell References Test";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Server up, no attempts held from other tests, then a one-tap sign-up; returns the test chapter of the loaded tree. */
	static StoreBook signUp() {
		TestSupport.startServer();
		synchronized (AssessmentEndpoints.attempts) {
			AssessmentEndpoints.attempts.clear();
		}
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		AppDriver.open(AppDriver.nextStarted(20000));
		CourseCategory tree = AppDriver.nextStarted(20000).getParcelableExtra("courseCategory");
		StoreBook book = tree.getChildCategory().get(0).getChildCategory().get(1).getProjectsArr().get(0);
		assertEquals(BOOK_ID, book.getBookID());
		return book;
	}

	/** Fetches the chapter zip to where a finished download leaves it and records its path. */
	static void download(StoreBook book) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File zip = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app().getPackageName() + "/" + book.getBookID() + ".zip");
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL(book.getDownloadLink()).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		FileUtils.setRootPathOfChapter(app(), book.getBookID(), zip.getPath());
	}

	/** Opens the chapter in TEST mode from a screen, as the chapter list does; returns the screen it starts. */
	static Intent open(StoreBook book) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<StoreBook> books = new ArrayList<StoreBook>();
		books.add(book);
		new BookRenderingActivity(host).loadBook(books, 0, host, false, false, UserSelection.TEST, false, 0);
		return AppDriver.nextStarted(20000);
	}

	/** A new user with the test chapter downloaded. */
	static StoreBook downloadedChapter() throws Exception {
		StoreBook book = signUp();
		download(book);
		return book;
	}

	private static android.net.NetworkInfo network;

	static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps an option of the current question (a press and a release, as the option listens for). */
	static void choose(Activity test, int option) {
		View row = ((ViewGroup) test.findViewById(R.id.optionsLayout)).getChildAt(option).findViewById(R.id.optionWebViewLayout);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
			row.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	static void fill(Activity test, String answer) {
		((EditText) test.findViewById(R.id.fillInEdt)).setText(answer);
	}

	/** CHECK: returns the answer card's text ("Correct Ans: ..."). */
	static String check(Activity test) {
		AppDriver.tap(test, R.id.checkResultBtn);
		assertEquals("CONTINUE", text(test, R.id.checkResultBtn));
		return text(test, R.id.correctAnswerTxtView);
	}

	/**
	 * Answers the five questions (an Integer is an option index, int[] several options, a String a
	 * fill-in answer), checking and continuing each; returns the result screen's intent.
	 */
	static Intent answer(TestStarterKitActivity test, Object... answers) {
		for (Object answer : answers) {
			if (answer instanceof String) {
				fill(test, (String) answer);
			} else if (answer instanceof int[]) {
				for (int option : (int[]) answer) choose(test, option);
			} else {
				choose(test, (Integer) answer);
			}
			check(test);
			AppDriver.tap(test, R.id.checkResultBtn);
		}
		Intent result = AppDriver.nextStarted(5000);
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(test.isFinishing());
		return result;
	}

	/** From the instruction screen's intent: takes the test with these answers; returns the result screen's intent. */
	static Intent takeTest(Intent instructions, Object... answers) {
		AppDriver.tap(AppDriver.open(instructions), R.id.takeTestBtn);
		return answer((TestStarterKitActivity) AppDriver.open(AppDriver.nextStarted(5000)), answers);
	}

	/** B (right), A of A+B (wrong), "=b2" (right), F2 (wrong), "10.0" (right, as a number). */
	static final Object[] THREE_RIGHT = { 1, new int[] { 0 }, "=b2", 0, "10.0" };
}
