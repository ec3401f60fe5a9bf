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

/**
 * A sheet along the bottom of the screen for picking the PTZ speed. The user sees 1 to max; the
 * listener gets the value less one, 0 to max - 1.
 */
public class PtzPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnPTZSetListener {
		/** speed is 0 to max - 1 (shown to the user as 1 to max). */
		public void onPtzSet(int speed);
	}

	private final OnPTZSetListener listener;
	private final NumberPicker npPtz;

	/**
	 * @param current the speed as shown, 1 to max
	 * @param max the highest speed shown
	 */
	public PtzPickerDialog(Context context, int theme, String title, int current,
			OnPTZSetListener listener, int max) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.ptz_choose_layout);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		((TextView) findViewById(R.id.title)).setText(title);
		npPtz = (NumberPicker) findViewById(R.id.ptz);
		npPtz.setMinValue(1);
		npPtz.setMaxValue(max);
		// Scrolling past max stops there instead of jumping back to 1.
		npPtz.setWrapSelectorWheel(false);
		// current is on the shown scale. To reopen on a speed the listener gave, pass that speed
		// plus one.
		setPtz(current);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	/** The speed to show, 1 to max. */
	public void setPtz(int current) {
		npPtz.setValue(current);
	}

	@Override
	public void onClick(View v) {
		// Shown 1 gives 0 and shown max gives max - 1. Cancel closes without calling the listener.
		if (v.getId() == R.id.btnOK)
			listener.onPtzSet(npPtz.getValue() - 1);
		dismiss();
	}
}
