/*
 * Shows a full-screen, swipeable gallery of images handed in through the launching Intent.
 * onCreate reads the image list, book id and name from the extras and gives the list and id to a
 * GalleryPageAdapter on a JazzyViewPager with an accordion transition. The name is kept until the
 * options menu is built, where it becomes the action bar title. Resume and pause set and clear the
 * shared running flag in CommonUtils, and start and stop bracket the analytics tracker.
 */
package com.zenrono.reader.pdf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.adapters.GalleryPageAdapter;
import com.bribelia.android.exceltutorial.R;

import java.util.ArrayList;

public class ImageGalleryActivity extends SherlockFragmentActivity {

    private JazzyViewPager imageDisplayViewPager;
    /**
     * Pages of the gallery, read from the "imageDatas" extra as a serialized ArrayList with an
     * unchecked cast.
     */
    private ArrayList<ImageData> imageDatas;
    private String mBookId;
    /**
     * Action bar title; replaced by a default in onCreateOptionsMenu when missing or empty.
     */
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imagegallery);
        Intent intent = getIntent();
        // The Intent must carry extras, since getExtras() is used without a null check.
        Bundle bundle = intent.getExtras();
        imageDatas = (ArrayList<ImageData>) bundle.getSerializable("imageDatas");
        mBookId = bundle.getString("bookId");
        name = bundle.getString("name");

        imageDisplayViewPager = (JazzyViewPager) findViewById(R.id.imageDisplayViewPager);
        imageDisplayViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
        // The adapter gets the pager itself as well as the fragment manager, so it can build one
        // page per ImageData for this book.
        imageDisplayViewPager.setAdapter(new GalleryPageAdapter(imageDisplayViewPager, getSupportFragmentManager(), imageDatas, mBookId, this));
        // Set page margin
        imageDisplayViewPager.setPageMargin(20);

        // Records one analytics event per creation of the gallery.
        LoginLibUtils.trackEvent(this, "ImageGallery Activity", "Launched", "", 1L);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar gets a fixed solid colour and an up arrow, which
            // onOptionsItemSelected treats as Back.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // A null or empty name, for example "", falls back to the title "Image Gallery".
            if (name == null || name.length() <= 0)
                name = "Image Gallery";
            LoginLibUtils.setActionBarTitle(name, getSupportActionBar(), this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the gallery like Back; the item is still passed on to super
            // afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared whenever the gallery leaves the foreground and set again in onResume.
        CommonUtils.applicationRunningFlag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.applicationRunningFlag = true;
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
