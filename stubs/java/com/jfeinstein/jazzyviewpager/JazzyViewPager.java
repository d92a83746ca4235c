// Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager): a ViewPager that keeps the object of each page, links a tab strip and draws the accordion page transition.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** pages slide as in a plain ViewPager */
		None,
		/** the leaving and the coming page fold like an accordion while paging */
		Accordion
	}

	private TransitionEffect transitionEffect = TransitionEffect.None;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private final ArrayList<LoginLibUtils.UserSelection> selections = new ArrayList<LoginLibUtils.UserSelection>();
	private PagerSlidingTabStrip pagerSlidingTabStrip;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		transitionEffect = effect;
	}

	/** Remembers the page object (a View or a Fragment) the adapter made for a position. */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** The page objects by position, as given to setObjectForPosition. */
	public HashMap<Integer, Object> getmObjs() {
		return mObjs;
	}

	/** The content types (study, test, revise) whose pages this pager shows. */
	public ArrayList<LoginLibUtils.UserSelection> getSelections() {
		return selections;
	}

	/** The tab strip that shows this pager's pages; its tabs are rebuilt when the adapter changes. */
	public void setPagerSlidingTabStrip(PagerSlidingTabStrip tabs) {
		pagerSlidingTabStrip = tabs;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (pagerSlidingTabStrip != null) {
			pagerSlidingTabStrip.notifyDataSetChanged();
		}
	}

	/** The page that is selected now. */
	public int getPageSelectedItem() {
		return getCurrentItem();
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (transitionEffect == TransitionEffect.Accordion) {
			View left = findPageView(position);
			View right = findPageView(position + 1);
			boolean moving = offset > 0.0001f;
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setPivotY(0);
				left.setScaleX(moving ? 1 - offset : 1);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(0);
				right.setScaleX(moving ? offset : 1);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private View findPageView(int position) {
		Object obj = mObjs.get(position);
		if (obj instanceof View) {
			return (View) obj;
		}
		if (obj instanceof Fragment) {
			return ((Fragment) obj).getView();
		}
		return null;
	}
}
