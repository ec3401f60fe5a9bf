package com.zalneria.kaili.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.zalneria.fragment.FgRemoteSearch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A day's timeline (0 to 24 h) for remote playback: the searched range is marked on it, a cursor
 * shows the time being played, and the date and that time are written above it.
 */
public class SeekTimeBar extends View {

	/**
	 * Every day takes the full bar width as 24 hours.
	 */
	private static final long DAY_MS = 24L * 3600 * 1000;
	private static final int COLOR_BACK = 0xFF424242;
	private static final int COLOR_RANGE = 0xFF4CAF50;
	private static final int COLOR_CURSOR = 0xFFFF5722;
	private static final int COLOR_TEXT = 0xFFFFFFFF;
	private static final int HEIGHT_DP = 56;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	/** The searched range in epoch ms; 0 when not set. */
	private long rangeStart, rangeEnd;
	/** The player a touch seeks with, the range's end and the file type it plays. */
	private PlayerCore player;
	private TDateTime end;
	private int fileType;
	/** Midnight (epoch ms) of the day shown; -1 until a date or a time is given. */
	private long dayStart = -1;
	private String dateText = "";
	/** The time being played in epoch ms; -1 when none. */
	private long time = -1;

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	/**
	 * Keeps the player and the searched range (start to end) and shows the range on the start's
	 * day; the played time comes by setTime.
	 */
	public void setPlayCoreAndParameters(PlayerCore player, TDateTime start, TDateTime end,
			int fileType) {
		this.player = player;
		this.end = end;
		this.fileType = fileType;
		rangeStart = toMillis(start);
		rangeEnd = toMillis(end);
		showDay(rangeStart);
		invalidate();
	}

	/** The day to show, as "year-month-day" (e.g. "2024-3-5"). */
	public void setDate(String date) {
		String[] parts = date.split("-");
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so the day starts at local midnight. The text needs three
		// numbers; otherwise parsing throws.
		c.clear();
		c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		showDay(c.getTimeInMillis());
		invalidate();
	}

	/** The time being played, in epoch ms; the bar turns to its day when it lies on another. */
	public void setTime(long millis) {
		time = millis;
		// The shown day changes only when the time falls outside it.
		if (dayStart < 0 || millis < dayStart || millis >= dayStart + DAY_MS)
			showDay(millis);
		invalidate();
	}

	private void showDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dayStart = c.getTimeInMillis();
		// Calendar months start at 0. Fields are not zero-padded, e.g. "2024-3-5".
		dateText = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Seeks where the finger lifts: that time of the day shown, kept inside the searched range, is
	 * played to the range's end, and FgRemoteSearch.timeMills, the base of the time shown, is set
	 * to it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until there is a player and a day, touches get the default handling.
		if (player == null || dayStart < 0) {
			return super.onTouchEvent(event);
		}
		// Only the lift seeks. Every other event is still consumed so this view keeps getting the
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float margin = 12 * density;
			float x = Math.max(margin, Math.min(getWidth() - margin, event.getX()));
			// Example: width 1000 px at density 2 gives a margin of 24 and a bar of 952. A lift at
			// x 500 maps to 12:00 of the shown day.
			long t = dayStart + (long) ((x - margin) / (getWidth() - 2 * margin) * DAY_MS);
			// Clamped into the searched range, then cut to whole seconds, since TDateTime carries
			// no milliseconds.
			t = Math.max(rangeStart, Math.min(rangeEnd, t)) / 1000 * 1000;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			TDateTime from = new TDateTime();
			from.iYear = c.get(Calendar.YEAR);
			from.iMonth = c.get(Calendar.MONTH) + 1;
			from.iDay = c.get(Calendar.DAY_OF_MONTH);
			from.iHour = c.get(Calendar.HOUR_OF_DAY);
			from.iMinute = c.get(Calendar.MINUTE);
			from.iSecond = c.get(Calendar.SECOND);
			player.PlayTimeFile(from, end, fileType);
			FgRemoteSearch.timeMills = t;
			setTime(t);
		}
		return true;
	}

	private static long toMillis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		// clear drops the current milliseconds. iMonth is 1-based, Calendar's month 0-based.
		c.clear();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for 56 dp, e.g. 112 px at density 2, unless the parent fixes or caps the height.
		int h = resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float margin = 12 * density;
		float barLeft = margin;
		float barRight = width - margin;
		float barWidth = barRight - barLeft;
		// Nothing is drawn when the view is narrower than the two margins.
		if (barWidth <= 0)
			return;
		float barTop = height * 0.45f;
		float barBottom = height * 0.7f;

		canvas.drawColor(COLOR_BACK);
		paint.setStyle(Paint.Style.FILL);

		// The searched range, clipped to the day shown.
		if (dayStart >= 0 && rangeEnd > rangeStart) {
			long from = Math.max(rangeStart, dayStart);
			long to = Math.min(rangeEnd, dayStart + DAY_MS);
			if (to > from) {
				paint.setColor(COLOR_RANGE);
				// Example: a range from 22:00 the day before to 02:00 is drawn over hours 0 to 2.
				canvas.drawRect(barLeft + barWidth * (from - dayStart) / DAY_MS, barTop, barLeft
						+ barWidth * (to - dayStart) / DAY_MS, barBottom, paint);
			}
		}

		// Hour ticks, with a label every 3 hours.
		paint.setColor(COLOR_TEXT);
		paint.setStrokeWidth(density);
		paint.setTextSize(10 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int h = 0; h <= 24; h++) {
			float x = barLeft + barWidth * h / 24;
			float tick = h % 3 == 0 ? 6 * density : 3 * density;
			canvas.drawLine(x, barBottom, x, barBottom + tick, paint);
			if (h % 3 == 0)
				canvas.drawText(String.valueOf(h), x, barBottom + tick + 11 * density, paint);
		}
		canvas.drawLine(barLeft, barBottom, barRight, barBottom, paint);

		// The date on the left, the time played on the right.
		paint.setTextSize(12 * density);
		float textY = barTop - 6 * density;
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(dateText, barLeft, textY, paint);
		if (time >= 0 && dayStart >= 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(new SimpleDateFormat("HH:mm:ss").format(new Date(time)), barRight,
					textY, paint);
			// A time off the shown day puts the cursor at the nearer end of the bar.
			float x = barLeft + barWidth * Math.max(0, Math.min(DAY_MS, time - dayStart)) / DAY_MS;
			paint.setColor(COLOR_CURSOR);
			paint.setStrokeWidth(2 * density);
			canvas.drawLine(x, barTop - 2 * density, x, barBottom + 2 * density, paint);
		}
	}
}
