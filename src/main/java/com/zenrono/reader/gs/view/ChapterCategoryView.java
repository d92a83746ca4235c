/*
 * A vertical layout filling its parent that inflates a pager layout, wires a JazzyViewPager to a
 * tab strip and a ChapterCategoryAdapter, and colours the tabs by the study, test and revise modes
 * the current category allows. The constructor stores its inputs, then setUpPager runs
 * setupJazziness before setIndicator, because setIndicator uses the pager and tab strip that
 * setupJazziness assigns; only then is the inflated group added to this layout. currentItem
 * indexes categories and bookSelected indexes the current category's child categories, so both
 * must be valid indexes when the view is built.
 */
package com.zenrono.reader.gs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.gs.adapter.ChapterCategoryAdapter;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

/**
 * Only this many-argument constructor exists, so the view cannot be built from XML; the lint
 * warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class ChapterCategoryView extends LinearLayout {

	private Context context;
	private JazzyViewPager mJazzy;
	/**
	 * Index into the current category's child categories; setIndicator reads it only when that
	 * category has meta.
	 */
	private int bookSelected;
	private ViewGroup listViewGroup;
	private ImageView bottomIndicatorImage;
	private ChapterCategoryAdapter mainAdapter;
	public static boolean isRunning;
	private PagerSlidingTabStrip tabs;

	private ArrayList<StoreBook> storeBooks;
	private ArrayList<StoreBook> ownedBooks;
	private ArrayList<CourseCategory> categories;

	private String subjectName;

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Index into categories, used by setIndicator and passed to the adapter.
	 */
	private int currentItem;

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public int getBookSelected() {
		return bookSelected;
	}

	public void setBookSelected(int bookSelected) {
		this.bookSelected = bookSelected;
	}

	@SuppressWarnings("deprecation")
	public ChapterCategoryView(Context context,
			ArrayList<StoreBook> storeBooks, String subjectName,
			ArrayList<StoreBook> ownedBooks, int currentItem,
			int chapterPositionSelected, boolean hideExplore,
			ArrayList<CourseCategory> meritnatonCategories) {
		// All fields are set before setUpPager because the adapter and setIndicator read
		// categories, currentItem and bookSelected; the chapterPositionSelected argument becomes
		// bookSelected.
		super(context);
		this.context = context;
		this.storeBooks = storeBooks;
		this.ownedBooks = ownedBooks;
		this.subjectName = subjectName;
		this.categories = meritnatonCategories;
		setCurrentItem(currentItem);
		setBookSelected(chapterPositionSelected);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		setUpPager();

		setOrientation(LinearLayout.VERTICAL);
		// listViewGroup is assigned inside setUpPager, so it must run before this addView.
		addView(listViewGroup);
	}

	/**
	 * Colours the tab indicator and collects the user selections
	 * (study, test, revise) allowed by the current category.
	 * 
	 * @param pagerLayout
	 */
	private void setIndicator(View pagerLayout) {
		// Modes are appended to whatever list getSelections returns, in the order study, test,
		// revise, without clearing it first.
		ArrayList<LoginLibUtils.UserSelection> selections = getmJazzy().getSelections();

		// With meta the flags come from the child category at bookSelected, otherwise from the
		// category itself. The indicator takes the colour of the first allowed mode in the order
		// study, test, revise; for example with test and revise allowed the indicator gets the
		// test colour and both modes are added.
		if (categories.get(currentItem).isHasMeta()) {
			// Set once a colour is applied, so a later mode does not overwrite it.
			boolean color = false;
			if (categories.get(currentItem).getChildCategory()
					.get(bookSelected).isStudy()) {

				tabs.setIndicatorColor(LoginLibUtils.colorHashMap
						.get(LoginLibUtils.UserSelection.STUDY));
				color = true;
				selections.add(LoginLibUtils.UserSelection.STUDY);
			}

			if (categories.get(currentItem).getChildCategory()
					.get(bookSelected).isTest()) {
				if (!color) {
					tabs.setIndicatorColor(LoginLibUtils.colorHashMap
							.get(LoginLibUtils.UserSelection.TEST));
					color = true;

				}

				selections.add(LoginLibUtils.UserSelection.TEST);
			}
			if (categories.get(currentItem).getChildCategory()
					.get(bookSelected).isRevise()) {
				if (!color) {
					tabs.setIndicatorColor(LoginLibUtils.colorHashMap
							.get(LoginLibUtils.UserSelection.REVISE));

				}
				selections.add(LoginLibUtils.UserSelection.REVISE);

				// Only in this meta branch does an allowed revise mode also paint the whole strip
				// with the revise colour, replacing the background set in setupJazziness.
				tabs.setBackgroundColor(LoginLibUtils.colorHashMap
						.get(LoginLibUtils.UserSelection.REVISE));

			}

		} else {
			boolean color = false;
			if (categories.get(currentItem).isStudy()) {

				tabs.setIndicatorColor(LoginLibUtils.colorHashMap
						.get(LoginLibUtils.UserSelection.STUDY));
				color = true;
				selections.add(LoginLibUtils.UserSelection.STUDY);
			}
			if (categories.get(currentItem).isTest()) {
				if (!color) {
					tabs.setIndicatorColor(LoginLibUtils.colorHashMap
							.get(LoginLibUtils.UserSelection.TEST));
					color = true;

				}

				selections.add(LoginLibUtils.UserSelection.TEST);
			}
			if (categories.get(currentItem).isRevise()) {
				if (!color) {
					tabs.setIndicatorColor(LoginLibUtils.colorHashMap
							.get(LoginLibUtils.UserSelection.REVISE));

				}
				selections.add(LoginLibUtils.UserSelection.REVISE);

			}

		}

	}

	/**
	 * 
	 * @param transitionEffect
	 * @param pagerLayout
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect transitionEffect,
			View pagerLayout) {

		// The pager and the tab strip both come from the inflated layout, so it must contain both
		// ids; pages are spaced 20 pixels apart.
		setmJazzy((JazzyViewPager) pagerLayout
				.findViewById(R.id.jazzy_pager));
		getmJazzy().setTransitionEffect(transitionEffect);
		getmJazzy().setPageMargin(20);

		tabs = (PagerSlidingTabStrip) pagerLayout
				.findViewById(R.id.jazzytabs);
		tabs.setBackgroundResource(R.color.appBackgroundColorForIntroViews);
		// The adapter gets the same category and child indexes that setIndicator uses.
		setMainAdapter(new ChapterCategoryAdapter(context, getmJazzy(),
				subjectName, storeBooks, ownedBooks, currentItem , categories , bookSelected));
		getmJazzy().setPagerSlidingTabStrip(tabs);
		getmJazzy().setAdapter(getMainAdapter());

		// The adapter is attached before the strip is bound with setViewPager, starting at page
		// index 0.
		tabs.setViewPager(getmJazzy(), 0);

	}

	private void setUpPager() {
		listViewGroup = (ViewGroup) View.inflate(context,
				R.layout.gs_chapter_viewpager, null);

		// No transition effect is used between pages.
		setupJazziness(JazzyViewPager.TransitionEffect.None, listViewGroup);
		
			setIndicator(listViewGroup);

		// Tab text colours are applied last, after the indicator colour, using the app colour and
		// the colour for unselected tabs.
		tabs.setTextColor(getResources()
				.getColor(R.color.appColor),
				getResources().getColor(
						R.color.textColorNotSelectedForTabs));

	}

	public ImageView getBottomIndicatorImage() {
		return bottomIndicatorImage;
	}

	public void setBottomIndicatorImage(ImageView bottomIndicatorImage) {
		this.bottomIndicatorImage = bottomIndicatorImage;
	}

	public ChapterCategoryAdapter getMainAdapter() {
		return mainAdapter;
	}

	public void setMainAdapter(ChapterCategoryAdapter mainAdapter) {
		this.mainAdapter = mainAdapter;
	}

	public JazzyViewPager getmJazzy() {
		return mJazzy;
	}

	public void setmJazzy(JazzyViewPager mJazzy) {
		this.mJazzy = mJazzy;
	}
}
