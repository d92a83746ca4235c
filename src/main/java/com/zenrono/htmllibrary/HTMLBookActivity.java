/*
 * Shows one lesson of a chapter at a time. For each lesson a new HTMLListTopicFragment builds the
 * lesson's page as a View, which goes into topicContainer, and a drawer lists every lesson. The
 * index in currentTopic is the shared state: loadTopic sets it, and the previous/next, progress
 * and gallery methods read it to find the lesson. Callbacks that touch views pass that work to
 * runOnUiThread, so they can be called from any thread. onCreate has to read the extras and find
 * every view before its first loadTopic, because loadTopic uses lessons, the views and the
 * fragment arguments.
 */
package com.zenrono.htmllibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.bribelia.android.exceltutorial.R;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.commonlibrary.activity.CommonLayoutActivity;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.htmllibrary.gs.adapter.DrawerTopicListAdapter;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;

import java.util.ArrayList;

/**
 * The lesson screen. It shows one lesson of "bookContent" (the "loadTopic" or
 * "pushNotificationIndex" extra, else the first) as HTMLListTopicFragment's page, and the
 * chapter's lessons in a drawer (with the practice row when the chapter has a test). The page's
 * JavaScript interface and the drawer call the methods below.
 */
public class HTMLBookActivity extends CommonLayoutActivity {

	/**
	 * The chapter's lessons. An index into this list is what loadTopic takes and what currentTopic
	 * holds.
	 */
	private ArrayList<GSLesson> lessons;
	private int currentTopic;
	private boolean hasTest;
	/**
	 * The fragment that built the page now shown. Each loadTopic replaces it, and onBackPressed
	 * asks it whether the page handles Back itself.
	 */
	private HTMLListTopicFragment topicFragment;
	private ViewGroup topicContainer;
	private View scrollBarView, scrollParentLayout;
	private RelativeLayout scrollBarCutLayout;
	private DrawerLayout drawerLayout;
	private ListView topicDrawerList;
	private DrawerTopicListAdapter drawerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_book_layout);
		// bundle, bookContent, mBookId, storeBook, commonHandler and selection are inherited.
		// bookContent must be present, because the next line reads the lessons from it.
		bookContent = (GSBookContent) bundle.getSerializable("bookContent");
		lessons = bookContent.getLessonList();
		hasTest = bundle.getBoolean("hasTest");

		topicContainer = (ViewGroup) findViewById(R.id.topicContainer);
		scrollParentLayout = findViewById(R.id.scrollParentLayout);
		scrollBarView = findViewById(R.id.scrollBarView);
		scrollBarCutLayout = (RelativeLayout) findViewById(R.id.scrollBarCutLayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.topicDrawerLayout);
		topicDrawerList = (ListView) findViewById(R.id.topicDrawerList);
		// The drawer adapter gets the lessons and hasTest. setOpenStatus later notifies it so the
		// drawer rows show new read statuses.
		drawerAdapter = new DrawerTopicListAdapter(this, lessons, hasTest);
		topicDrawerList.setAdapter(drawerAdapter);
		topicDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer closes first, and then the clicked position is used directly as the
				// lesson index.
				drawerLayout.closeDrawer(topicDrawerList);
				loadTopic(position);
			}
		});

		// The "loadTopic" extra wins. If it is absent, "pushNotificationIndex" is used, and if
		// both are absent, 0. For example, extras holding only pushNotificationIndex=3 open lesson
		// 3.
		loadTopic(bundle.getInt("loadTopic", bundle.getInt("pushNotificationIndex", 0)));
	}

	/** Shows the lesson at the given index of the chapter. */
	public void loadTopic(int index) {
		currentTopic = index;
		// index must be from 0 to lessons.size()-1, because get throws otherwise. Callers of
		// loadPreviousTopic and loadNextTopic must therefore stay in that range.
		GSLesson lesson = lessons.get(index);
		// At the ends of the list a neighbour is null. With 5 lessons and index 4, prevLesson is
		// lesson 3 and nextLesson is null.
		GSLesson prevLesson = index > 0 ? lessons.get(index - 1) : null;
		GSLesson nextLesson = index + 1 < lessons.size() ? lessons.get(index + 1) : null;
		// A new fragment is made for every lesson. Only its returned View is used, and no fragment
		// transaction is made here.
		topicFragment = new HTMLListTopicFragment();
		View page;
		// Both video action types get the video page, which also needs the user and project ids.
		// Every other type gets the HTML page.
		if (lesson.getActionType() == OpenAction.OPEN_VIDEO
				|| lesson.getActionType() == OpenAction.OPEN_VIDEO_ONLY) {
			page = topicFragment.newVideoInstance(mBookId, this, lesson, prevLesson, nextLesson,
					scrollBarView, hasTest, scrollBarCutLayout, scrollParentLayout,
					storeBook.getUserID(), storeBook.getProjectID());
		} else {
			// Only this branch sets scrollParentLayout to visible. In the video branch its state
			// is left to newVideoInstance, which receives it.
			scrollParentLayout.setVisibility(View.VISIBLE);
			page = topicFragment.newInstance(mBookId, this, lesson, prevLesson, nextLesson,
					scrollBarView, hasTest, scrollBarCutLayout, scrollParentLayout);
		}
		// The old page is removed first so the container only ever holds the lesson just loaded.
		topicContainer.removeAllViews();
		topicContainer.addView(page);
	}

	public void loadPreviousTopic() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// currentTopic is read when the runnable runs on the UI thread, not when
				// loadPreviousTopic is called.
				loadTopic(currentTopic - 1);
			}
		});
	}

	public void loadNextTopic() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadTopic(currentTopic + 1);
			}
		});
	}

	/** Opens the chapter's test (the page's Practice button, or the drawer's row). */
	public void startTestForStudy(final boolean fromDrawer) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The drawer is closed only when the test was opened from its row.
				if (fromDrawer) {
					drawerLayout.closeDrawer(topicDrawerList);
				}
				commonHandler.loadTestsForStoreBook(storeBook, HTMLBookActivity.this);
			}
		});
	}

	/** Stores the read status of the shown lesson; the handler sends it to the server. */
	public void setOpenStatus(int status) {
		// The status is recorded against the lesson now shown.
		GSLesson lesson = lessons.get(currentTopic);
		GSLessonProgress lessonProgress = new GSLessonProgress();
		lessonProgress.setChapterId(lesson.getChapterId());
		lessonProgress.setLessonId(lesson.getLessonId() + "");
		lessonProgress.setSubjectId(lesson.getSubjectId());
		lessonProgress.setUserId(LoginTask.getBookStoreUserLoginData(this).getUserName());
		lessonProgress.setReadStatus(status);
		lessonProgress.setContentType(selection);
		commonHandler.updateLessonProgress(lessonProgress, selection.getCode());
		// The in-memory lesson is also updated, so the drawer shows the new status without
		// reloading the chapter.
		lesson.setReadStatus(status);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The adapter is notified on the UI thread because this method may be called from
				// another thread.
				drawerAdapter.notifyDataSetChanged();
			}
		});
	}

	public void loadAppLink(final String link) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commonHandler.loadAppLink(link, HTMLBookActivity.this);
			}
		});
	}

	public void getTopicFromDatabase(GSTopic topic) {
		commonHandler.getTopicFromDatabase(topic);
	}

	public void imageGalleryInteractiveObjectClicked(ArrayList<ImageData> imageDatas) {
		Intent intent = new Intent(this, ImageGalleryActivity.class);
		intent.putExtra("imageDatas", imageDatas);
		intent.putExtra("bookId", mBookId);
		intent.putExtra("name", lessons.get(currentTopic).getLessonTitle());
		startActivity(intent);
	}

	public void videoGalleryInteractiveObjectClicked(ArrayList<VideoData> videoDatas) {
		Intent intent = new Intent(this, LocalVideoGalleryActivity.class);
		intent.putExtra("videoDatas", videoDatas);
		intent.putExtra("bookId", mBookId);
		intent.putExtra("userId", storeBook.getUserID());
		intent.putExtra("projectId", storeBook.getProjectID());
		startActivity(intent);
	}

	public void imageInteractiveObjectClicked(ImageData imageData) {
		// Nothing opens when there is no image data or the data has no image name.
		if (imageData != null && imageData.getImage() != null) {
			// The image path is the chapter's root folder without the zip, plus "/images/" and the
			// image name. For an image named a.png that gives root/images/a.png.
			String downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(
					FileUtils.getRootPathOfChapter(this, mBookId));
			Intent intent = new Intent(this, ImageActivity.class);
			intent.putExtra("path", downloadedFilePath + "/images/" + imageData.getImage());
			intent.putExtra("newPath", imageData.getImage());
			intent.putExtra("name", lessons.get(currentTopic).getLessonTitle());
			startActivity(intent);
		}
	}

	/** The lesson page changes lessons with its own PREV / NEXT rows: no other view to hide. */
	public void hidePageChangeView() {
	}

	public void hideActionBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getSupportActionBar().hide();
			}
		});
	}

	private void showActionBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getSupportActionBar().show();
			}
		});
	}

	/** A quiz in the lesson is done: the lesson counts as read. */
	public void setScore(int score) {
		// The score is not stored. Any finished quiz records read status 1 for the shown lesson.
		setOpenStatus(1);
	}

	/** A quiz in the lesson starts: it gets the whole screen. */
	public void beginClicked() {
		hideActionBar();
	}

	public void loadSolutionsClicked() {
		// Brings back the action bar that beginClicked hid.
		showActionBar();
	}

	public void scoreBoardLoaded(String attemptedQuestions) {
		showActionBar();
	}

	public void scoreBoardLoaded() {
		showActionBar();
	}

	@Override
	public void onBackPressed() {
		// the page may take the Back key over (its setOverrideBack)
		if (topicFragment != null && topicFragment.isOverrideBack()) {
			// Runs the page's own JavaScript function in place of the normal Back action. The
			// return keeps the activity open.
			topicFragment.getEulaWebView().loadUrl("javascript:" + topicFragment.getOverrideBackFunction());
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The lesson-list menu item toggles the drawer, and returning true marks the event as
		// handled.
		if (item.getItemId() == R.id.lessonListMenuItem) {
			if (drawerLayout.isDrawerOpen(topicDrawerList)) {
				drawerLayout.closeDrawer(topicDrawerList);
			} else {
				drawerLayout.openDrawer(topicDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false tells the action bar that navigation selections are not handled here.
		return false;
	}
}
