// Stand-in for DrawerLayout (android.support.v4.widget, newer than the support-v4 r7 on the class path): a layout whose child with layout_gravity start/end/left/right is a drawer that is hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	private Drawable shadow;
	private final Rect hitRect = new Rect();

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// drawers start closed
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child)) {
				child.setVisibility(View.GONE);
			}
		}
	}

	/** The shadow drawn along the open drawer's inner edge. */
	public void setDrawerShadow(int resId, int gravity) {
		// The gravity argument is ignored, and the one shadow is drawn beside any open drawer on
		// either side; the support library keeps separate shadows for the left and right edges.
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void openDrawer(View drawerView) {
		checkDrawerView(drawerView);
		// The drawer shows at once, with no slide animation and no scrim, unlike the support
		// library, whose openDrawer(View) animates the drawer in.
		drawerView.setVisibility(View.VISIBLE);
		drawerView.bringToFront();
		invalidate();
	}

	public void closeDrawer(View drawerView) {
		checkDrawerView(drawerView);
		drawerView.setVisibility(View.GONE);
		invalidate();
	}

	public boolean isDrawerOpen(View drawerView) {
		checkDrawerView(drawerView);
		return drawerView.getVisibility() == View.VISIBLE;
	}

	/** A touch outside an open drawer closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isDrawerView(child) && child.getVisibility() == View.VISIBLE) {
					child.getHitRect(hitRect);
					if (!hitRect.contains((int) ev.getX(), (int) ev.getY())) {
						closeDrawer(child);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow == null) {
			return;
		}
		int shadowWidth = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth()
				: (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child) && child.getVisibility() == View.VISIBLE) {
				if (absoluteGravity(child) == Gravity.LEFT) {
					shadow.setBounds(child.getRight(), child.getTop(),
							child.getRight() + shadowWidth, child.getBottom());
				} else {
					shadow.setBounds(child.getLeft() - shadowWidth, child.getTop(),
							child.getLeft(), child.getBottom());
				}
				shadow.draw(canvas);
			}
		}
	}

	private int absoluteGravity(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
			return 0;
		}
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
				& Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	private boolean isDrawerView(View child) {
		int horizontal = absoluteGravity(child);
		return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT;
	}

	private void checkDrawerView(View view) {
		if (view.getParent() != this || !isDrawerView(view)) {
			throw new IllegalArgumentException("View " + view + " is not a drawer of this layout");
		}
	}
}
