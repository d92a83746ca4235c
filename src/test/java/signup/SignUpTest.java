/*
 * Exercises the app's launch, one-tap sign-up and course-tree loading under Robolectric against a
 * stub server started once for the class. Each test builds activities directly or follows the
 * launcher chain, using AppDriver to wait for the next started intent and to tap views. It then
 * checks intents, extras, toasts, view visibility, preferences and the saved tree file. Tests that
 * stop the stub server to force offline or failure paths restart it in a finally block, so later
 * tests still find it running. The helpers tapGetStarted, assertCategoriesStarted and savedTree
 * are shared by the sign-up, returning-user and retry tests.
 */
package signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pdf.ReaderGetStartedSplashActivity;
import com.zenrono.reader.pushnotifications.GetStartedNotificationAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;
import stubserver.CourseEndpoints;
import stubserver.StubServer;
import testsupport.TestSupport;

/** Launch, one-tap sign-up and the course tree (issue 2), from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * Compared as a plain string against the started intent's component class name in
	 * assertCategoriesStarted.
	 */
	private static final String SCROLL_CATEGORY = "com.zenrono.reader.category.ScrollCategoryActivity";

	/**
	 * Runs once for the class; the tests that stop the server restart it through the same call in
	 * their finally blocks, so each test begins with it running.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * The Robolectric application context, used for system services, shared preferences and the
	 * stored login data.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void goOffline() {
		// Sets the shadow ConnectivityManager's active network info to null, which the tests below
		// expect the app to treat as being offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String className(Intent intent) {
		// An intent with no component would throw NullPointerException here; every intent passed
		// in is expected to name an activity class.
		return intent.getComponent().getClassName();
	}

	private static File savedTree() {
		// The course tree file under the external storage app-data folder of this package, named
		// from a fixed prefix and the stored user id, so its path depends on which user is stored
		// when it is called; for user id 7 the name ends in 7.txt.
		return new File(Environment.getExternalStorageDirectory() + "/Android/data/" + app().getPackageName()
				+ "/user4441" + LoginTask.getBookStoreUserLoginData(app()).getUserId() + ".txt");
	}

	/** The get-started screen's one tap: returns the PostLoginActivity intent it starts. */
	private static Intent tapGetStarted() {
		// Built fresh rather than reached through the launcher and splash, so each caller starts
		// at the button.
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		// The sign-up request runs against the stub server before the next screen starts, hence
		// the 20 second wait.
		Intent postLogin = AppDriver.nextStarted(20000);
		assertEquals(PostLoginActivity.class.getName(), className(postLogin));
		// The get-started screen must finish after handing over, so it does not stay behind the
		// next screen.
		assertTrue(getStarted.isFinishing());
		return postLogin;
	}

	/** The category screen's start, with the course tree of stubs/server/data/course/tree.json. */
	private static void assertCategoriesStarted(Intent intent) {
		assertEquals(SCROLL_CATEGORY, className(intent));
		assertEquals("MS Excel Tutorial", intent.getStringExtra("title"));
		// The parcelable extra holds the whole tree; the names and the two children of the first
		// branch come from the stub data file, so changing that file means changing these checks.
		CourseCategory tree = intent.getParcelableExtra("courseCategory");
		assertEquals("Excel Basics", tree.getChildCategory().get(0).getName());
		assertEquals("Charts and Data", tree.getChildCategory().get(1).getName());
		assertEquals(2, tree.getChildCategory().get(0).getChildCategory().size());
	}

	@Test
	public void firstLaunchOpensGetStartedSetsTheReminderAndLoadsItsTexts() {
		// Only setup is called; the splash the launcher starts is picked up from the application's
		// started-activity queue.
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		Intent splash = AppDriver.nextStarted(5000);
		assertEquals(ReaderGetStartedSplashActivity.class.getName(), className(splash));
		AppDriver.open(splash);
		Intent getStartedIntent = AppDriver.nextStarted(5000);
		assertEquals(GSGetStartedActivity.class.getName(), className(getStartedIntent));
		GSGetStartedActivity getStarted = AppDriver.open(getStartedIntent);
		assertEquals("Welcome to Excel Tutorial", ((TextView) getStarted.findViewById(R.id.dummyWatchTxt)).getText().toString());
		assertEquals(View.VISIBLE, getStarted.findViewById(R.id.openGradestackBtn).getVisibility());

		// Scans all scheduled alarms and keeps the last one whose pending intent targets
		// GetStartedNotificationAlarm.
		ScheduledAlarm reminder = null;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (className(shadowOf(alarm.operation).getSavedIntent()).equals(GetStartedNotificationAlarm.class.getName()))
				reminder = alarm;
		// The reminder must fire more than five hours ahead: 5 * 3600 * 1000 = 18,000,000 ms after
		// now.
		assertTrue(reminder.triggerAtTime > System.currentTimeMillis() + 5 * 3600 * 1000L);
		// The notification texts load in the background, so the preference is read only after the
		// alarm's load flag is set, waiting up to 10 seconds.
		AppDriver.waitFor("the notification texts", 10000, () -> GetStartedNotificationAlarm.isLoadNotificationRun(app()));
		// title1 in the getStarted preferences holds the first text the server sent.
		assertEquals("Learn Excel in 10 minutes a day", app().getSharedPreferences("getStarted", 0).getString("title1", null));
	}

	@Test
	public void offlineFirstLaunchAsksForTheNetwork() {
		goOffline();
		ReaderGetStartedSplashActivity splash = Robolectric.buildActivity(ReaderGetStartedSplashActivity.class).setup().get();
		// With no network the splash shows this toast and queues no next activity.
		assertEquals("Please connect to network for first usage!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void oneTapSignUpLoadsSavesAndHandsOnTheCourseTree() {
		Intent postLogin = tapGetStarted();
		assertEquals("MS Excel Tutorial", postLogin.getStringExtra("title"));
		UserLoginData user = LoginTask.getBookStoreUserLoginData(app());
		// Looks up the server-side user by the session cookie the app stored, so the stored name
		// and id can be checked against what the stub server created.
		CourseEndpoints.User onServer = CourseEndpoints.sessions.get(LoginTask.getCookies(app()).get("session"));
		assertEquals(onServer.userName, user.getUserName());
		// The stored id is a string, so the server's id is turned into one by concatenation before
		// comparing.
		assertEquals("" + onServer.id, user.getUserId());

		// Opening PostLoginActivity loads the course tree; the category screen starts only after
		// that, so the saved file is checked last.
		AppDriver.open(postLogin);
		assertCategoriesStarted(AppDriver.nextStarted(20000));
		assertTrue(savedTree().exists());
	}

	@Test
	public void offlineSignUpAsksForTheInternetAndKeepsTheButton() {
		goOffline();
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		// Offline, the tap shows a toast, keeps the button visible for another try and starts
		// nothing.
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		assertEquals("Please connect to internet for getting started.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, getStarted.findViewById(R.id.openGradestackBtn).getVisibility());
		assertNull(shadowOf(getStarted).getNextStartedActivity());
	}

	@Test
	public void refusedSignUpShowsAnErrorAndBringsTheButtonBack() {
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		// Stopped after the screen is built, so only the sign-up request fails; the finally
		// restarts it even if the wait times out.
		StubServer.stop();
		try {
			AppDriver.tap(getStarted, R.id.openGradestackBtn);
			AppDriver.waitFor("the error toast", 20000, () -> "Some error occurred.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.startServer();
		}
		// After the failure the button is back, the progress bar hidden, no user name stored and
		// no next screen started.
		assertEquals(View.VISIBLE, getStarted.findViewById(R.id.openGradestackBtn).getVisibility());
		assertEquals(View.INVISIBLE, getStarted.findViewById(R.id.autologinProgressBar).getVisibility());
		assertNull(LoginTask.getBookStoreUserLoginData(app()).getUserName());
		assertNull(shadowOf(getStarted).getNextStartedActivity());
	}

	@Test
	public void returningUserGetsTheSavedTreeWithTheServerStopped() {
		// Signs up and loads the tree once with the server running, which writes the saved tree;
		// the category intent is consumed and dropped.
		AppDriver.open(tapGetStarted());
		AppDriver.nextStarted(20000);
		// With the server stopped, reaching the category screen shows the tree came from the saved
		// file.
		StubServer.stop();
		try {
			Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
			AppDriver.open(AppDriver.nextStarted(5000)); // the splash waits 1 s
			// Each 5 second wait covers the splash's one second delay.
			Intent postLogin = AppDriver.nextStarted(5000);
			assertEquals(PostLoginActivity.class.getName(), className(postLogin));
			AppDriver.open(postLogin);
			assertCategoriesStarted(AppDriver.nextStarted(10000));
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void aFailedTreeLoadShowsTheRetryViewWhichLoadsAgain() {
		Intent postLogin = tapGetStarted();
		// Stopping after sign-up makes only the tree request fail.
		StubServer.stop();
		// Declared before the try so the retry tap after the restart can use it; it is assigned
		// once, so the lambda may capture it.
		PostLoginActivity loading;
		try {
			loading = AppDriver.open(postLogin);
			AppDriver.waitFor("the retry view", 20000,
					() -> loading.findViewById(R.id.parseTryViewLayout).getVisibility() == View.VISIBLE);
		} finally {
			TestSupport.startServer();
		}
		// A failed load leaves no saved tree, so the retry has to reach the restarted server.
		assertFalse(savedTree().exists());
		// Tapping the retry view loads again, now from the running server, and goes on to the
		// category screen.
		AppDriver.tap(loading, R.id.parseTryViewLayout);
		assertCategoriesStarted(AppDriver.nextStarted(20000));
	}

	@Test
	public void anExpiredSessionInTheTreeLogsTheUserOut() throws Exception {
		// Stores a user with id 7 and a session cookie directly, without going through sign-up.
		UserLoginData user = new UserLoginData();
		user.setUserId("7");
		LoginTask.putBookStoreUserLoginData(app(), user);
		LoginTask.putCookies(app(), Collections.singletonMap("session", "expired"));
		// The parent folders may not exist yet, so they are created before writing.
		savedTree().getParentFile().mkdirs();
		// The saved tree's content is only an error object saying the session expired.
		Files.write(savedTree().toPath(), "{\"error\":\"session expired\"}".getBytes("UTF-8"));
		// The get-started screen serves as the context handed to the parser; the logout is
		// expected to finish it.
		GSGetStartedActivity host = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();

		// The parser returns null instead of a tree; its logout effects are checked only after the
		// main looper is idled on the next line.
		assertNull(new JsonParser(host).parseProjectMetaDataOffline(host, true, "4441"));
		shadowOf(host.getMainLooper()).idle();
		// Logging out clears the stored cookies, shows this toast and finishes the host screen.
		assertTrue(LoginTask.getCookies(app()).isEmpty());
		assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.isFinishing());
	}

	@Test
	public void theParserReadsCategoriesChaptersModesAndLocks() throws Exception {
		UserLoginData user = new UserLoginData();
		user.setUserId("7");
		LoginTask.putBookStoreUserLoginData(app(), user);
		savedTree().getParentFile().mkdirs();
		// Copies the stub server's tree file to the saved-tree path, so the offline parser reads
		// the same data the server sends.
		Files.copy(new File(StubServer.dataDir(), "course/tree.json").toPath(), savedTree().toPath());
		GSGetStartedActivity host = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();

		CourseCategory root = new JsonParser(host).parseProjectMetaDataOffline(host, true, "4441");
		// Basics is a branch; its checksum and its first child's tab count and course list come
		// from the data file.
		CourseCategory basics = root.getChildCategory().get(0);
		assertFalse(basics.isLeafNode());
		assertEquals("4451-1", basics.getChecksum());
		CourseCategory gettingStarted = basics.getChildCategory().get(0);
		assertTrue(gettingStarted.isLeafNode());
		assertEquals(3, gettingStarted.getTabCounts());
		assertEquals(Arrays.asList(4452), gettingStarted.getCoursesArr());

		// The first chapter carries its download link, the study and test selections, HTML as its
		// study action and is shown.
		StoreBook window = gettingStarted.getProjectsArr().get(0);
		assertEquals("http://files.example/chapters/5101/version-2", window.getDownloadLink());
		assertEquals(Arrays.asList(UserSelection.STUDY, UserSelection.TEST), window.getSelections());
		assertEquals(StoreBook.OpenAction.OPEN_HTML, window.getStudyAction());
		assertTrue(window.isShow());
		assertTrue(gettingStarted.getProjectsArr().get(1).isContainMultipleStudy());
		// The third chapter only offers revise, opened as flash cards.
		StoreBook cards = gettingStarted.getProjectsArr().get(2);
		assertEquals(Arrays.asList(UserSelection.REVISE), cards.getSelections());
		assertEquals(StoreBook.OpenAction.OPEN_FLASH_CARD, cards.getReviseAction());

		// The second project of the second module is hidden, and that module has revise turned
		// off.
		StoreBook functions = basics.getChildCategory().get(1).getProjectsArr().get(1);
		assertEquals("Functions", functions.getName());
		assertFalse(functions.isShow());
		assertFalse(basics.getChildCategory().get(1).isRevise());
	}
}
