package categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bribelia.android.exceltutorial.R;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;
import testsupport.DownloadHost;
import testsupport.TestSupport;

/** Downloading a chapter from its row (issue 7): the host does DownloadManager's part (DownloadHost). */
@RunWith(RobolectricTestRunner.class)
public class DownloadChapterTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void tapDownloadsStoresAndOpensTheChapter() {
		AppDriver.print = true;
		MapCategoryActivity screen = Screens.gettingStarted();
		ListView study = Screens.tab(screen, "STUDY");
		View row = Screens.row(study, "The Excel Window");
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadIcon).getVisibility());
		row.performClick();
		AppDriver.waitFor("the download", 10000, () -> DownloadHost.pending().length == 1);
		AppDriver.show(screen);
		assertEquals(1, Screens.completeDownloads());
		DownloadCompleteActivity popup = AppDriver.open(Screens.next(DownloadCompleteActivity.class));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.yesBtn).performClick();
		Intent lesson = Screens.next(HTMLBookActivity.class);
		AppDriver.open(lesson);
	}
}
