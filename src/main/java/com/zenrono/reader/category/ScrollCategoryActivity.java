package com.zenrono.reader.category;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.gs.adapter.ScrollAdapter;
import com.zenrono.reader.gs.database.ProgressJSONGetUtil;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.utils.Utils;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

/**
 * Category screen: lists the children of "courseCategory" with ScrollAdapter. The first level
 * (started by PostLoginActivity) shows the starter-kit quiz header when the course has one; a
 * branch opens another ScrollCategoryActivity with "secondActivity", a leaf opens
 * MapCategoryActivity (ScrollAdapter's click code).
 */
public class ScrollCategoryActivity extends SherlockActivity {

	private ArrayList<CourseCategory> categories;
	private ProgressJSONGetUtil progressJSONGetUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroll_category_layout);

		CourseCategory courseCategory = getIntent().getParcelableExtra("courseCategory");
		String title = getIntent().getStringExtra("title");
		boolean secondActivity = getIntent().getBooleanExtra("secondActivity", false);
		// the quiz header shows at most three quizzes a day, unless the group was bought
		boolean hasStarterKit = getIntent().getBooleanExtra("hasStarterKit", hasStarterKit(courseCategory)
				&& StarterKitUtils.showStarterKit(this, LoginLibUtils.getGroupId(this)));
		int discussionIndex = getIntent().getIntExtra("discussionIndex", -1);

		categories = courseCategory.getChildCategory();
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(secondActivity);

		ListView categoryListView = (ListView) findViewById(R.id.categoryListView);
		ScrollAdapter scrollAdapter = new ScrollAdapter(this, categories, title, discussionIndex, categories,
				hasStarterKit, secondActivity, categoryListView);
		categoryListView.setAdapter(scrollAdapter);

		// a notification action kept for later runs once the categories are shown
		if (!secondActivity) {
			Utils.checkForNotifications(this, categories);
			// the lessons the user completed, as the server keeps them, into the local progress
			progressJSONGetUtil = new ProgressJSONGetUtil();
			progressJSONGetUtil.getProgressFromServer(this);
			// and the lessons read while the server could not be reached, sent now
			GSLessonProgressManager lessonProgressManager = new GSLessonProgressManager();
			lessonProgressManager.openGSLessonProgressDB();
			lessonProgressManager.getProgressForSendingData(LoginTask.getBookStoreUserLoginData(this).getUserName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressJSONGetUtil != null) {
			progressJSONGetUtil.cancelTask();
		}
	}

	/** The course (the first level) or one of its top categories carries the starter-kit flag. */
	private static boolean hasStarterKit(CourseCategory courseCategory) {
		if (courseCategory.isHasStarterKit()) {
			return true;
		}
		for (CourseCategory child : courseCategory.getChildCategory()) {
			if (child.isHasStarterKit()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
	}

	@Override
	public void onPause() {
		super.onPause();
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
