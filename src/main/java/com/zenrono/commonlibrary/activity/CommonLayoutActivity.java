/*
 * Base reader activity for an opened book, meant for subclasses. onCreate reads the book id, user
 * selection, CommonHandler and StoreBook from the launching intent's extras, looks up the
 * OwnedBook, computes scale factors against an 800 x 1280 layout and goes fullscreen. The book's
 * name becomes the action bar title, and the home button runs the same back logic as the back key,
 * which may return to LoginLibConstants.PREVIOUS_ACTIVITY. A static commonContext points at the
 * most recently created instance and is cleared when that instance is destroyed.
 */
package com.zenrono.commonlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;
import java.util.Timer;

public abstract class CommonLayoutActivity extends SherlockFragmentActivity
		implements ActionBar.OnNavigationListener {
	protected StoreBook storeBook;
	protected String clickedWord;
	protected Menu actionBarMenu;
	protected float scaleX;
	protected float scaleY;
	protected Timer timer;
	protected DisplayMetrics metrics;
	protected Bundle bundle;
	protected String mBookId;
	protected String bookName;

	protected int canPublish;
	protected LoginLibUtils.UserSelection selection;

	public CommonHandler commonHandler;

	protected MotionEvent longPressEvent = null;
	protected MotionEvent longPressedMotionEvent = null;
	
	public GSBookContent bookContent;

	protected OwnedBook openBook;
	protected String currentOpenBookId;
	/**
	 * Holds the latest created instance; onDestroy clears it only if it still points at the
	 * activity being destroyed.
	 */
	public static Context commonContext;
	
	protected ArrayList<StoreBook> storeBooks;
	protected int displayHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		commonContext = this;
		// The intent must carry extras with a serializable commonHandler, since bundle and
		// commonHandler are dereferenced without checks.
		bundle = getIntent().getExtras();
		canPublish = bundle.getInt("canPublish");
		mBookId = bundle
				.getString("current_open_book_book_id");
		
		int value = bundle.getInt("selection");
		selection = LoginLibUtils.UserSelection.getValue(value);	
		commonHandler = (CommonHandler) bundle
				.getSerializable("commonHandler");
		openBook = commonHandler.getOwnedBook(mBookId);
		storeBook = bundle.getParcelable("storeBook");

		// Scale factors relative to an 800 x 1280 baseline: a 1080 x 1920 screen gives scaleX 1.35
		// and scaleY 1.5.
		scaleX = (float) getResources().getDisplayMetrics().widthPixels / (float) 800;
		scaleY = (float) getResources().getDisplayMetrics().heightPixels / (float) 1280;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initReaderSpecifications();

		LoginLibUtils.trackEvent(CommonLayoutActivity.this, "Book Page",
				"Open", "", 1);
		LoginLibUtils.publishMixPanel("PDF activity opened", this);

		LoginLibUtils.setPDFOpenCount(CommonLayoutActivity.this, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The comparison keeps a newer instance's reference when an older one is destroyed after
		// it.
		if (commonContext == this) {
			commonContext = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// When no home activity is set, returns to the previous activity if one is set, using
		// CLEAR_TOP and SINGLE_TOP so an existing instance is brought forward instead of a new one
		// being stacked; otherwise the home marker is reset. In both cases super then finishes
		// this activity.
		if (LoginLibConstants.HOME_ACTIVITY == null) {
			if (LoginLibConstants.PREVIOUS_ACTIVITY != null) {
				Intent intent = new Intent(this,
						LoginLibConstants.PREVIOUS_ACTIVITY);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
			}
		}
		else
		{
			
			LoginLibConstants.HOME_ACTIVITY = null;
			
		}
		super.onBackPressed();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	protected void initReaderSpecifications() {
		metrics = this.getResources().getDisplayMetrics();
		displayHeight = metrics.heightPixels;
		
		if (mBookId != null) {
		}
		
		// Reads the same extra as mBookId, but from the intent directly rather than the saved
		// bundle.
		currentOpenBookId = getIntent().getStringExtra(
				"current_open_book_book_id");
	}

	protected void onResume() {

		CommonUtils.applicationRunningFlag =true;
		
		getSupportActionBar();

		super.onResume();
	}

	protected void liftActionBarTimerCheck() {
		if (timer != null) {
			// A cancelled java.util.Timer accepts no more tasks, so any later use needs a new
			// Timer.
			timer.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.pdf_activity_action_bar_menu, menu);

		actionBarMenu = menu;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

			// bookName is only updated when a name exists; otherwise the title is blanked and
			// bookName keeps its previous value.
			if (openBook != null && openBook.getBookName() != null) {
				actionBar.setTitle(openBook.getBookName());
				bookName = openBook.getBookName();

			} else {
				actionBar.setTitle("");
			}
		}

		return true;
	}

	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu selection cancels the timer before the item is handled.
		liftActionBarTimerCheck();
		boolean isActionBarItem = false;

		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:

			// The up arrow follows the same path as the back key.
			onBackPressed();

			isActionBarItem = true;

			break;

		default:
			isActionBarItem = super.onOptionsItemSelected(item);
		}

		return isActionBarItem;
	}
	
}
