package com.zenrono.flashlib.adapter;

import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zenrono.flashlib.data.Question;

/**
 * The views of one page of the flash-card pager and the card it shows (null on the closing page).
 */
public class FlipCardViewData {

	Question question;
	RelativeLayout relativeLayout;
	ViewFlipper viewFlipper;
	ViewAnimator viewAnimator;
	/** The ACTION_DOWN of the touch in progress, null between touches. */
	MotionEvent event;
}
