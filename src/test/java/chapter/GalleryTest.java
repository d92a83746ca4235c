/*
 * Signs up, opens chapter 5101's study lesson, and then drives the page's JavaScript interface by
 * hand. Each call gets the JSON from the data attribute of the page's current HTML, and the test
 * checks the intent started and the screen built from it. loadNextTopic steps through the topics:
 * the first has one image, the second has the galleries, and the third is the video lesson, whose
 * pager and caption are checked in the lesson screen itself.
 */
package chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bribelia.android.exceltutorial.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSupport;

/** A lesson's image, image gallery, video gallery and a video lesson. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Started once for the class.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** The JSON the page's element hands the Android interface (its data-... attribute). */
	private static String attribute(String html, String name) {
		// Matches name='...' and takes the text between the single quotes, e.g. data-images='[x]'
		// gives [x]; only the first match counts, and a missing attribute fails with its name as
		// the message.
		Matcher m = Pattern.compile(name + "='([^']*)'").matcher(html);
		assertTrue(name, m.find());
		return m.group(1);
	}

	@Test
	public void imagesGalleriesAndTheVideoLessonOpenWithTheirItems() throws Exception {
		Chapters.signUp();
		HTMLBookActivity screen = ReadLessonTest.open(5101, UserSelection.STUDY);

		// one image
		Chapters.js(screen).imageClicked(attribute(Chapters.html(screen), "data-images"));
		Intent image = Chapters.nextStarted(ImageActivity.class);
		// The "path" extra is a real file on disk, while "newPath" holds only its file name.
		assertTrue(new File(image.getStringExtra("path")).isFile());
		assertEquals("window.png", image.getStringExtra("newPath"));
		assertEquals("Workbooks and Worksheets", image.getStringExtra("name"));

		// image gallery
		Chapters.js(screen).loadNextTopic();
		// Kept because both galleries take their JSON from this same page.
		String ribbon = Chapters.html(screen);
		Chapters.js(screen).imageGalleryClicked(attribute(ribbon, "data-images"));
		Intent gallery = Chapters.nextStarted(ImageGalleryActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<ImageData> images = (ArrayList<ImageData>) gallery.getSerializableExtra("imageDatas");
		assertEquals(3, images.size());
		assertEquals("The Insert tab", images.get(1).getCaption());
		// Building the gallery from the intent shows its pager gets one page per image in the
		// extra.
		ImageGalleryActivity galleryScreen = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup()
				.get();
		JazzyViewPager pages = (JazzyViewPager) galleryScreen.findViewById(R.id.imageDisplayViewPager);
		assertEquals(3, pages.getAdapter().getCount());

		// video gallery
		Chapters.js(screen).videoGalleryClicked(attribute(ribbon, "data-videos"));
		Intent videos = Chapters.nextStarted(LocalVideoGalleryActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<VideoData> list = (ArrayList<VideoData>) videos.getSerializableExtra("videoDatas");
		assertEquals("Finding a command on the ribbon", list.get(0).getCaption());
		LocalVideoGalleryActivity player = Robolectric.buildActivity(LocalVideoGalleryActivity.class, videos)
				.setup().get();
		// "1/1" shows the player holds a single video and starts on it.
		assertEquals("1/1", ((TextView) player.findViewById(R.id.statusTxt)).getText().toString());
		String played = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
		// The path is the failure message, so a wrong path shows up in the report.
		assertTrue(played, played.endsWith("/5101/videos/ribbon.mp4") && new File(played).isFile());

		// the video lesson: its video pager above the lesson page
		Chapters.js(screen).loadNextTopic();
		// Runs the queued main-thread work, so the video lesson's pager and fragments exist before
		// they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		JazzyViewPager pager = (JazzyViewPager) screen.findViewById(R.id.videoViewPager);
		assertEquals(1, pager.getAdapter().getCount());
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.contentViewLayout);
		assertTrue(Chapters.find(content, WebView.class) != null);
		assertTrue(Chapters.html(screen).contains("<h3>What the video shows</h3>"));
		// The pager's first page object is the fragment whose view holds the caption and video.
		VideoContentFragment video = (VideoContentFragment) pager.getmObjs().get(0);
		View page = video.getView();
		assertEquals("A tour of the Excel window",
				((TextView) page.findViewById(R.id.videoCaptionTxt)).getText().toString());
		String path = shadowOf((VideoView) page.findViewById(R.id.lessonVideoView)).getVideoPath();
		assertTrue(path, path.endsWith("/5101/videos/tour.mp4"));
	}
}
