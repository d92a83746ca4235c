package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.pushnotifications.GetStartedNotificationAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

/**
 * The start command (README): starts the stub server, then the app from its launcher, and goes
 * through it as a user would, printing each screen. Not a test: surefire's default includes skip
 * it; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.print = true;
		try {
			run();
		} finally {
			AppDriver.print = false;
		}
	}

	private static void run() throws Exception {
		TestSupport.startServer();
		System.out.println("stub server: http://127.0.0.1:80 and https://127.0.0.1:443 (names from stubs/hosts)");

		System.out.println("\n##### first launch");
		Activity getStarted = launch();
		Context app = RuntimeEnvironment.getApplication();
		AppDriver.waitFor("the reminder texts", 10000, () -> GetStartedNotificationAlarm.isLoadNotificationRun(app));
		System.out.println("\nget-started reminder: alarm set " + GetStartedNotificationAlarm.isRegistrationAlarmSet(app)
				+ ", first text from the server: " + app.getSharedPreferences("getStarted", 0).getString("title1", null));

		System.out.println("\n##### one-tap sign-up");
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		AppDriver.show(getStarted);
		AppDriver.open(AppDriver.nextStarted(30000)); // PostLoginActivity: loads the course tree
		Activity categories = openCategories(AppDriver.nextStarted(30000)); // later jobs go on from here
		ChapterTour.firstVisit(categories);

		System.out.println("\n##### a later launch (returning user: the saved course tree)");
		launch(); // splash; its timer starts the course loading
		AppDriver.open(AppDriver.nextStarted(30000));
		ChapterTour.laterVisit(openCategories(AppDriver.nextStarted(30000)));
	}

	/** Launcher -> splash -> the screen the splash starts at once (get-started), if any. */
	private static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("--> launcher " + AppDriver.describe(launcher));
		AppDriver.open(launcher);
		Activity splash = AppDriver.open(AppDriver.nextStarted(10000));
		return splash.isFinishing() ? AppDriver.open(AppDriver.nextStarted(10000)) : splash;
	}

	private static Activity openCategories(Intent intent) {
		CourseCategory tree = intent.getParcelableExtra("courseCategory");
		System.out.println("    courseCategory:");
		for (CourseCategory category : tree.getChildCategory())
			System.out.println("      " + category.getName() + (category.isLeafNode()
					? " (" + category.getProjectsArr().size() + " chapters)"
					: " (" + category.getChildCategory().size() + " modules)"));
		return AppDriver.open(intent);
	}
}
