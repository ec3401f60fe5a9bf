/*
 * Shows a bitmap built from the Wi‑Fi name and password in the starting intent. One button closes
 * only this screen, and the other also closes the activity held in AcWifiTool.context.
 */
package com.zalneria.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalneria.R;
import com.zalneria.kaili.utils.Utils;

/**
 * 扫描二维码信息页面
 * 
 */
public class AcWifiScanQr extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scan_qr);

		ImageView logo = (ImageView) findViewById(R.id.logo);

		String ssid = getIntent().getStringExtra("ssid");
		String pass = getIntent().getStringExtra("pass");
		// With ssid "home" and pass "1234" the text is "home@1234"; a missing extra is null, which
		// Java concatenation turns into the text "null".
		Bitmap map = Utils.createImage(ssid + "@" + pass);
		if (map != null) {
			logo.setImageBitmap(map);
		}

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		findViewById(R.id.wifi_tool_finish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AcWifiScanQr.this.finish();
						((Activity) AcWifiTool.context).finish();
					}
				});

	}

}
