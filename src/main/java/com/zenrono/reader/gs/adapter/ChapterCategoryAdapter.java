/*
 * Feeds a JazzyViewPager with one page per tab (study, test, revise), each page a ListView of
 * chapters paired with the user's saved progress. The constructor picks the group id, either from
 * the category or, when it has meta, from the selected child category; setSelectionArray then
 * decides which tabs exist and in what order, and the per-page arrays are sized from it. The pager
 * calls instantiateItem, which builds a page in createView and records its list and adapter by
 * position. updateChapterListProgress reuses those records to reload progress for the visible page
 * and restore its scroll offset. Progress is always read by group id, user name and the tab's
 * code, opening and closing GSChapterProgressManager around each query.
 */
package com.zenrono.reader.gs.adapter;

import static com.zenrono.loginlibrary.common.LoginLibUtils.bottomBarTextHashMap;
import static com.zenrono.loginlibrary.common.LoginLibUtils.colorHashMap;
import static com.zenrono.loginlibrary.common.LoginLibUtils.iconHashMap;
import static com.zenrono.loginlibrary.common.LoginLibUtils.logException;
import static com.zenrono.loginlibrary.common.LoginLibUtils.orderMap;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip.IconTextTabProvider;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.gs.manager.GSChapterProgressManager;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

public class ChapterCategoryAdapter extends PagerAdapter implements

IconTextTabProvider {
	private JazzyViewPager jazzyViewPager;
	private Context context;

	/**
	 * Indexed by page position and filled only when createView runs for that position; entries
	 * stay set after destroyItem.
	 */
	private ListView[] chaptersListViews;
	private ArrayList<StoreBook> storeBooks, ownedBooks;
	private ChapterListAdapter[] chapterListAdapters;
	private ArrayList<CourseCategory> courseCategories;
	private UserSelection[] selections;

	/**
	 * Passed as a string key to every progress query.
	 */
	int groupId = 0;

	private UserLoginData merinationLoginResult;
	private int bookSelected, currentItem;

	public ChapterCategoryAdapter(Context context,
			JazzyViewPager jazzyViewPager, String subjectName,
			ArrayList<StoreBook> storeBooks,ArrayList<StoreBook> ownedBooks, int currentItem,
			ArrayList<CourseCategory> courseCategories, int bookSelected) {

		this.context = context;

		this.courseCategories = courseCategories;
		this.storeBooks = storeBooks;
		this.ownedBooks= ownedBooks;
		this.bookSelected = bookSelected;
		this.currentItem = currentItem;

		if (courseCategories.get(currentItem).isHasMeta())
			groupId = courseCategories.get(currentItem).getChildCategory()
					.get(bookSelected).getGroupId();
		else
			groupId = courseCategories.get(currentItem).getGroupId();

		setSelectionArray();

		this.chaptersListViews = new ListView[selections.length];

		this.setBookAdapters(new ChapterListAdapter[selections.length]);
		merinationLoginResult = LoginTask.getBookStoreUserLoginData(context);

		this.setJazzyViewPager(jazzyViewPager);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return bottomBarTextHashMap.get(selections[position]);

	}

	/**
	 * Compares by identity and skips null slots; a RuntimeException during the scan is ignored and
	 * counts as not found.
	 */
	private boolean selectionsContain(UserSelection userSelection) {
		try {
			for (int i = 0; i < selections.length; i++) {

				if (selections[i] != null && selections[i] == userSelection)
					return true;

			}
		} catch (RuntimeException e) {

		}
		return false;

	}

	public void setSelectionArray() {

		// Each slot takes the first enabled kind, checked in the order STUDY, TEST, REVISE, that
		// is not yet in the array. With two tabs and only test and revise enabled, the array
		// becomes {TEST, REVISE}; slots beyond the number of enabled kinds stay null.
		if (courseCategories.get(currentItem).isHasMeta()) {
			selections = new UserSelection[courseCategories.get(currentItem)
					.getChildCategory().get(bookSelected).getTabCounts()];
			for (int i = 0; i < selections.length; i++) {
				if (courseCategories.get(currentItem).getChildCategory()
						.get(bookSelected).isStudy()
						&& !selectionsContain(UserSelection.STUDY))
					selections[i] = UserSelection.STUDY;
				else if (courseCategories.get(currentItem).getChildCategory()
						.get(bookSelected).isTest()
						&& !selectionsContain(UserSelection.TEST))
					selections[i] = UserSelection.TEST;
				else if (courseCategories.get(currentItem).getChildCategory()
						.get(bookSelected).isRevise()
						&& !selectionsContain(UserSelection.REVISE))
					selections[i] = UserSelection.REVISE;
			}
		} else {
			selections = new UserSelection[courseCategories.get(currentItem)
					.getTabCounts()];
			for (int i = 0; i < selections.length; i++) {
				if (courseCategories.get(currentItem).isStudy()
						&& !selectionsContain(UserSelection.STUDY))
					selections[i] = UserSelection.STUDY;
				else if (courseCategories.get(currentItem).isTest()
						&& !selectionsContain(UserSelection.TEST))
					selections[i] = UserSelection.TEST;
				else if (courseCategories.get(currentItem).isRevise()
						&& !selectionsContain(UserSelection.REVISE))
					selections[i] = UserSelection.REVISE;
			}
		}

		// Three slots, one per kind; each selection goes in the slot orderMap gives it, so those
		// values must fall in 0 to 2.
		UserSelection[] temp = new UserSelection[3];

		// Called before orderMap is read below and before bottomBarTextHashMap is read here and in
		// getPageTitle.
		LoginLibUtils.getOrderHashMap(context);
		LoginLibUtils.getBottomBarTextHashMap(context);

		for (int i = 0; i < selections.length; i++) {
			temp[orderMap.get(selections[i])] = selections[i];

		}

		// Shifts the later entries left over each gap, from the last gap back to the first, so
		// {null, TEST, REVISE} becomes {TEST, REVISE, null} and {null, null, REVISE} becomes
		// {REVISE, null, null}.
		for (int i = temp.length - 1; i >= 0; i--) {
			if (temp[i] == null) {
				if (i + 1 < temp.length) {
					int j = i;
					while (j + 1 < temp.length) {
						temp[j] = temp[j + 1];
						j++;
					}
					temp[j] = null;
				}

			}
		}

		// Copies back only as many entries as there are tabs, so tab order follows orderMap and
		// not the flag order. If orderMap put REVISE at 0 and STUDY at 2, {STUDY, REVISE} would go
		// to temp {REVISE, null, STUDY}, compact to {REVISE, STUDY, null} and end as {REVISE,
		// STUDY}.
		for (int i = 0; i < selections.length; i++) {
			selections[i] = temp[i];

		}

	}

	/**
	 * Works only on the page the pager reports as selected; that page must already have been
	 * created so its ListView is recorded.
	 */
	public void updateChapterListProgress() {

		GSChapterProgressManager gsChapterProgressManager = new GSChapterProgressManager();

		gsChapterProgressManager.opengsChapterProgressDB();

		ArrayList<GSChapterProgress> gsChapterProgress = gsChapterProgressManager
				.getAllChapterProgress(groupId + "", merinationLoginResult
						.getUserName(), selections[jazzyViewPager
						.getPageSelectedItem()].getCode());

		gsChapterProgressManager.closeMeritnatonChapterProgressDB();

		// Position and offset are captured before setAdapter, which resets the list to the top.
		int index = chaptersListViews[jazzyViewPager.getPageSelectedItem()]
				.getFirstVisiblePosition();

		View v;
		int top = 0;

		// If reading the first child throws, the error is logged and the list keeps its old
		// adapter.
		try {
			v = chaptersListViews[jazzyViewPager.getPageSelectedItem()]
					.getChildAt(0);
		} catch (NullPointerException e) {
			logException(e);
			return;
		}

		catch (RuntimeException e) {
			logException(e);
			return;
		}

		if (v != null)
			top = v.getTop();

		chaptersListViews[jazzyViewPager.getPageSelectedItem()]
				.setAdapter(new ChapterListAdapter(context, storeBooks, ownedBooks,
						gsChapterProgress,
						selections[jazzyViewPager.getPageSelectedItem()]));

		// Scroll is restored only when the first visible row is partly off screen. The extra
		// twenty_dp is subtracted and the float result truncated to int: index 4 with top -30 and
		// a 40-pixel dimension gives setSelectionFromTop(4, -70). A top of 0, or an empty list,
		// leaves the new adapter at the top.
		if (top < 0) {
			top -= context.getResources().getDimension(R.dimen.twenty_dp);

			chaptersListViews[jazzyViewPager.getPageSelectedItem()]
					.setSelectionFromTop(index, top);
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = createView(position);

		container.addView(v);
		// Runs on every page creation; setObjectForPosition registers the page with the pager
		// under its position.
		getJazzyViewPager().setOverScrollMode(View.OVER_SCROLL_NEVER);
		getJazzyViewPager().setObjectForPosition(v, position);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// One page per tab, including any slot left null by setSelectionArray.
		return selections.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as its key, so identity is the match.
		return view == obj;
	}

	private ViewGroup createView(int position) {

		ViewGroup rootView = (ViewGroup) View.inflate(context,
				R.layout.gs_chapter_view_pager_item, null);

		TextView selectionTxt = (TextView) rootView
				.findViewById(R.id.userSelectionTxt);

		View greenHeader = rootView.findViewById(R.id.greenHeader);

		// Header color and label come from lookups keyed by this page's selection.
		greenHeader.setBackgroundColor(colorHashMap.get(selections[position]));

		selectionTxt.setText(bottomBarTextHashMap.get(selections[position]));

		ListView list = (ListView) rootView.findViewById(R.id.gsChapterListView);

		GSChapterProgressManager gsChapterProgressManager = new GSChapterProgressManager();

		gsChapterProgressManager.opengsChapterProgressDB();

		ArrayList<GSChapterProgress> gsChapterProgress = gsChapterProgressManager
				.getAllChapterProgress(groupId + "", merinationLoginResult
						.getUserName(), selections[position].getCode());

		gsChapterProgressManager.closeMeritnatonChapterProgressDB();

		ChapterListAdapter chapterListAdapter = new ChapterListAdapter(context,
				storeBooks,ownedBooks, gsChapterProgress,
				selections[position]);
		list.setAdapter(chapterListAdapter);
		// Recorded so updateChapterListProgress can later find this page's list and
		// getBookAdapters can hand out its adapter.
		chaptersListViews[position] = list;
		chapterListAdapters[position] = chapterListAdapter;

		return rootView;
	}

	public JazzyViewPager getJazzyViewPager() {
		return jazzyViewPager;
	}

	public void setJazzyViewPager(JazzyViewPager jazzyViewPager) {
		this.jazzyViewPager = jazzyViewPager;
	}

	/**
	 * Entries are null until the pager has instantiated the matching page.
	 */
	public ChapterListAdapter[] getBookAdapters() {
		return chapterListAdapters;
	}

	public void setBookAdapters(ChapterListAdapter[] bookAdapters) {
		this.chapterListAdapters = bookAdapters;
	}

	@Override
	public int getPageIconResId(int position) {
		// Unboxes the mapped resource id for this page's selection.
		return iconHashMap.get(selections[position]);
	}

	@Override
	public String getPageText(int position) {
		return getPageTitle(position).toString();
	}

}
