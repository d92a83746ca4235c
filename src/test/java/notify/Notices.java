package notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.pushnotifications.PushNotificationActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** The status bar, the alarms and the taps, as the notification tests read and use them. */
final class Notices {
	private Notices() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowNotificationManager bar() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The one notification the status bar shows. */
	static Notification only() {
		List<Notification> all = bar().getAllNotifications();
		assertEquals("notifications shown", 1, all.size());
		return all.get(0);
	}

	static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The texts of the notification's buttons, in order. */
	static String actions(Notification notification) {
		List<String> texts = new ArrayList<String>();
		if (notification.actions != null)
			for (Notification.Action action : notification.actions)
				texts.add(action.title.toString());
		return texts.toString();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm set for the receiver class, the latest one when several are. */
	static ScheduledAlarm alarm(Class<?> receiver) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
			if (alarm.operation != null && receiver.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				found = alarm;
		if (found == null) throw new AssertionError("no alarm for " + receiver.getName());
		return found;
	}

	/** The alarm goes off: its broadcast reaches the receiver. */
	static void fire(ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		idle();
	}

	/** Sends a notification's (or a button's) intent: the activity it starts. */
	static Intent tap(PendingIntent intent) throws PendingIntent.CanceledException {
		intent.send();
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		if (started == null) throw new AssertionError("the tap started nothing");
		return started;
	}

	/** Opens the notification screen that a tap started: the activity it starts in turn, or null. */
	static Intent open(Intent tapped) {
		assertEquals(PushNotificationActivity.class.getName(), tapped.getComponent().getClassName());
		Robolectric.buildActivity(PushNotificationActivity.class, tapped).setup();
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	static void assertStarts(Class<?> expected, Intent started) {
		assertEquals(expected.getName(), started.getComponent().getClassName());
	}

	/** Whether a tap on a reminder of that kind (subscribe, register, showNotification) was kept. */
	static boolean tapped(String kind) {
		return app().getSharedPreferences("pushNotificationTapped", Context.MODE_PRIVATE).getBoolean(kind, false);
	}

	/** A user signed up with the stub server, kept as the app keeps its login. */
	static UserLoginData signUp() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"https://backend.coursehub.example/mobile/user/signUpWithDevice").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write("groupId=4441".getBytes(StandardCharsets.UTF_8));
		JSONObject reply;
		try (InputStream in = connection.getInputStream()) {
			reply = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
		}
		UserLoginData user = new UserLoginData();
		user.setUserId(reply.getString("userId"));
		user.setUserName(reply.getString("userName"));
		user.setPassword(reply.getString("password"));
		LoginTask.putBookStoreUserLoginData(app(), user);
		LoginLibUtils.setGroupId(4441, app());
		LoginLibUtils.putLoggedInWithNewApi(app(), true);
		return user;
	}
}
