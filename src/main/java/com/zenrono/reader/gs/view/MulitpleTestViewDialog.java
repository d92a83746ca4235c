/*
 * A dialog with no title that shows one book's heading above a list driven by
 * MultipleTestViewAdapter, sized relative to an 800 by 1280 reference screen. The constructor
 * computes scale factors, sizes the window, then builds the content with createView and installs
 * it; the adapter receives this dialog along with the book content, selection, books and intent.
 * Dismissing it also finishes the host when that host is a DownloadCompleteActivity.
 */
package com.zenrono.reader.gs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.reader.gs.adapter.MultipleTestViewAdapter;
import com.zenrono.reader.receiver.DownloadCompleteActivity;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

/**
 * represents a dialog that shows the Multiple Test screen.
 * 
 *
 */
public class MulitpleTestViewDialog extends Dialog {

	private float scaleX;
	private float scaleY;
	private Context context;
	private int width;
	private GSBookContent bookContent;
	private LoginLibUtils.UserSelection selection;
	private StoreBook storeBook;
	private ArrayList<StoreBook> storeBooks;
	private int height;
	private ListView listView;
	private Intent intent;

	public MulitpleTestViewDialog(Context context, GSBookContent bookContent,
			ArrayList<StoreBook> storeBooks, StoreBook storeBook,
			LoginLibUtils.UserSelection selection, Intent intent) {
		super(context);
		this.context = context;

		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// The scale factors map the 800 by 1280 reference layout to the real screen. On a 1080 by
		// 1920 display scaleX is 1.35 and scaleY 1.5, so the 700 by 900 window becomes 945 by 1350
		// pixels.
		scaleX = width / (float) 800;
		scaleY = height / (float) 1280;
		this.bookContent = bookContent;
		this.selection = selection;
		this.storeBook = storeBook;
		this.storeBooks = storeBooks;
		this.intent = intent;

		// The window and the content layout use the same scaled 700 by 900 size.
		getWindow().setLayout((int) (scaleX * 700), (int) (scaleY * 900));

		// A fully transparent window, so only the white content layout shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This must precede setContentView at the end of the constructor; Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The sized white layout sits inside a plain root layout, so any window area it does not
		// cover keeps the transparent background.
		LinearLayout rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) (scaleX * 700), (int) (scaleY * 900));
		ViewGroup mainLayout = createView();
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setLayoutParams(layoutParams);
		rootLayout.addView(mainLayout);
		setContentView(rootLayout);

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only a DownloadCompleteActivity host is finished on dismiss; other hosts stay
				// open.
				if (context instanceof DownloadCompleteActivity) {
					((Activity) context).finish();
				}

			}
		});

	}

	/**
	 * Method to create the view.
	 * 
	 * @return
	 */
	private ViewGroup createView() {

		// The heading reads storeBook's name, so storeBook must be non-null here.
		ViewGroup listViewGroup = (ViewGroup) View.inflate(context,
				R.layout.multiple_test_popup, null);
		TextView chapterHeadingTxt = (TextView) listViewGroup
				.findViewById(R.id.chapterHeadingTxt);
		chapterHeadingTxt.setText(storeBook.getName());
		listView = (ListView) listViewGroup.findViewById(R.id.topicListView);
		// The adapter is given this dialog as well as the data passed to the constructor.
		listView.setAdapter(new MultipleTestViewAdapter(context, bookContent,
				selection, storeBook, storeBooks , intent , this));

		return listViewGroup;

	}
}
