package com.zenrono.flashlib.fragment;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Card flip: the side shown narrows to its middle line, then the other side opens out of it.
 */
public class AnimationFactory {

	public enum FlipDirection {
		RIGHT_LEFT
	}

	private static final long HALF_FLIP_MS = 250;

	/** Shows the other side of a two-sided ViewAnimator with a flip. */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP_MS);
		out.setInterpolator(new AccelerateInterpolator());

		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP_MS);
		in.setStartOffset(HALF_FLIP_MS);
		in.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}
}
