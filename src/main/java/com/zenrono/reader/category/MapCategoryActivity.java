/*
 * Shows the chapters of one leaf category. onCreate picks the leaf from the parcelled list by the
 * clicked index and passes it, with the full list, to a ChapterCategoryView that becomes the
 * content view. The Download All item forwards to the chapter list adapter of the page currently
 * selected in that view's pager. Each resume after the first refreshes that view's progress, and
 * the shared running flag in CommonUtils is true from resume until pause.
 */
package com.zenrono.reader.category;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.gs.adapter.ChapterListAdapter;
import com.zenrono.reader.gs.view.ChapterCategoryView;

import java.util.ArrayList;

/**
 * Chapter screen of a leaf category: the leaf at "clickedView" of the "courseCategory" list, shown
 * by ChapterCategoryView (one tab per mode the course tree enables). Coming back to it refreshes
 * the progress of the visible tab.
 */
public class MapCategoryActivity extends SherlockActivity {

	/**
	 * Menu item id of Download All; android.R.id.home is checked first, so the two never clash in
	 * onOptionsItemSelected.
	 */
	private static final int DOWNLOAD_ALL = 1;

	private ChapterCategoryView chapterCategoryView;
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<CourseCategory> categories = getIntent().getParcelableArrayListExtra("courseCategory");
		// Defaults to 0, so an intent without the index shows the first category of the list.
		int clickedView = getIntent().getIntExtra("clickedView", 0);
		// The list must be present and hold that index, or this line throws before any view is
		// built.
		CourseCategory category = categories.get(clickedView);

		chapterCategoryView = new ChapterCategoryView(this, category.getProjectsArr(), category.getName(),
				new ArrayList<StoreBook>(), clickedView, 0, false, categories);
		setContentView(chapterCategoryView);
		getSupportActionBar().setTitle(category.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, DOWNLOAD_ALL, Menu.NONE, "Download All");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (item.getItemId() == DOWNLOAD_ALL) {
			// The adapters array is indexed by the pager's selected page, so the prompt covers the
			// chapters of the tab on screen; an empty slot makes the item do nothing while still
			// consuming the click.
			ChapterListAdapter adapter = chapterCategoryView.getMainAdapter().getBookAdapters()[chapterCategoryView
					.getmJazzy().getPageSelectedItem()];
			if (adapter != null) {
				adapter.showDownloadAllPrompt();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		// the lists are built on the first layout; later resumes show what changed meanwhile
		if (!firstResume) {
			chapterCategoryView.getMainAdapter().updateChapterListProgress();
		}
		// Cleared after the check, so only the resume that follows onCreate skips the refresh.
		firstResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so the flag is true only while a screen that sets it is in the
		// foreground.
		CommonUtils.applicationRunningFlag = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
}
