/*
 * Checks the radio button for the passed stream and, on a tap, returns the picked value and
 * closes.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.zalneria.R;

/**
 * Stream picker: the caller passes its current "stream" and gets the chosen one back, 0 = main
 * stream, 1 = sub stream.
 */
public class AcStreamSelect extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stream_select);
		// A missing extra counts as 1, and any value other than 0 checks the sub button.
		int stream = getIntent().getIntExtra("stream", 1);
		RadioButton main = (RadioButton) findViewById(R.id.ck_main);
		RadioButton sub = (RadioButton) findViewById(R.id.ck_sub);
		main.setChecked(stream == 0);
		sub.setChecked(stream != 0);
		main.setOnClickListener(this);
		sub.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ck_main:
			setResult(RESULT_OK, new Intent().putExtra("stream", 0));
			break;
		case R.id.ck_sub:
			setResult(RESULT_OK, new Intent().putExtra("stream", 1));
			break;
		}
		// Every click finishes, back included; back sets no result, so the caller gets
		// RESULT_CANCELED.
		finish();
	}
}
