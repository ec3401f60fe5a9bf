/*
 * Screen that shows the app version after the version label's existing text and starts an update
 * check on request. The check is skipped when StreamData.ServerAddress is null; otherwise
 * UpdataNewVision is started with the server address, port, current version and player client.
 */
package com.zalneria.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zalneria.R;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.UpdataNewVision;

/**
 *	检查更新
 */
public class AcCheckUpdate extends Activity implements OnClickListener {
	TextView version;
	AppMain appMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_update);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		version = (TextView) findViewById(R.id.version);
		// append keeps the layout's label text in front of the version string.
		version.append(StreamData.Version);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.check_version:
			if(StreamData.ServerAddress !=null){
				new UpdataNewVision(this, StreamData.ServerAddress, StreamData.Port, StreamData.Version, appMain.getPlayerclient(), true).start();
			}
			break;
		default:
			break;
		}
	}
}
