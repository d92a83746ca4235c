/*
 * Checks the get-started and course-subscription reminders. launch builds the launcher and waits
 * until it has loaded the reminder texts. The alarms it schedules are found by receiver class and
 * fired through the shadow alarm manager, and each fired alarm should post one notification whose
 * title, text and action titles are read back. Taps go through Notices.tap and open, and the
 * pushNotificationTapped preferences show what a tap recorded. Direct broadcasts to the receivers
 * cover a third reminder, a user not signed up, an existing course file and a raised target SDK.
 */
package notify;

import static notify.Notices.actions;
import static notify.Notices.alarm;
import static notify.Notices.app;
import static notify.Notices.assertStarts;
import static notify.Notices.bar;
import static notify.Notices.fire;
import static notify.Notices.only;
import static notify.Notices.open;
import static notify.Notices.tap;
import static notify.Notices.tapped;
import static notify.Notices.text;
import static notify.Notices.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pushnotifications.ClearNotificationActivity;
import com.zenrono.reader.pushnotifications.CourseSubscriptionNotificationAlarm;
import com.zenrono.reader.pushnotifications.GetStartedNotificationAlarm;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import start.AppDriver;
import testsupport.TestSupport;

/** The get-started and course-subscription reminders, from the alarms the launcher sets. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * One hour in milliseconds; 23 * HOUR is 82,800,000 ms, used to check that a reminder is set
	 * about a day ahead.
	 */
	private static final long HOUR = 3600 * 1000L;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** The app's launch; returns once it has loaded the reminder texts from the server. */
	private static void launch() {
		// Building the launcher sets up the reminder alarms; the wait then holds until
		// isLoadNotificationRun turns true.
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		AppDriver.waitFor("the reminder texts", 10000, () -> GetStartedNotificationAlarm.isLoadNotificationRun(app()));
	}

	private static void broadcastTo(Class<?> receiver) {
		// An explicit intent for the receiver class, with no action, reaches only that receiver;
		// idling the main looper lets it run before the test reads the bar.
		app().sendBroadcast(new Intent(app(), receiver));
		Notices.idle();
	}

	@Test
	public void getStartedReminderComesAtMostTwiceAndItsTapOpensTheApp() throws Exception {
		launch();
		// alarm picks the latest alarm set for the receiver, and fire sends its broadcast and
		// idles.
		fire(alarm(GetStartedNotificationAlarm.class));
		Notification first = only();
		assertEquals("Learn Excel in 10 minutes a day", title(first));
		assertEquals("Sign up with one tap and start the first chapter.", text(first));
		assertEquals("[Later, Start Learning!]", actions(first));

		// The first reminder's content tap counts as a register tap: turnToPage is 3, the register
		// key is set, and the reminder leaves the bar.
		Intent launcher = open(tap(first.contentIntent));
		assertStarts(ReaderAppLauncherActivity.class, launcher);
		assertEquals(3, launcher.getIntExtra("turnToPage", 0));
		assertTrue(tapped("register"));
		assertEquals(0, bar().size());

		// the first reminder armed the second one, a day later
		ScheduledAlarm second = alarm(GetStartedNotificationAlarm.class);
		// triggerAtTime must lie more than 23 hours past now, so the second reminder is set
		// roughly a day later.
		assertTrue(second.triggerAtTime > System.currentTimeMillis() + 23 * HOUR);
		fire(second);
		assertEquals("Your Excel course is ready", title(only()));
		assertEquals("[Later, Start Learning!]", actions(only()));

		// A third reminder is tried by broadcasting directly; the bar still holds one
		// notification.
		broadcastTo(GetStartedNotificationAlarm.class);
		assertEquals("no third reminder", 1, bar().size());
	}

	@Test
	public void laterClearsTheReminderAndALaterTapOnlyOpensTheApp() throws Exception {
		launch();
		fire(alarm(GetStartedNotificationAlarm.class));
		Notification reminder = only();

		// actions[0] is the first button, Later; its intent starts ClearNotificationActivity
		// rather than the launcher.
		Intent clear = tap(reminder.actions[0].actionIntent);
		assertStarts(ClearNotificationActivity.class, clear);
		// Building ClearNotificationActivity is what empties the bar.
		Robolectric.buildActivity(ClearNotificationActivity.class, clear).setup();
		assertEquals(0, bar().size());

		// The content intent still works after Later, but it now starts the launcher without
		// turnToPage and records no register tap.
		Intent launcher = open(tap(reminder.contentIntent));
		assertStarts(ReaderAppLauncherActivity.class, launcher);
		assertFalse(launcher.hasExtra("turnToPage"));
		assertFalse(tapped("register"));
	}

	@Test
	public void signedUpUserWithNoCoursesGetsTheSubscriptionReminder() throws Exception {
		// Signing up before launch makes the launcher schedule the subscription reminder as well.
		Notices.signUp();
		launch();
		ScheduledAlarm subscription = alarm(CourseSubscriptionNotificationAlarm.class);
		assertTrue(subscription.triggerAtTime > System.currentTimeMillis() + 23 * HOUR);

		// The get-started alarm still exists, but once the user is signed up firing it posts
		// nothing.
		fire(alarm(GetStartedNotificationAlarm.class));
		assertEquals("no get-started reminder once signed up", 0, bar().size());

		fire(subscription);
		Notification reminder = only();
		assertEquals("Pick your first Excel chapter", title(reminder));
		assertEquals("Open a chapter to start learning.", text(reminder));
		assertEquals("[Later, Open Store!]", actions(reminder));

		// The tap sets the subscribe key; the alarm found afterwards is the latest one set, and
		// firing it posts the next reminder title.
		assertStarts(ReaderAppLauncherActivity.class, open(tap(reminder.contentIntent)));
		assertTrue(tapped("subscribe"));
		fire(alarm(CourseSubscriptionNotificationAlarm.class));
		assertEquals("Charts and data are waiting", title(only()));
	}

	@Test
	public void noSubscriptionReminderWithoutSignUpOrWithACourse() throws Exception {
		// With no user signed up, the receiver posts nothing.
		broadcastTo(CourseSubscriptionNotificationAlarm.class);
		assertEquals(0, bar().size());

		UserLoginData user = Notices.signUp();
		// The file name joins user, the group 4441 and the user id, e.g. user4441 followed by the
		// id and .txt; the empty file alone counts as a course, so nothing is posted and the shown
		// count stays 0.
		File tree = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app().getPackageName() + "/user4441" + user.getUserId() + ".txt");
		tree.getParentFile().mkdirs();
		assertTrue(tree.createNewFile());
		broadcastTo(CourseSubscriptionNotificationAlarm.class);
		assertEquals(0, bar().size());
		assertEquals(0, CourseSubscriptionNotificationAlarm.getSubscribeNotificationShownCount(app()));
	}

	@Test
	public void bothRemindersShowWhereThePlatformRefusesWorldWritableFiles() throws Exception {
		LoginLibUtils.isUserRegisteredForNotification(app()); // the login library's file is no part of this job: opened first
		// Raising targetSdkVersion to N runs the receivers under that target level's rules; both
		// first reminders must still appear, checked against the LoginLibConstants titles.
		app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		broadcastTo(GetStartedNotificationAlarm.class);
		assertEquals(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_TITLE, title(only()));
		Notices.signUp();
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		broadcastTo(CourseSubscriptionNotificationAlarm.class);
		assertEquals(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_TITLE, title(only()));
	}
}
