/*
 * Loads a device's Wi‑Fi configuration in the background when the screen opens and lets the user
 * write a new SSID and password back to it. The static devWifiInfo holds the fetched
 * configuration; setWifi edits it in place and passes it, with the handler, to WifiSetThread. The
 * handler closes the progress dialog for every result message, then toasts or finishes. The SSID
 * can also be picked from AcScanWifi through onActivityResult.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.WifiAdmin;
import com.zalneria.kaili.utils.WifiSetThread;
import com.zalneria.ui.component.ShowProgress;

public class AcWifiSettingNew extends Activity implements View.OnClickListener {

	/**
	 * Fetch-result codes, set to 2 and 3 so they differ from codes 0 (save succeeded) and 1 (save
	 * failed), which the same handler also handles.
	 */
	public static final int GET_OK = 2;
	public static final int GET_FALL = 3;

	private Button btn_back, btn_save, btn_wifilist;
	private EditText et_name, et_ssid, et_pwd;

	/**
	 * Static, so every instance shares it; each fetch overwrites it, and a failed network check
	 * sets it to null.
	 */
	public static TDevWifiInfor devWifiInfo;
	private AppMain appMain;

	private PlayNode node;

	private ShowProgress progress;

	private WifiAdmin admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appMain = (AppMain) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifisettingnew);
		initView();
		init();

	}

	void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_ssid = (EditText) findViewById(R.id.et_SSID);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_wifilist = (Button) findViewById(R.id.btn_wifilist);
		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_wifilist.setOnClickListener(this);
		progress = new ShowProgress(this);
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(true);

	}

	/**
	 * Needs a serializable PlayNode under "currentId", whose device id is used for both fetching
	 * and saving. The progress dialog shown here is dismissed only by a handler message.
	 */
	void init() {
		node = (PlayNode) getIntent().getSerializableExtra("currentId");
		progress.show();

		new WifiThread().execute();
	}

	void setWifi() {
		// If no configuration was fetched, a save press does nothing.
		if (devWifiInfo != null) {

			if (devWifiInfo.bEnable == 0)
				devWifiInfo.bEnable = 1;
			String ssid = et_ssid.getText().toString();
			String pass = et_pwd.getText().toString();

			// Saving is refused when the SSID is empty; an empty password, for an open network, is
			// accepted.
			if (TextUtils.isEmpty(ssid)) {
				Show.toast(AcWifiSettingNew.this,
						R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			} else {
				devWifiInfo.sWifiPwd = pass;
				devWifiInfo.sWifiSSID = ssid;
				devWifiInfo.bFieldEnable_AuthType = 0;
				progress.show();
				new WifiSetThread(appMain.getPlayerclient(),
						node.getDeviceId(), devWifiInfo, handler).start();

			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_save:
			setWifi();
			break;
		case R.id.btn_wifilist:
			Intent it = new Intent(AcWifiSettingNew.this, AcScanWifi.class);
			startActivityForResult(it, 100);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK reply to request code 100 fills the SSID field, and a null "name"
		// leaves the field unchanged.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

			String SSID = data.getStringExtra("name");
			if (SSID != null)
				et_ssid.setText(SSID);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class WifiThread extends AsyncTask<Void, Integer, Void> {

		String ssid = "";

		@Override
		protected Void doInBackground(Void... params) {
			if (!admin.checkNetWorkState()) {
				// A failed network check reports failure once, closes the progress dialog and
				// finishes the screen; no config is fetched, and none from an earlier device is shown.
				devWifiInfo = null;
				publishProgress();
				return null;
			}

			// 获取已连接设备Wifi信息
			admin.getConnectInfo();
			admin.getScanResult();

			PlayerClient playerclient = appMain.getPlayerclient();
			Log.e("WifiThread", "开始获取设备wifi信息");
			System.out.println(node.getDeviceId());
			devWifiInfo = playerclient.CameraGetWIFIConfig(node.getDeviceId());
			Log.e("WifiThread", "获取wifi信息结束");
			publishProgress();
			return null;
		}

		@Override
		protected void onPreExecute() {

			// The WifiAdmin is created here on the UI thread, before doInBackground uses it.
			admin = new WifiAdmin(AcWifiSettingNew.this);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Runs on the UI thread, so the fetched SSID can be written into et_name before the
			// handler message closes the dialog.
			if (devWifiInfo != null) {

				et_name.setText(devWifiInfo.sWifiSSID);
				handler.sendEmptyMessage(GET_OK);
			} else {
				handler.sendEmptyMessage(GET_FALL);
			}
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Every message first dismisses the progress dialog. Codes 0 and GET_FALL also finish the
	 * screen, and returning false lets the Handler's own handleMessage run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			progress.dismiss();
			switch (msg.what) {
			case 0:
				Show.toast(AcWifiSettingNew.this, R.string.set_ok);
				finish();
				break;
			case 1:
				Show.toast(AcWifiSettingNew.this, R.string.set_fail);
				break;
			case GET_OK:
				Show.toast(AcWifiSettingNew.this, R.string.getwifisuccess);
				break;
			case GET_FALL:
				Show.toast(AcWifiSettingNew.this, R.string.getwififail);
				finish();
				break;
			}
			return false;
		}
	});
}
