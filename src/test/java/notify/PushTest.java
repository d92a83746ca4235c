/*
 * Exercises push handling under Robolectric. A registration intent run through GCMIntentService is
 * checked against what the stub server recorded. Messages built from name and value extras are
 * handed to the same service, which must post one notification. Each content intent is then sent
 * through Notices.tap and open, and the test reads which activity follows, the extras it carries,
 * and the tap flags or PushNotificationInfo left behind. The showN tests call
 * PushMessageHandler.readMessage or hand directly, since that type posts nothing. hand clears the
 * status bar first, so one test can post several messages in a row and still read each one alone.
 */
package notify;

import static notify.Notices.actions;
import static notify.Notices.app;
import static notify.Notices.assertStarts;
import static notify.Notices.bar;
import static notify.Notices.only;
import static notify.Notices.open;
import static notify.Notices.tap;
import static notify.Notices.tapped;
import static notify.Notices.text;
import static notify.Notices.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.bribelia.android.exceltutorial.GCMIntentService;
import com.bribelia.android.exceltutorial.PushMessageHandler;
import com.bribelia.android.exceltutorial.R;
import com.google.android.gcm.GCMRegistrar;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.registration.GSGetStartedActivity;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pdf.ReaderGetStartedSplashActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import start.AppDriver;
import stubserver.CourseEndpoints;
import testsupport.TestSupport;

/** Push messages: registration, a message handed to GCMIntentService, and what each tap does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Runs once before the class's tests; every test relies on the stub server it starts.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** Hands a message with the extras (name, value, ...) to the push service, as GCM does. */
	private static void hand(String... extras) {
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Messages arrive under this receive action, and every extra is put as a string.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras come as name, value pairs: hand("a", "1", "b", "2") puts a=1 and b=2; an odd
		// count makes extras[i + 1] throw ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < extras.length; i += 2)
			message.putExtra(extras[i], extras[i + 1]);
		// create then startCommand with flags 0 and start id 1 runs the service for one delivered
		// intent.
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
	}

	/** The notification that a message handed to the push service posts. */
	private static Notification push(String... extras) {
		// Polls until a notification shows or the 10000 limit passes; only() then fails unless
		// exactly one is there, which holds because hand cleared the bar.
		hand(extras);
		AppDriver.waitFor("the notification", 10000, () -> bar().size() > 0);
		return only();
	}

	/** The colour in the middle of the notification's large icon. */
	private static int iconColour(Notification notification) {
		// The cast assumes the large icon loads as a BitmapDrawable; any other drawable fails with
		// ClassCastException.
		Bitmap icon = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app())).getBitmap();
		// Integer division picks the centre pixel, e.g. (32, 32) on a 64 by 64 icon, and getPixel
		// returns it as an ARGB int such as 0xFFFB8C00.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	@Test
	public void registrationStoresTheIdAndSendsItToTheServer() {
		// The signed-up user's name is the key under which the server is expected to record the
		// registration.
		UserLoginData user = signedUp();
		// Building the launcher is expected to start GCMIntentService; the shadow application only
		// records that start, so the service intent is taken from it and not run.
		Robolectric.buildActivity(ReaderAppLauncherActivity.class).setup();
		Intent registration = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		// The test runs the recorded registration intent itself.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// The wait ends when pushRegistrations has an entry for the user name; that entry holds
		// the registration id first and the group id second.
		AppDriver.waitFor("the registration on the server", 10000,
				() -> CourseEndpoints.pushRegistrations.containsKey(user.getUserName()));
		String[] kept = CourseEndpoints.pushRegistrations.get(user.getUserName());
		assertTrue(kept[0].length() > 0);
		assertEquals(kept[0], GCMRegistrar.getRegistrationId(app()));
		// 4441 is the group id that signUp stored, so the server received the user's group along
		// with the id.
		assertEquals("4441", kept[1]);
	}

	/**
	 * Wraps signUp's checked exception in an AssertionError so the registration test needs no
	 * throws clause.
	 */
	private static UserLoginData signedUp() {
		try {
			return Notices.signUp();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void messageBecomesANotificationAndEachActionTypeDoesWhatItsTapSays() throws Exception {
		// The message carries HTML, and the notification text must read back with the tags
		// stripped.
		Notification openApp = push("title", "Excel tip of the day", "message", "Try <b>AutoSum</b> (Alt+=)",
				"actionType", "openApp", "imagePath", "/push/images/teacher.png");
		assertEquals("Excel tip of the day", title(openApp));
		assertEquals("Try AutoSum (Alt+=)", text(openApp));
		assertEquals("[]", actions(openApp));
		// imagePath points at an image served by the stub server; the icon's centre colour shows
		// that image, not the app icon, became the large icon.
		assertEquals("the sender's image", 0xFFFB8C00, iconColour(openApp));
		assertStarts(ReaderAppLauncherActivity.class, open(tap(openApp.contentIntent)));
		// After an openApp tap the bar is empty and no PushNotificationInfo is kept, unlike the
		// types checked further down.
		assertEquals(0, bar().size());
		assertNull(PushNotificationUtil.getPushNotificationInfo(app()));

		String store = "market://details?id=" + app().getPackageName();
		// With no title extra the app's name is used, and the large icon is the app's own.
		Notification install = push("message", "A new version is out.", "actionType", "install", "url", store);
		assertEquals("Excel Tutorial", title(install));
		assertEquals("the app's icon", 0xFF217346, iconColour(install));
		// The install tap passes through the notification screen to an ACTION_VIEW intent for the
		// url extra.
		Intent view = open(tap(install.contentIntent));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(store, view.getDataString());

		Notification show = push("message", "Pivot tables are here.", "actionType", "showNotification");
		assertStarts(ReaderAppLauncherActivity.class, open(tap(show.contentIntent)));
		// tapped reads the pushNotificationTapped preferences; showNotification, subscribe and
		// register each set their own key there.
		assertTrue(tapped("showNotification"));

		Notification subscribe = push("message", "Pick a course.", "actionType", "subscribe");
		assertStarts(ReaderAppLauncherActivity.class, open(tap(subscribe.contentIntent)));
		assertTrue(tapped("subscribe"));

		Notification register = push("message", "Sign up now.", "actionType", "register");
		Intent launcher = open(tap(register.contentIntent));
		assertStarts(ReaderAppLauncherActivity.class, launcher);
		// Only register adds turnToPage, with the value 3; the 0 default makes a missing extra
		// fail the check.
		assertEquals(3, launcher.getIntExtra("turnToPage", 0));
		assertTrue(tapped("register"));

		// any other type (and openApp with a secondary action) is kept for the category screen
		Notification quiz = push("message", "Today's quiz is ready.", "actionType", "quiz",
				"actionClass", StarterKitActivity.class.getName(), "json", "{\"groupId\":\"4441\"}");
		// The record read back with getPushNotificationInfo holds the actionClass and json extras
		// exactly as sent.
		assertStarts(ReaderAppLauncherActivity.class, open(tap(quiz.contentIntent)));
		PushNotificationInfo kept = PushNotificationUtil.getPushNotificationInfo(app());
		assertEquals(StarterKitActivity.class.getName(), kept.getActionClass());
		assertEquals("{\"groupId\":\"4441\"}", kept.getJson());

		Notification offer = push("message", "An offer.", "actionType", "openApp", "secondaryAction", "PaymentOffer");
		assertStarts(ReaderAppLauncherActivity.class, open(tap(offer.contentIntent)));
		// The kept record now holds this message's secondaryAction.
		assertEquals("PaymentOffer", PushNotificationUtil.getPushNotificationInfo(app()).getSecondaryAction());
	}

	@Test
	public void aChapterMessageShowsItsTextAndItsTapOpensTheChaptersLesson() throws Exception {
		// Mounted storage lets the app use the external directory that the chapter zip is copied
		// into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GSGetStartedActivity getStarted = Robolectric.buildActivity(GSGetStartedActivity.class).setup().get();
		AppDriver.tap(getStarted, R.id.openGradestackBtn);
		// The two screens that follow the button are opened without checking their classes.
		AppDriver.open(AppDriver.nextStarted(20000));
		AppDriver.open(AppDriver.nextStarted(20000));
		// The zip goes under Android/data/<package>/ and is named by the book id; Files.copy
		// throws if that file already exists.
		File zip = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app().getPackageName() + "/5104.zip");
		try (InputStream in = new URL("http://files.example/chapters/5104/version-2").openStream()) {
			Files.copy(in, zip.toPath());
		}
		// StoreBook only carries the id and version here, for insertVersionNumber.
		StoreBook book = new StoreBook();
		book.setBookID("5104");
		book.setVersion("1.0");
		FileUtils.setRootPathOfChapter(app(), "5104", zip.getPath()); // where the download left it, and its version
		LoginLibUtils.insertVersionNumber(app(), book);

		// The json names the book, its parent group and an html action; the sent title and message
		// are expected unchanged on the notification.
		Notification chapter = push("title", "New lesson", "message", "Learn cell references.", "actionType", "study",
				"actionClass", "com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity", "json", "{\"bookId\":\"5104\",\"type\":\"study\","
						+ "\"projectId\":\"5104\",\"parentGroupId\":\"4453\",\"action\":\"html\",\"name\":\"Cell References\"}");
		assertEquals("New lesson", title(chapter));
		assertEquals("Learn cell references.", text(chapter));
		// This tap again reaches only the launcher; the app must then pass through splash,
		// post-login and the category screen before the lesson starts.
		Intent launcher = open(tap(chapter.contentIntent));
		assertStarts(ReaderAppLauncherActivity.class, launcher);
		AppDriver.open(launcher);
		for (Class<?> next : new Class<?>[] { ReaderGetStartedSplashActivity.class, PostLoginActivity.class,
				ScrollCategoryActivity.class }) {
			Intent screen = AppDriver.nextStarted(20000);
			assertStarts(next, screen);
			AppDriver.open(screen);
		}
		// The lesson must open the book named in the json, 5104.
		Intent lesson = AppDriver.nextStarted(20000);
		assertStarts(HTMLBookActivity.class, lesson);
		assertEquals("5104", lesson.getStringExtra("current_open_book_book_id"));
	}

	@Test
	public void aSecondTapOfTheSameNotificationOnlyOpensTheApp() throws Exception {
		// The same content intent is sent twice in this test.
		Notification install = push("message", "A new version is out.", "actionType", "install",
				"url", "market://details?id=" + app().getPackageName());
		assertEquals(Intent.ACTION_VIEW, open(tap(install.contentIntent)).getAction());
		// After the install action has run once, a second send of that intent reaches only the
		// launcher.
		Intent again = open(tap(install.contentIntent));
		assertStarts(ReaderAppLauncherActivity.class, again);
	}

	@Test
	public void anActionClassMissingFromTheAppAsksForTheUpdate() throws Exception {
		// The actionClass names a class the app does not have.
		Notification update = push("title", "New: macros", "message", "Record your first macro.", "actionType", "quiz",
				"actionClass", "com.zenrono.android.macros.MacroActivity");
		// The sent title and message are replaced by the app's name and an update prompt, and the
		// tap leads to the app's store page.
		assertEquals("Excel Tutorial", title(update));
		assertEquals("New update available. Touch to update.", text(update));
		Intent view = open(tap(update.contentIntent));
		assertEquals("market://details?id=" + app().getPackageName(), view.getDataString());
	}

	@Test
	public void aShowNWithAGroupIdThatIsNoNumberKeepsTheGroupAsItWas() {
		// A known numeric group is set first so that any change would show.
		LoginLibUtils.setGroupId(4441, app());
		// readMessage is called directly, without the service; the groupId that is not a number
		// leaves the group at 4441 and posts nothing.
		PushMessageHandler.readMessage(app(), new Intent().putExtra("actionType", "showN")
				.putExtra("json", "{\"groupId\":\"excel\"}"));
		assertEquals(4441, LoginLibUtils.getGroupId(app()));
		assertEquals(0, bar().size());
	}

	@Test
	public void showNPostsNothingAndKeepsTheGroup() {
		// hand is used, not push, because push would wait for a notification this type never
		// posts; the numeric groupId 4442 replaces the group.
		hand("message", "", "actionType", "showN", "json", "{\"groupId\":\"4442\"}");
		// The new group is polled for up to the 10000 limit instead of being read once.
		AppDriver.waitFor("the group", 10000, () -> LoginLibUtils.getGroupId(app()) == 4442);
		assertEquals(0, bar().size());
	}
}
