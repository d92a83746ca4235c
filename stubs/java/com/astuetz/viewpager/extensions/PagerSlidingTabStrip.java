// Stand-in for PagerSlidingTabStrip (com.astuetz.viewpager.extensions): one tab per page of a ViewPager, a coloured indicator under the selected tab, tap to select.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** An adapter that gives each tab an icon beside its text. */
	public interface IconTextTabProvider {
		int getPageIconResId(int position);

		String getPageText(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int selectedPosition;
	private int scrollPosition;
	private float scrollOffset;
	private int indicatorColor = 0xFF666666;
	private int selectedTextColor = 0xFF000000;
	private int textColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		// XML attributes are not read here, so pstsIndicatorColor and the library's other styling
		// attributes have no effect, unlike the library, which reads them from attrs.
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Shows the pager's pages as tabs and selects the page at the given position. */
	public void setViewPager(ViewPager pager, int position) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
		selectedPosition = position;
		scrollPosition = position;
		pager.setCurrentItem(position);
		updateTabStyles();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			if (adapter instanceof IconTextTabProvider) {
				IconTextTabProvider provider = (IconTextTabProvider) adapter;
				tab.setText(provider.getPageText(i));
				tab.setCompoundDrawablesWithIntrinsicBounds(provider.getPageIconResId(i), 0, 0, 0);
			} else {
				tab.setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Every tab gets an equal weighted share of the width, as the library does only with
			// shouldExpand set. By default the library sizes each tab to its content.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1.0f));
		}
		if (selectedPosition >= adapter.getCount()) {
			selectedPosition = 0;
		}
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	/** Text colours of the selected tab and of the others. */
	public void setTextColor(int selectedColor, int color) {
		selectedTextColor = selectedColor;
		textColor = color;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
			tab.setSelected(i == selectedPosition);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0 || scrollPosition >= count) {
			return;
		}
		View tab = tabsContainer.getChildAt(scrollPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (scrollOffset > 0 && scrollPosition < count - 1) {
			View next = tabsContainer.getChildAt(scrollPosition + 1);
			left = left + (next.getLeft() - left) * scrollOffset;
			right = right + (next.getRight() - right) * scrollOffset;
		}
		// The indicator is always 3dp tall with no setter, whereas the library's default indicator
		// height is 8dp and can be changed.
		float height = 3 * getResources().getDisplayMetrics().density;
		indicatorPaint.setColor(indicatorColor);
		canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The strip never scrolls to keep the selected tab in view, unlike the library, which
			// scrolls to the tab as pages move.
			scrollPosition = position;
			scrollOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			scrollPosition = position;
			scrollOffset = 0;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
