/*
 * Each test signs up a new user, downloads chapter 5101's zip and extracts it next to itself, then
 * reads the chapter's study lesson file through Utils. The first test parses the file and checks
 * three things: the lessons it yields, that the file is deleted afterwards, that the topics are
 * stored encoded in topic_data, and that the version and unread lesson rows are recorded. It then
 * checks that a second parse, with no file left, still yields the lessons from the database. The
 * second test puts a plain file in place and checks that only parseNormalBookContent reads it.
 */
package chapter;

import static chapter.Chapters.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.gs.manager.GSTopicManager;
import com.zenrono.reader.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.TestSupport;

/** Reading a chapter's lesson file (json/<mode>/json.txt) into lessons and the database. */
@RunWith(RobolectricTestRunner.class)
public class ChapterFileTest {

	/**
	 * The signed-up login; its user name, not its id, keys the lesson progress rows checked below.
	 */
	private UserLoginData user;
	/**
	 * Chapter 5101 as the app parses it from the course tree; the first test changes its version
	 * before parsing.
	 */
	private StoreBook window;
	/**
	 * Root folder of the extracted chapter, derived from the zip's path; the lesson files sit
	 * under json/<mode>/ in it.
	 */
	private File folder;

	/**
	 * Started once for the class, before any test signs up or downloads.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void unzipped() throws Exception {
		user = Chapters.signUp();
		ArrayList<StoreBook> chapters = Chapters.chaptersWith(5101);
		window = chapters.get(Chapters.indexOf(chapters, 5101));
		File zip = Chapters.download(window);
		// Extracts into the zip's own folder; asserting here stops the test at a failed extract
		// instead of at a confusing parse failure later.
		assertTrue(ZipExtracter.extract(new FileInputStream(zip), zip.getParent() + "/", zip.getPath(), app()));
		folder = new File(FileUtils.getRootPathOfChapterWithoutZip(zip.getPath()));
	}

	@Test
	public void theEncodedFileIsReadStoredAndThenTakenFromTheDatabase() throws Exception {
		File file = new File(folder, "json/study/json.txt");
		assertNotEquals('[', Files.readAllBytes(file.toPath())[0]);

		// The version set here is what ends up recorded for "5101" at the check further down, so
		// the parse stores the chapter object's version.
		window.setVersion("2.0"); // the download of a newer version
		// Reads json/study/json.txt of the window's folder because the selection is STUDY.
		GSBookContent content = Utils.parseBookContent(app(), window, UserSelection.STUDY);
		ArrayList<GSLesson> lessons = content.getLessonList();
		assertEquals(3, lessons.size());
		assertEquals("The Ribbon", lessons.get(1).getLessonTitle());
		assertEquals(StoreBook.OpenAction.OPEN_HTML, lessons.get(0).getActionType());
		assertEquals(StoreBook.OpenAction.OPEN_VIDEO, lessons.get(2).getActionType());
		JSONObject video = new JSONObject(lessons.get(2).getVideoJson()).getJSONArray("videoList").getJSONObject(0);
		assertEquals("tour.mp4", video.getString("webPath"));
		assertEquals("A tour of the Excel window", video.getString("caption"));
		// Once parsed, the file is removed, so the second parse below can only get its lessons
		// from the database.
		assertFalse(file.exists());

		// the topics are kept encoded in topic_data and come back decoded
		GSTopic topic = lessons.get(0).getTopicArray().get(1);
		GSTopicManager topics = new GSTopicManager();
		topics.opengsTopicDAO();
		// Fills the passed topic object in place from the database; the content is then checked on
		// that same object.
		topics.getgsTopic(topic);
		assertTrue(topic.getTopicContent().startsWith("<h3>Sheet tabs</h3>"));
		// Opens the app's "one-learn" database read-only to see the column as stored, bypassing
		// the manager's decoding.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("one-learn").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor raw = db.rawQuery("select topic_content from topic_data where lesson_id = ? and topic_id = ?",
				new String[] { "510101", "1" })) {
			assertTrue(raw.moveToFirst());
			// The stored text lacks the heading that getgsTopic returned, so the manager decodes
			// on the way out.
			assertFalse(raw.getString(0).contains("Sheet tabs"));
		}
		db.close();

		// the chapter's version and its unread lessons are recorded
		assertEquals("2.0", LoginLibUtils.getVersionNumber(app(), "5101"));
		GSLessonProgressManager progress = new GSLessonProgressManager();
		progress.openGSLessonProgressDB();
		// Lesson 510103 has a progress row with read status 0 right after the parse, without any
		// reading.
		assertEquals(0, progress.getLessonProgress("510103", user.getUserName(), UserSelection.STUDY.getCode())
				.getReadStatus());

		// No lesson file exists any more, so this result comes from the rows the first parse
		// stored.
		GSBookContent again = Utils.parseBookContent(app(), window, UserSelection.STUDY);
		assertEquals(3, again.getLessonList().size());
		assertEquals("A Tour of the Window", again.getLessonList().get(2).getLessonTitle());
		assertEquals(StoreBook.OpenAction.OPEN_VIDEO, again.getLessonList().get(2).getActionType());
		assertEquals(3, again.getLessonList().get(0).getTopicArray().size());
	}

	@Test
	public void aPlainFileIsLeftToTheFallbackReader() throws Exception {
		File file = new File(folder, "json/study/json.txt");
		// Replaces the encoded file with chapter 5102's plain file from the server's data folder,
		// overwriting it in place.
		Files.copy(new File(StubServer.dataDir(), "chapters/5102/json/study/json.txt").toPath(), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		GSBookContent encodedRead = Utils.parseBookContent(app(), window, UserSelection.STUDY);
		// The encoded reader yields null or an empty list for a plain file and leaves the file
		// where it is.
		assertTrue(encodedRead.getLessonList() == null || encodedRead.getLessonList().isEmpty());
		assertTrue(file.exists());

		GSBookContent plainRead = Utils.parseNormalBookContent(app(), window, UserSelection.STUDY);
		assertEquals(3, plainRead.getLessonList().size());
		assertEquals("AutoFill", plainRead.getLessonList().get(2).getLessonTitle());
		// A successful plain read deletes the file, as the encoded read does.
		assertFalse(file.exists());
	}
}
