/*
 * Draws a circular progress indicator. The constructor reads colours, widths, text size, max and
 * style from the layout attributes. setMax and setProgress change the state under the object's
 * lock and ask for a redraw. onDraw then paints the background circle, the progress arc or wedge,
 * and, in ring style only, the percentage text.
 */
package com.zalneria.entity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalneria.R;

/**
 * A ring filled clockwise from the top in proportion to progress/max, with the percentage in the
 * middle. Its look comes from the RoundProgressBar attributes (attrs.xml).
 */
public class RoundProgressBar extends View {

	/** Values of the style attribute: a ring (STROKE) or a filled pie (FILL). */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One Paint serves every draw step and is set up again (style, width, colour) before each one,
	 * so the order of the setter calls in onDraw matters.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;

	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		// Attributes missing from the layout use the defaults given here, e.g. a ring 5 dp wide,
		// 14 sp text and a max of 100.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor,
				0xFF4CAF50);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF4CAF50);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
						.getDisplayMetrics()));
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	/** The value of a full ring; values below 1 are ignored. */
	public synchronized void setMax(int max) {
		if (max > 0) {
			this.max = max;
			if (progress > max)
				progress = max;
			// postInvalidate rather than invalidate, so the redraw request also works off the UI
			// thread.
			postInvalidate();
		}
	}

	/** Clamped to 0..max; may be called from any thread. */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on the circle's edge, so half its width is taken off to keep it
		// inside the view; e.g. a 100 x 80 px view with a 10 px ring gives 40 - 5 = 35.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		if (radius <= 0)
			return;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		int current;
		int full;
		// Progress and max are read together under the lock, so a concurrent setter can't mix
		// values from two different calls.
		synchronized (this) {
			current = progress;
			full = max;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		// e.g. progress 25 of max 100 gives a 90 degree sweep, starting at -90 (twelve o'clock)
		// and going clockwise.
		float sweep = 360f * current / full;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			if (current != 0)
				canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable && style == STROKE) {
			int percent = (int) (100f * current / full);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Moving the baseline by half of ascent plus descent centres the text vertically on
			// cy.
			canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
