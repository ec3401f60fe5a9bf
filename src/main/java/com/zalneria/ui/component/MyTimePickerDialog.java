/*
 * A bottom dialog of five NumberPickers for year, month, day, hour and minute, handing the chosen
 * values to an OnDateTimeSetListener. The picked array holds what the pickers show on opening: the
 * current time at construction, then each confirmed choice. showPicked copies it into the pickers
 * in the constructor and again in onStart, so values scrolled and then cancelled are dropped.
 * updateDays keeps the day picker's range to the month's length and runs whenever the year or
 * month changes.
 */
package com.zalneria.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalneria.R;

import java.util.Calendar;

/**
 * A sheet along the bottom of the screen for picking a date (years minYear to maxYear) and a time
 * to the minute. It opens on the current time, and after a pick on the value picked.
 */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener {

	public interface OnDateTimeSetListener {
		/** monthOfYear is 1 to 12. */
		public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	private final OnDateTimeSetListener listener;
	private final NumberPicker npYear, npMonth, npDay, npHour, npMinute;
	/** What the pickers show when opened: year, month, day, hour, minute. */
	private int[] picked;

	public MyTimePickerDialog(Context context, int theme, int minYear, int maxYear, String title,
			OnDateTimeSetListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.time_layout);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		((TextView) findViewById(R.id.title)).setText(title);
		npYear = (NumberPicker) findViewById(R.id.year);
		npMonth = (NumberPicker) findViewById(R.id.month);
		npDay = (NumberPicker) findViewById(R.id.day);
		npHour = (NumberPicker) findViewById(R.id.hour);
		npMinute = (NumberPicker) findViewById(R.id.mins);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		// Used for month, day, hour and minute, e.g. 7 shows as "07"; the year is shown as it is.
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		npYear.setMinValue(minYear);
		npYear.setMaxValue(maxYear);
		npMonth.setMinValue(1);
		npMonth.setMaxValue(12);
		npMonth.setFormatter(twoDigits);
		npDay.setMaxValue(31);
		npDay.setMinValue(1);
		npDay.setFormatter(twoDigits);
		npHour.setMinValue(0);
		npHour.setMaxValue(23);
		npHour.setFormatter(twoDigits);
		npMinute.setMinValue(0);
		npMinute.setMaxValue(59);
		npMinute.setFormatter(twoDigits);

		Calendar now = Calendar.getInstance();
		// The year is clamped into minYear to maxYear, so a clock past maxYear opens on maxYear;
		// Calendar's 0-based month is shifted to 1 to 12.
		picked = new int[] { Math.max(minYear, Math.min(maxYear, now.get(Calendar.YEAR))),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) };
		showPicked();

		// The number of days follows the year and the month, e.g. 29 for February 2024.
		NumberPicker.OnValueChangeListener dateChanged = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		npYear.setOnValueChangedListener(dateChanged);
		npMonth.setOnValueChangedListener(dateChanged);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear drops the time fields and the day is set to 1, so getActualMaximum gives the
		// month's length, e.g. 30 for month 4; Calendar months start at 0, hence the minus one.
		c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A day past the new month's end is pulled back, e.g. 31 becomes 30 on moving to April;
		// the maximum is set before the value so the value fits.
		int day = Math.min(npDay.getValue(), days);
		npDay.setMaxValue(days);
		npDay.setValue(Math.max(1, day));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK) {
			// Stored before the listener runs, so the next opening shows this choice.
			picked = new int[] { npYear.getValue(), npMonth.getValue(), npDay.getValue(),
					npHour.getValue(), npMinute.getValue() };
			listener.onDateTimeSet(picked[0], picked[1], picked[2], picked[3], picked[4]);
		}
		dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A cancelled pick leaves nothing behind.
		showPicked();
	}

	private void showPicked() {
		npYear.setValue(picked[0]);
		npMonth.setValue(picked[1]);
		// Between month and day, so the day's range is already the picked month's when the day is
		// set, e.g. 31 fits only once a 31-day month is in place.
		updateDays();
		npDay.setValue(picked[2]);
		npHour.setValue(picked[3]);
		npMinute.setValue(picked[4]);
	}
}
