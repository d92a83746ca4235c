/*
 * Checks two rules without a server: how DownloadUtils.checkIfDownloaded maps DownloadManager
 * states onto DOWNLOAD_STATUS, and which tabs a leaf category shows for each combination of its
 * study, test and revise flags. The tab test builds the chapter screen straight from an intent
 * that carries one hand-made CourseCategory, after a user has been stored.
 */
package categories;

import static categories.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the chapter lists and downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChapterRulesTest {

	@Test
	public void theDownloadManagersStateMapsToTheChaptersStatus() {
		DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/chapters/5101/version-2")));
		// Two requests are enqueued so that the checked one does not get the first id; that first
		// id is 0, which the app reads as no download at all.
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/chapters/5102/version-2")));
		int[] states = { DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
				DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED };
		DOWNLOAD_STATUS[] expected = { DOWNLOAD_STATUS.RUNNING, DOWNLOAD_STATUS.RUNNING, DOWNLOAD_STATUS.NOT_DOWNLOADED,
				DOWNLOAD_STATUS.SUCCESSFUL, DOWNLOAD_STATUS.NOT_DOWNLOADED };
		// Each state is set on the shadow request and read back. Pending and running both count as
		// RUNNING, while paused and failed both count as NOT_DOWNLOADED.
		for (int i = 0; i < states.length; i++) {
			shadowOf(shadowOf(downloads).getRequest(id)).setStatus(states[i]);
			assertEquals("state " + states[i], expected[i], DownloadUtils.checkIfDownloaded(id, app()));
		}
		// 0 is "no download started"; an id the manager does not know has no row
		assertEquals(DOWNLOAD_STATUS.NOT_DOWNLOADED, DownloadUtils.checkIfDownloaded(0, app()));
		// Neither 0 nor an unknown id reaches a manager row, so both report NOT_DOWNLOADED rather
		// than failing.
		assertEquals(DOWNLOAD_STATUS.NOT_DOWNLOADED, DownloadUtils.checkIfDownloaded(99, app()));
	}

	private static List<String> tabsOf(boolean study, boolean test, boolean revise) {
		CourseCategory leaf = new CourseCategory();
		leaf.setName("Pivot Tables");
		leaf.setLeafNode(true);
		leaf.setStudy(study);
		leaf.setTest(test);
		leaf.setRevise(revise);
		// The tab count equals the number of true flags, so that it agrees with the flags. For
		// example, test and revise alone give 2.
		leaf.setTabCounts((study ? 1 : 0) + (test ? 1 : 0) + (revise ? 1 : 0));
		// "clickedView" 0 picks the only category in the "courseCategory" list as the one whose
		// chapters are shown.
		Intent intent = new Intent(app(), MapCategoryActivity.class)
				.putParcelableArrayListExtra("courseCategory", new ArrayList<CourseCategory>(Arrays.asList(leaf)))
				.putExtra("clickedView", 0);
		JazzyViewPager pager = (JazzyViewPager) Screens.chapterScreen(intent).get().findViewById(R.id.jazzy_pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	@Test
	public void theTabsKeepTheModeOrderAndLeaveNoGapForAModeTheCategoryLacks() {
		UserLoginData user = new UserLoginData();
		user.setUserId("1");
		user.setUserName("learner");
		// A user is stored through LoginTask before any chapter screen is built from the intents
		// below.
		LoginTask.putBookStoreUserLoginData(app(), user);
		// Every case keeps the STUDY, TEST, REVISE order and drops a missing mode rather than
		// leaving an empty page: test and revise give exactly those two tabs.
		assertEquals(Arrays.asList("TEST", "REVISE"), tabsOf(false, true, true));
		assertEquals(Arrays.asList("STUDY", "REVISE"), tabsOf(true, false, true));
		assertEquals(Arrays.asList("STUDY"), tabsOf(true, false, false));
		assertEquals(Arrays.asList("REVISE"), tabsOf(false, false, true));
	}
}
