package com.zalneria.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalneria.R;

/** The test page of the More menu: a title bar with back, and its text. */
public class AcTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_test);
		// Back only closes the screen; nothing goes back to the caller.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
