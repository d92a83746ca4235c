package flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testsupport.TestSupport;

/** Flash-card chapters laid out as a download leaves them, and the extras their screens put. */
final class FlashChapters {
	private FlashChapters() {}

	/** The flash-card chapter of the course tree. */
	static final int SHORTCUTS = 5103;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static StoreBook book(int projectId) {
		StoreBook book = new StoreBook();
		book.setBookID("" + projectId);
		book.setProjectID("" + projectId);
		book.setName("Chapter " + projectId);
		return book;
	}

	/** The served flash-card file of the chapter (plain JSON in the stub server's course files). */
	static String servedCards(int projectId) throws Exception {
		return new String(Files.readAllBytes(new File(StubServer.dataDir(), "chapters/" + projectId + "/json/flash/json.txt").toPath()),
				StandardCharsets.UTF_8);
	}

	/** Unzipped chapter folder with the flash file (XOR 0x40 when encoded), its zip path recorded. */
	static File writeChapter(int projectId, String json, boolean encoded) throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app().getPackageName() + "/" + projectId);
		FileUtils.setRootPathOfChapter(app(), "" + projectId, root.getPath() + ".zip");
		File file = new File(root, "json/flash/json.txt");
		file.getParentFile().mkdirs();
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		if (encoded) {
			for (int i = 0; i < bytes.length; i++) bytes[i] ^= 0x40;
		}
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** Runs the chapter's PersistFlashDataTask as the chapter screens start it. */
	static PersistFlashDataTask persist(int projectId, boolean downloadAll) {
		TestSupport.newProcess(); // the chapter is stored while the app has no screen open
		PersistFlashDataTask task = new PersistFlashDataTask(app(), "", "" + projectId, false, true, book(projectId),
				new ArrayList<StoreBook>(), UserSelection.REVISE, downloadAll, true);
		try {
			task.execute().get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}

	static void storeServedChapter() throws Exception {
		writeChapter(SHORTCUTS, servedCards(SHORTCUTS), true);
		persist(SHORTCUTS, false);
	}

	/** The extras CustomLoadPDFTask puts for a single flash-card chapter. */
	static Intent fromChapter(Class<?> screen, int projectId, UserSelection selection) {
		Intent intent = new Intent(app(), screen);
		intent.putExtra("try", "all");
		intent.putExtra("projectId", projectId);
		intent.putExtra("name", "Chapter " + projectId);
		intent.putExtra("selection", selection.getCode());
		return intent;
	}

	/** The extras MultipleTestViewAdapter puts for a flash-card lesson of a chapter. */
	static Intent fromLessonList(Class<?> screen, int projectId, int topicId) {
		Intent intent = fromChapter(screen, projectId, UserSelection.REVISE);
		intent.putExtra("topicId", topicId);
		return intent;
	}

	static Intent cards(int projectId) {
		return fromChapter(FlipCardActivity.class, projectId, UserSelection.REVISE);
	}
}
