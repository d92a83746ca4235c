/*
 * Serves the gallery's pages to a JazzyViewPager. The constructor works out the chapter's images
 * folder once. getItem pairs each ImageData with a new ImageFragment that carries the full file
 * path and the caption as arguments. instantiateItem tells the pager which object sits at each
 * position. Each fragment decodes its file only when its view is created, so images load page by
 * page as the pager asks for them.
 */
package com.zenrono.reader.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

/**
 * The pages of the image gallery: each image of the list from the chapter's images folder, with
 * its caption.
 */
public class GalleryPageAdapter extends FragmentStatePagerAdapter {

	private JazzyViewPager viewPager;
	private ArrayList<ImageData> imageDatas;
	private String imagesPath;

	public GalleryPageAdapter(JazzyViewPager viewPager, FragmentManager fm,
			ArrayList<ImageData> imageDatas, String bookId, Context context) {
		super(fm);
		this.viewPager = viewPager;
		this.imageDatas = imageDatas;
		String chapterPath = FileUtils.getRootPathOfChapterWithoutZip(
				FileUtils.getRootPathOfChapter(context, bookId));
		// imagesPath ends with a slash, so getItem only appends the image's file name; a chapter
		// root of /x/ch1 gives /x/ch1/images/, and image a.png becomes /x/ch1/images/a.png.
		imagesPath = chapterPath + "/images/";
	}

	@Override
	public Fragment getItem(int position) {
		ImageData imageData = imageDatas.get(position);
		return ImageFragment.newInstance(imagesPath + imageData.getImage(), imageData.getCaption());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The object may be a fresh fragment or one the state adapter restored; either way it is
		// recorded for this position before being returned.
		Object fragment = super.instantiateItem(container, position);
		viewPager.setObjectForPosition(fragment, position);
		return fragment;
	}

	@Override
	public int getCount() {
		// One page per ImageData; an empty list gives no pages.
		return imageDatas.size();
	}

	/** One image of the gallery and its caption. */
	public static class ImageFragment extends Fragment {

		static ImageFragment newInstance(String path, String caption) {
			ImageFragment fragment = new ImageFragment();
			// Path and caption travel in the argument bundle, so they are still there when the
			// framework recreates the fragment.
			Bundle args = new Bundle();
			args.putString("path", path);
			args.putString("caption", caption);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.gallery_image_item, container, false);
			Bitmap bitmap = BitmapFactory.decodeFile(getArguments().getString("path"));
			// decodeFile gives null for a missing or undecodable file; the image view then keeps
			// its layout default while the caption is still set.
			if (bitmap != null) {
				((ImageView) view.findViewById(R.id.galleryImg)).setImageBitmap(bitmap);
			}
			((TextView) view.findViewById(R.id.galleryCaptionTxt)).setText(getArguments().getString("caption"));
			return view;
		}
	}
}
