/*
 * Checks how lesson progress feeds the chapter's percentage for chapter 5102. Setting a lesson
 * read moves the percentage up, and setting it unread again changes nothing. It also checks that a
 * completion sent to the server from elsewhere lands in the local tables when the category screen
 * starts. The lesson's status and the chapter's percentage then show it, and nothing is queued to
 * send back.
 */
package chapter;

import static chapter.Chapters.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.gs.manager.GSChapterProgressManager;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.zenrono.loginlibrary.common.ZipExtracter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSupport;

/** Lesson progress: forward only, the chapter's percentage, and the server's copy coming back. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	/**
	 * The user name of this login is the user id every progress record and lookup uses.
	 */
	private UserLoginData user;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void signUp() throws Exception {
		user = Chapters.signUp();
	}

	/**
	 * A STUDY progress record for a lesson of chapter 5102 with the given read status, keyed by
	 * user name.
	 */
	private GSLessonProgress read(String lessonId, int status) {
		GSLessonProgress progress = new GSLessonProgress();
		progress.setChapterId("5102");
		progress.setLessonId(lessonId);
		progress.setSubjectId("4452");
		progress.setUserId(user.getUserName());
		progress.setReadStatus(status);
		progress.setContentType(UserSelection.STUDY);
		return progress;
	}

	/**
	 * The chapter's stored percentage, recomputed by the manager on each lesson update.
	 */
	private int chapterProgress() {
		GSChapterProgressManager chapters = new GSChapterProgressManager();
		chapters.opengsChapterProgressDB();
		return chapters.getChapterProgress("5102", user.getUserName(), UserSelection.STUDY.getCode()).getProgress();
	}

	private int readStatus(String lessonId) {
		GSLessonProgressManager lessons = new GSLessonProgressManager();
		lessons.openGSLessonProgressDB();
		return lessons.getLessonProgress(lessonId, user.getUserName(), UserSelection.STUDY.getCode()).getReadStatus();
	}

	@Test
	public void progressOnlyMovesForwardAndGivesTheChaptersPercentage() throws Exception {
		ArrayList<StoreBook> chapters = Chapters.chaptersWith(5102);
		StoreBook entering = chapters.get(Chapters.indexOf(chapters, 5102));
		File zip = Chapters.download(entering);
		ZipExtracter.extract(new FileInputStream(zip), zip.getParent() + "/", zip.getPath(), app());
		// Parsing records the chapter's three lessons, so the percentage has a lesson count to
		// divide by.
		Utils.parseBookContent(app(), entering, UserSelection.STUDY);

		GSLessonProgressManager lessons = new GSLessonProgressManager();
		lessons.openGSLessonProgressDB();
		lessons.updateLessonProgress(read("510201", 1), UserSelection.STUDY.getCode());
		// One of three lessons read: 100 / 3 gives 33 in integer arithmetic.
		assertEquals(33, chapterProgress());
		lessons.updateLessonProgress(read("510203", 1), UserSelection.STUDY.getCode());
		// Two of three: 200 / 3 gives 66.
		assertEquals(66, chapterProgress());
		// Marking a read lesson unread is ignored: the status stays 1 and the percentage stays 66.
		lessons.updateLessonProgress(read("510201", 0), UserSelection.STUDY.getCode());
		assertEquals(1, readStatus("510201"));
		assertEquals(66, chapterProgress());
	}

	@Test
	public void lessonsCompletedOnTheServerComeBackWithTheCategoryScreen() throws Exception {
		// another device of the same user sent a completed lesson
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"https://backend.learning.example/user/user/updateCompletionStatus").openConnection();
		connection.setDoOutput(true);
		// One topic, lesson 510202, sent as completed ("1"); the server answers "1" on success.
		String json = "[{\"type\":\"topic\",\"typeId\":\"510202\",\"completionPercentage\":\"1\"}]";
		connection.getOutputStream().write(("userName=" + URLEncoder.encode(user.getUserName(), "UTF-8")
				+ "&jsonData=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		assertEquals("1", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

		Intent intent = new Intent(app(), ScrollCategoryActivity.class);
		intent.putExtra("title", "Excel");
		// The course tree parsed through Chapters, passed to the screen as its category.
		intent.putExtra("courseCategory", Chapters.course());
		Robolectric.buildActivity(ScrollCategoryActivity.class, intent).setup();

		GSChapterProgressManager chapters = new GSChapterProgressManager();
		chapters.opengsChapterProgressDB();
		// The server's progress arrives asynchronously after the screen starts, so the test waits
		// for the chapter's row to exist.
		Chapters.waitFor("the server's progress", () -> chapters.getChapterProgress("5102", user.getUserName(),
				UserSelection.STUDY.getCode()) != null);
		assertEquals(1, readStatus("510202"));
		// the chapter is not downloaded: its lesson count is the server's
		assertEquals(33, chapterProgress());
		GSLessonProgressManager lessons = new GSLessonProgressManager();
		lessons.openGSLessonProgressDB();
		// Progress that came from the server is not queued to be sent again.
		assertTrue(lessons.getProgressForSendingData(user.getUserName()).isEmpty());
	}
}
