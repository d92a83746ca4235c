/*
 * Clips everything the ImageView draws to the largest circle centred in the view, so a rectangular
 * picture shows as a disc; the clip is rebuilt from the current size on each draw.
 */
package com.zenrono.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to a circle (a profile picture). */
public class ImageViewRounded extends ImageView {

	public ImageViewRounded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path clip = new Path();
		// The radius is half the shorter side, e.g. a 200×100 view gets a circle of radius 50
		// centred at (100, 50).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
