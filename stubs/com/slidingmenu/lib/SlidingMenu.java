// Stand-in for the outside library com.slidingmenu.lib.SlidingMenu: a small working sliding menu.
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a menu view behind and a content view above it. Opening slides the content to the right,
 * leaving a strip of it visible (BEHIND_OFFSET_DP wide); tapping that strip closes the menu. A
 * horizontal swipe on the content opens or closes the menu while sliding is enabled, except when
 * the swipe starts inside the screen band given to setUnEnableFiled, where touches stay with the
 * content.
 */
public class SlidingMenu extends ViewGroup {

	/** Width of the content strip left visible while the menu is open. */
	private static final int BEHIND_OFFSET_DP = 60;
	private static final int SHADOW_DP = 8;
	private static final int MAX_DURATION = 250;
	private static final int FLING_DP_PER_S = 400;

	/**
	 * Offset, shadow and side are fixed here; the library's SlidingMenu sets them with
	 * setBehindOffset, setShadowWidth, setShadowDrawable and setMode, and can also put the menu on
	 * the right.
	 */
	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private final GradientDrawable shadow;
	private final int behindOffset;
	private final int shadowWidth;
	private final int touchSlop;
	private final int flingVelocity;

	/** Where the content's left edge is now: 0 closed, getMenuWidth() open. */
	private int offset = 0;
	private boolean menuShowing = false;
	private boolean slidingEnabled = true;
	private int[] unEnableFiled = null;

	private ValueAnimator animator;
	private VelocityTracker velocityTracker;
	/** The current gesture may become a drag of the content. */
	private boolean tracking;
	private boolean dragging;
	/** The current gesture began on the visible strip of the content while the menu was open. */
	private boolean downOnContentStrip;
	private float downX, downY, lastX;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		behindOffset = (int) (BEHIND_OFFSET_DP * density);
		shadowWidth = (int) (SHADOW_DP * density);
		flingVelocity = (int) (FLING_DP_PER_S * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
				0x66000000, 0x00000000 });
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		contentFrame = new FrameLayout(context);
		addView(menuFrame);
		addView(contentFrame);
	}

	/** The view shown behind the content, on the left. */
	public void setMenu(View v) {
		menuFrame.removeAllViews();
		menuFrame.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** The view shown above the menu. */
	public void setContent(View v) {
		contentFrame.removeAllViews();
		contentFrame.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		slideTo(getMenuWidth(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	/**
	 * Private in this stub; the library's SlidingMenu makes showContent(boolean) public.
	 */
	private void showContent(boolean animate) {
		menuShowing = false;
		slideTo(0, animate);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** When false, swipes do nothing; showMenu and showContent still work. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
		if (!enabled && dragging) {
			dragging = false;
			settle(0);
		}
	}

	/** True once a non-empty no-slide band has been set. */
	public boolean isSetEnbleFiled() {
		return unEnableFiled != null;
	}

	/**
	 * Sets the no-slide band: {top, bottom} in screen y. A swipe starting inside it goes to the
	 * content. An empty band (bottom not below top, e.g. from a view not laid out yet) is ignored.
	 */
	public void setUnEnableFiled(int[] band) {
		if (band != null && band.length >= 2 && band[1] > band[0])
			unEnableFiled = new int[] { band[0], band[1] };
	}

	private boolean inUnEnableFiled(float screenY) {
		return unEnableFiled != null && screenY >= unEnableFiled[0] && screenY <= unEnableFiled[1];
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
				MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), height);
		contentFrame.layout(0, 0, width, height);
		// After a size change (e.g. rotation) the content goes back to its resting place.
		if (!dragging && (animator == null || !animator.isRunning()))
			setOffset(menuShowing ? getMenuWidth() : 0);
	}

	private void setOffset(int x) {
		offset = x;
		contentFrame.setTranslationX(x);
		menuFrame.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void slideTo(int target, boolean animate) {
		if (animator != null)
			animator.cancel();
		animator = null;
		if (!animate || getWidth() == 0 || target == offset) {
			setOffset(target);
			return;
		}
		int menuWidth = Math.max(1, getMenuWidth());
		int duration = Math.max(80, MAX_DURATION * Math.abs(target - offset) / menuWidth);
		animator = ValueAnimator.ofInt(offset, target);
		animator.setDuration(Math.min(duration, MAX_DURATION));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOffset((Integer) a.getAnimatedValue());
			}
		});
		animator.start();
	}

	/** Ends a drag: opens or closes from where the content is and how fast it moved. */
	private void settle(float velocityX) {
		boolean open;
		if (velocityX > flingVelocity)
			open = true;
		else if (velocityX < -flingVelocity)
			open = false;
		else
			open = offset > getMenuWidth() / 2;
		if (open)
			showMenu(true);
		else
			showContent(true);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (offset > 0) {
			shadow.setBounds(offset - shadowWidth, 0, offset, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			// While open, the visible strip of the content only closes the menu.
			return downOnContentStrip;
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch.
			startGesture(ev);
			velocityTracker.clear();
			velocityTracker.addMovement(ev);
			return tracking || downOnContentStrip;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				checkStartDrag(ev);
			if (dragging) {
				float x = ev.getX();
				int next = (int) (offset + x - lastX);
				lastX = x;
				setOffset(Math.max(0, Math.min(getMenuWidth(), next)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				dragging = false;
				settle(velocityTracker.getXVelocity());
			} else if (downOnContentStrip && menuShowing) {
				showContent(true);
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				settle(0);
			}
			endGesture();
			return true;
		}
		return true;
	}

	private void startGesture(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		dragging = false;
		downOnContentStrip = menuShowing && downX >= offset;
		tracking = menuShowing || (slidingEnabled && !inUnEnableFiled(ev.getRawY()));
		if (animator != null && animator.isRunning())
			tracking = false;
	}

	private void endGesture() {
		tracking = false;
		downOnContentStrip = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Starts dragging the content once the finger has moved far enough sideways. */
	private boolean checkStartDrag(MotionEvent ev) {
		if (dragging)
			return true;
		if (!tracking || !slidingEnabled)
			return false;
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			// A vertical gesture: leave it to the content or the menu.
			tracking = false;
			return false;
		}
		// Twice the slop, so a scrolling child that claims the gesture at the slop wins.
		if (Math.abs(dx) <= 2 * touchSlop || Math.abs(dx) < 2 * Math.abs(dy))
			return false;
		boolean opening = !menuShowing && dx > 0
				&& !canScrollLeft(contentFrame, (int) downX, (int) downY);
		boolean closing = menuShowing && dx < 0;
		if (opening || closing) {
			dragging = true;
			lastX = ev.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		tracking = false;
		return false;
	}

	/** Whether a view under (x, y) (in v's coordinates) can still scroll its content left. */
	private static boolean canScrollLeft(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v.canScrollHorizontally(-1) || (v instanceof ViewGroup && v.getScrollX() > 0))
			return true;
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int sx = x + v.getScrollX();
			int sy = y + v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop()
						&& sy < child.getBottom()
						&& canScrollLeft(child, sx - child.getLeft(), sy - child.getTop()))
					return true;
			}
		}
		return false;
	}
}
