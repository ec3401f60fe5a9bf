package com.zalneria.entity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A radio-like label for the work modes. Unlike a RadioButton it does not check itself when
 * tapped: the owner decides with setIsChecked, so a failed command can leave the old mode shown.
 */
public class MyRadioButton extends TextView {

	private static final int COLOR_CHECKED = 0xFF4CAF50;
	private static final int COLOR_UNCHECKED = 0xFF9E9E9E;
	private static final int MARK_DP = 16;

	private boolean isChecked = false;

	public MyRadioButton(Context context) {
		this(context, null);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes taps reach the click listener even though the checked state does not change.
		setClickable(true);
		// The gap between the mark and the text, 6 dp.
		setCompoundDrawablePadding((int) (6 * getResources().getDisplayMetrics().density));
		// The mark is drawn at creation, so an unset button shows the grey ring.
		showChecked();
	}

	/** Shows the button checked (a filled green dot) or not (a grey ring). */
	public void setIsChecked(boolean checked) {
		isChecked = checked;
		showChecked();
	}

	private void showChecked() {
		float density = getResources().getDisplayMetrics().density;
		// 16 dp, for example 24 px at density 1.5.
		int size = (int) (MARK_DP * density);
		GradientDrawable mark = new GradientDrawable();
		mark.setShape(GradientDrawable.OVAL);
		mark.setSize(size, size);
		if (isChecked) {
			mark.setColor(COLOR_CHECKED);
			mark.setStroke((int) (2 * density), COLOR_CHECKED);
		} else {
			// Transparent fill, so only the grey stroke shows.
			mark.setColor(0x00000000);
			mark.setStroke((int) (2 * density), COLOR_UNCHECKED);
		}
		setCompoundDrawablesWithIntrinsicBounds(mark, null, null, null);
		// Lets state-list text colours follow the checked state.
		setSelected(isChecked);
	}
}
