package com.zalneria.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalneria.R;

/**
 * A small busy dialog: a spinner and a message ("loading" until setMessage changes it).
 */
public class ShowProgress extends Dialog {

	private TextView tvMessage;

	public ShowProgress(Context context) {
		super(context, R.style.show_progress);
		setContentView(R.layout.layout_show_progress);
		tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	/**
	 * resId must be a string resource. setText(int) looks it up, and a number that is no resource
	 * id throws.
	 */
	public void setMessage(int resId) {
		tvMessage.setText(resId);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
