/*
 * Lists the Wi-Fi network names the phone can see and sends the chosen one, with a typed password,
 * to the camera device. onCreate finds the device's node from the "deviceId" extra and scans at
 * once, and the refresh button scans again. A tap opens a password dialog whose OK calls send,
 * which fills a TDevWifiInfor and starts a WifiSetThread. The thread answers through handler,
 * which closes the progress dialog and, on success, finishes with RESULT_OK.
 */
package com.zalneria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.Player.Source.TDevWifiInfor;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.WifiAdmin;
import com.zalneria.kaili.utils.WifiSetThread;
import com.zalneria.ui.component.ShowProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks the phone sees; the chosen one and its password go to the device (node id in
 * "deviceId"), then RESULT_OK so AcWifiSettings reads the device's config again.
 */
public class AcWifiList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private AppMain appMain;
	private PlayNode node;
	private WifiAdmin wifiAdmin;
	private ArrayAdapter<String> adapter;
	/**
	 * Backs the adapter directly, so scan refills this list in place and then notifies the
	 * adapter; row positions index into it.
	 */
	private List<String> ssids = new ArrayList<String>();
	private ShowProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		appMain = (AppMain) getApplicationContext();
		// Without the extra the id defaults to 0.
		node = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getIntExtra("deviceId", 0));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(this, R.layout.item_wifi, ssids);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		progress = new ShowProgress(this);
		wifiAdmin = new WifiAdmin(this);
		scan();
	}

	/** Scans again and lists each network name once. */
	void scan() {
		wifiAdmin.scan();
		ssids.clear();
		// Several access points of one network share an SSID, so two "Home" results give one row;
		// hidden networks report an empty SSID and are skipped.
		for (ScanResult r : wifiAdmin.listResult) {
			if (!TextUtils.isEmpty(r.SSID) && !ssids.contains(r.SSID)) {
				ssids.add(r.SSID);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_refresh:
			scan();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The password is read only when OK is pressed; Cancel just closes the dialog.
		final String ssid = ssids.get(position);
		final EditText etPass = new EditText(this);
		etPass.setHint(R.string.wifi_enter_pass);
		etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(ssid).setView(etPass)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(ssid, etPass.getText().toString());
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	/** Sends the network to the device with the config AcWifiSettings read, or a new one. */
	void send(String ssid, String pass) {
		// This is the object AcWifiSettings holds, so the fields set below change it there too.
		// Only a new config gets DHCP switched on; a read one keeps its own address settings.
		TDevWifiInfor config = AcWifiSettings.devWifiInfo;
		if (config == null) {
			config = new TDevWifiInfor();
			config.bDhcpEnable = 1;
		}
		config.bEnable = 1;
		config.sWifiSSID = ssid;
		config.sWifiPwd = pass;
		config.bFieldEnable_AuthType = 0;
		progress.show();
		new WifiSetThread(appMain.getPlayerclient(), node.getDeviceId(), config, handler).start();
	}

	/**
	 * Made on the main thread, so handleMessage runs there and may touch views. A what of 0 counts
	 * as success; any other value shows the failure toast and leaves the list open for another
	 * try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			if (msg.what == 0) {
				Show.toast(AcWifiList.this, R.string.set_ok);
				setResult(RESULT_OK);
				finish();
			} else {
				Show.toast(AcWifiList.this, R.string.set_fail);
			}
		}
	};
}
