// Stand-in for the outside library com.zcw.togglebutton.ToggleButton: a small working switch view.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch: a rounded track (green on, grey off) with a white knob. A tap flips it and tells the
 * OnToggleChanged listener; setToggleOn and setToggleOff only change what it shows.
 */
public class ToggleButton extends View {

	/**
	 * Fixed colours here; the library's ToggleButton reads its on, off and knob colours from XML
	 * attributes, which this stub ignores.
	 */
	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;
	private static final int COLOR_KNOB = 0xFFFFFFFF;
	private static final int WIDTH_DP = 52;
	private static final int HEIGHT_DP = 30;

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}

	private boolean toggleOn = false;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	/** Shows "on" without telling the listener. */
	public void setToggleOn() {
		showState(true);
	}

	/** Shows "off" without telling the listener. */
	public void setToggleOff() {
		showState(false);
	}

	private void showState(boolean on) {
		if (toggleOn != on) {
			toggleOn = on;
			invalidate();
		}
	}

	@Override
	public boolean performClick() {
		// Flips first, so the listener and any click listener see the new state.
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null)
			listener.onToggle(toggleOn);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int h = resolveSize((int) (HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0)
			return;
		float radius = height / 2;
		paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
		rect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		float knobRadius = radius - Math.max(2, height / 10);
		float cx = toggleOn ? left + width - radius : left + radius;
		paint.setColor(COLOR_KNOB);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}
}
