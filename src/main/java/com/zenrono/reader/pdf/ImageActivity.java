/*
 * Shows one image file full-screen. onCreate reads the launching intent's extras: it decodes the
 * file at "path" into the image view, captions it with "newPath" and keeps "name" for the action
 * bar. onCreateOptionsMenu, which needs that name, later styles and titles the bar, and the home
 * arrow then acts as Back.
 */
package com.zenrono.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.bribelia.android.exceltutorial.R;

/**
 * Shows one image of a chapter: the file at the "path" extra, with the image's name ("newPath")
 * below it and the lesson or test name ("name") as the title.
 */
public class ImageActivity extends SherlockActivity {

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		// decodeFile gives null for a missing or undecodable file, and the view then keeps
		// whatever drawable the layout set.
		Bitmap bitmap = BitmapFactory.decodeFile(bundle.getString("path"));
		ImageView imageView = (ImageView) findViewById(R.id.singleImageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		((TextView) findViewById(R.id.singleImageNameTxt)).setText(bundle.getString("newPath"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			// A null or empty name, as when the extra is absent, falls back to the title "Image".
			LoginLibUtils.setActionBarTitle(name == null || name.length() == 0 ? "Image" : name, actionBar, this);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Back closes the screen, and the item is still handed to the superclass afterwards.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
