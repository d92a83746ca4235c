/*
 * Helpers the chapter tests share to reach a chapter without driving the sign-up screens. signUp
 * posts straight to the server and stores the returned login, cookie, group and a new-API flag
 * where the app reads them. course() needs that login: it copies the server's tree.json to the
 * file name the app expects for that user and parses it offline. chaptersWith searches that tree,
 * and download then fetches one chapter's zip and records its path and version. waitFor and
 * nextStarted run the main looper while polling, and page, html and js reach into a lesson
 * screen's WebView.
 */
package chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bribelia.android.exceltutorial.R.id;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** A signed-up user, the course tree's chapters and chapter zips placed where a download leaves them. */
final class Chapters {
	private Chapters() {}

	/**
	 * Sent as the sign-up's groupId, set as the app's group and part of the saved course file's
	 * name, so all three must agree.
	 */
	static final String GROUP = "4441";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs a new user up with the stub server and keeps the login as the app does. */
	static UserLoginData signUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
		// setDoOutput makes HttpURLConnection send a POST with the form body written next.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"https://backend.coursehub.example/mobile/user/signUpWithDevice").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("groupId=" + GROUP).getBytes(StandardCharsets.UTF_8));
		JSONObject reply;
		try (InputStream in = connection.getInputStream()) {
			reply = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
		}
		// Keeps only the "name=value" part before the first ';', which is split at '=' into the
		// stored cookie map below.
		String cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		UserLoginData user = new UserLoginData();
		user.setUserId(reply.getString("userId"));
		user.setUserName(reply.getString("userName"));
		user.setPassword(reply.getString("password"));
		// Stored so that course() and the app can read the user id back through
		// getBookStoreUserLoginData.
		LoginTask.putBookStoreUserLoginData(app(), user);
		Map<String, String> cookies = new HashMap<String, String>();
		cookies.put(cookie.split("=")[0], cookie.split("=")[1]);
		LoginTask.putCookies(app(), cookies);
		LoginLibUtils.setGroupId(Integer.parseInt(GROUP), app());
		LoginLibUtils.putLoggedInWithNewApi(app(), true);
		return user;
	}

	/** The chapters of the course tree's category that holds the project, as the app parses them. */
	static ArrayList<StoreBook> chaptersWith(int projectId) throws Exception {
		// Project ids are compared as strings, so the int is turned into one first.
		ArrayList<StoreBook> found = find(course(), "" + projectId);
		// fail throws, so the method only ever returns a non-null list.
		if (found == null) fail("no chapter " + projectId);
		return found;
	}

	/** The course tree as the app parses it from its saved file. */
	static CourseCategory course() throws Exception {
		String userId = LoginTask.getBookStoreUserLoginData(app()).getUserId();
		// The saved tree's name joins GROUP and the user id, e.g. group 4441 and user id 7 give
		// "user44417.txt"; signUp must have run for the id to exist.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app().getPackageName() + "/user" + GROUP + userId + ".txt");
		saved.getParentFile().mkdirs();
		Files.copy(new File(StubServer.dataDir(), "course/tree.json").toPath(), saved.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// A bare set-up Activity serves as the parser's context.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		return new JsonParser(host).parseProjectMetaDataOffline(host, true, GROUP);
	}

	/**
	 * Depth-first: a category's own projects are checked before its children, in order; the result
	 * is that category's whole project list, not the single book, or null when no category holds
	 * the id.
	 */
	private static ArrayList<StoreBook> find(CourseCategory category, String projectId) {
		if (category.getProjectsArr() != null)
			for (StoreBook book : category.getProjectsArr())
				if (projectId.equals(book.getProjectID())) return category.getProjectsArr();
		if (category.getChildCategory() != null)
			for (CourseCategory child : category.getChildCategory()) {
				ArrayList<StoreBook> found = find(child, projectId);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * Returns -1 when the id is absent, which makes the callers' get(...) fail with an index
	 * error.
	 */
	static int indexOf(ArrayList<StoreBook> books, int projectId) {
		for (int i = 0; i < books.size(); i++)
			if (books.get(i).getProjectID().equals("" + projectId)) return i;
		return -1;
	}

	/** Fetches the chapter's zip from its download link into the download folder; records its path and version. */
	static File download(StoreBook book) throws Exception {
		// The zip is named by book id in the app's folder on external storage.
		File zip = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app().getPackageName() + "/" + book.getBookID() + ".zip");
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL(book.getDownloadLink()).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Records the zip's path as the chapter's root, from which FileUtils later derives the
		// extracted folder.
		FileUtils.setRootPathOfChapter(app(), book.getBookID(), zip.getPath());
		LoginLibUtils.insertVersionNumber(app(), book);
		return zip;
	}

	/**
	 * Polls for up to 60 seconds: each round first runs the main looper's queued tasks, then
	 * checks, then sleeps 20 ms so background threads can progress. A condition already true
	 * returns without sleeping; a timeout or an interrupt ends in an AssertionError.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts, waited for (of the expected class, when one is given). */
	static Intent nextStarted(Class<?> expected) {
		// One-element array so the lambda can keep the intent it takes; getNextStartedActivity
		// removes it from the queue, so it cannot be read a second time.
		Intent[] next = new Intent[1];
		waitFor("the next screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		// Passing null skips the class check and returns whatever started next.
		if (expected != null) assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The lesson page the lesson screen shows. */
	static WebView page(Activity lessonScreen) {
		// The first WebView found depth-first under the topic container.
		return find((ViewGroup) lessonScreen.findViewById(id.topicContainer), WebView.class);
	}

	static String html(Activity lessonScreen) {
		return shadowOf(page(lessonScreen)).getLastLoadDataWithBaseURL().data;
	}

	/** The page's JavaScript interface ("Android"), which the page's buttons call. */
	static HTMLListTopicFragment.WebAppInterface js(Activity lessonScreen) {
		// The object registered under the name "Android"; tests call its methods directly in place
		// of the page's buttons.
		return (HTMLListTopicFragment.WebAppInterface) shadowOf(page(lessonScreen)).getJavascriptInterface("Android");
	}

	/**
	 * Pre-order search over the children only: each child is tested before its own subtree, and
	 * the group itself is never matched; null when there is none.
	 */
	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
