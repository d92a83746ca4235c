/*
 * Gives a JazzyViewPager one VideoContentFragment for each video in contentData's list, creating
 * each page from its position when it is needed. Every page is also registered with the pager
 * under that position, so the pager can later map a position back to its fragment.
 */
package com.zenrono.htmllibrary.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.loginlibrary.gs.data.CompleteVideoContentData;

/**
 * The pages of a video lesson's pager, one VideoContentFragment per video of the lesson. Each page
 * is registered with the pager under its position, where HTMLListTopicFragment finds it.
 */
public class VideoGalleryPageAdapter extends FragmentStatePagerAdapter {

	private JazzyViewPager viewPager;
	private CompleteVideoContentData contentData;
	private HTMLListTopicFragment topicFragment;

	public VideoGalleryPageAdapter(JazzyViewPager viewPager, FragmentManager fm,
			CompleteVideoContentData contentData, String bookId, Context context,
			HTMLListTopicFragment topicFragment) {
		super(fm);
		this.viewPager = viewPager;
		this.contentData = contentData;
		this.topicFragment = topicFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// The position indexes the video list. Passing topicFragment lets the page ask it to play
		// the next video when its own video ends.
		return VideoContentFragment.newInstance(contentData.getVideoList().get(position), topicFragment);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Registers whatever fragment super returns, whether it was just made by getItem or
		// already held by the adapter, so the pager's position map stays current.
		Object fragment = super.instantiateItem(container, position);
		viewPager.setObjectForPosition(fragment, position);
		return fragment;
	}

	@Override
	public int getCount() {
		// Null content data or a null video list gives zero pages, so getItem is never called with
		// a position.
		return contentData == null || contentData.getVideoList() == null ? 0
				: contentData.getVideoList().size();
	}
}
