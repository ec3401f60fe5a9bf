package com.zalneria.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalneria.R;

/** Help (the More page's help row): a title bar with back, and the help text. */
public class AcHelpAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help_about);
		// Back only closes the screen; nothing goes back to the caller.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
