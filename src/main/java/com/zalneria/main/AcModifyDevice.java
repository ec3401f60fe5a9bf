package com.zalneria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.zalneria.R;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.Show;
import com.zalneria.kaili.utils.CancelAlarmThread;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.SetAlarmThread;
import com.zalneria.ui.component.ShowProgress;

/**
 * Edit screen of one node (extra "position" = node id): name and parameters, Wi-Fi, camera
 * parameters, AP password, remote playback, arming, delete. A folder has only name and delete.
 */
public class AcModifyDevice extends Activity implements View.OnClickListener {

	/** The node's details, read by AcAddP2PDevice in modify mode, which edits it in place. */
	public static TDevNodeInfor info;

	// 2 and 3 are the codes of SetAlarmThread and CancelAlarmThread.
	private static final int ALARM_OK = 2;
	private static final int ALARM_FAIL = 3;
	private static final int GET_INFO = 4;
	private static final int DELETE_OK = 5;
	private static final int DELETE_FAIL = 6;
	private static final int RELOAD = 7;

	private AppMain appMain;
	private int nodeId;
	private PlayNode node;
	private TextView tvTitle, tvArming;
	private ShowProgress progress;
	/** The name row was tapped before the details were read: open the edit screen when they are. */
	private boolean editWhenRead = false;
	private boolean reading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modify_device);
		appMain = (AppMain) getApplicationContext();
		// Without the extra, 0 is used as the node id.
		nodeId = getIntent().getIntExtra("position", 0);
		tvTitle = (TextView) findViewById(R.id.title_name);
		tvArming = (TextView) findViewById(R.id.show_alarm);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.layout_m_name).setOnClickListener(this);
		findViewById(R.id.layout_m_wifi).setOnClickListener(this);
		findViewById(R.id.layout_m_camera).setOnClickListener(this);
		findViewById(R.id.layout_m_pass).setOnClickListener(this);
		findViewById(R.id.layout_m_remote).setOnClickListener(this);
		findViewById(R.id.layout_m_defence_settings).setOnClickListener(this);
		findViewById(R.id.device_delete).setOnClickListener(this);
		progress = new ShowProgress(this);
		// Static: cleared so the details of a node edited before are not used for this one.
		info = null;
		// Folders have no device details to read.
		if (showNode() && !node.IsDirectory()) {
			readInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screens opened from here may have reloaded the list (new node objects, new name).
		if (!isFinishing()) {
			showNode();
		}
	}

	/** Finds the node again in the list and shows it; closes the screen when it is gone. */
	private boolean showNode() {
		// Looked up by id each time, since reloading the list gives new node objects.
		node = CommonData.getPlayNode(appMain.getNodeList(), nodeId);
		if (node == null) {
			Show.toast(this, R.string.device_not_found);
			finish();
			return false;
		}
		tvTitle.setText(node.getName());
		int deviceRows = node.IsDirectory() ? View.GONE : View.VISIBLE;
		findViewById(R.id.layout_m_wifi).setVisibility(deviceRows);
		findViewById(R.id.layout_m_camera).setVisibility(deviceRows);
		findViewById(R.id.layout_m_pass).setVisibility(deviceRows);
		findViewById(R.id.layout_m_remote).setVisibility(deviceRows);
		findViewById(R.id.layout_m_defence_settings).setVisibility(deviceRows);
		tvArming.setText(node.isDefence() ? R.string.device_arming : R.string.device_disarming);
		return true;
	}

	@Override
	public void onClick(View v) {
		PlayerClient client = appMain.getPlayerclient();
		Intent it;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.layout_m_name:
			if (node.IsDirectory()) {
				it = new Intent(this, AcAddDir.class);
				it.putExtra("isModify", true);
				it.putExtra("currentId", node.node.dwNodeId);
				startActivity(it);
			} else if (info == null) {
				// The details are not read yet (or reading failed): read them, then open.
				editWhenRead = true;
				progress.setMessage(R.string.loadingText);
				progress.show();
				// If a read is already running, none is started; editWhenRead makes its result
				// open the edit screen.
				readInfo();
			} else {
				editDevice();
			}
			break;
		case R.id.layout_m_wifi:
			it = new Intent(this, AcWifiSettings.class);
			it.putExtra("currentId", node.node.dwNodeId);
			startActivity(it);
			break;
		case R.id.layout_m_camera:
			it = new Intent(this, AcCameraParameters.class);
			it.putExtra("currentId", node.getDeviceId());
			startActivity(it);
			break;
		case R.id.layout_m_pass:
			it = new Intent(this, AcModifyPassword.class);
			it.putExtra("currentId", node);
			startActivity(it);
			break;
		case R.id.layout_m_remote:
			it = new Intent(this, AcRemoteSearch.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("title", node.getName());
			startActivity(it);
			break;
		case R.id.layout_m_defence_settings:
			progress.setMessage(R.string.loadingText);
			progress.show();
			// Toggles: an armed device is disarmed, an unarmed one armed.
			if (node.isDefence()) {
				new CancelAlarmThread(this, client, node.getDeviceId(), handler).start();
			} else {
				new SetAlarmThread(this, client, node.getDeviceId(), "1,2,3,4,5", handler).start();
			}
			break;
		case R.id.device_delete:
			new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.note_del)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progress.setMessage(R.string.device_deleting);
							progress.show();
							new DeleteThread(node.node.dwNodeId).start();
						}
					}).setNegativeButton(R.string.negative, null).show();
			break;
		}
	}

	/**
	 * Made on the main thread, so the worker threads' messages are handled on it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO:
				reading = false;
				// A failed read leaves info null, so the next tap on the name row reads again.
				info = (TDevNodeInfor) msg.obj;
				if (editWhenRead) {
					editWhenRead = false;
					// The progress dialog is shown only for a read the name row asked for, so only
					// that read dismisses it.
					progress.dismiss();
					if (info == null) {
						Show.toast(AcModifyDevice.this, R.string.get_parameters_failed);
					} else {
						editDevice();
					}
				}
				break;
			case ALARM_OK:
				// The progress dialog stays up until RELOAD.
				Show.toast(AcModifyDevice.this, R.string.set_ok);
				// The arming state is read back with the list.
				new Thread() {
					@Override
					public void run() {
						CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
						handler.sendEmptyMessage(RELOAD);
					}
				}.start();
				break;
			case ALARM_FAIL:
				progress.dismiss();
				Show.toast(AcModifyDevice.this, R.string.set_fail);
				break;
			case RELOAD:
				progress.dismiss();
				// The node is shown from the reloaded list; if it is gone from it, the screen
				// closes.
				showNode();
				break;
			case DELETE_OK:
				progress.dismiss();
				Show.toast(AcModifyDevice.this, R.string.delete_success);
				finish();
				break;
			case DELETE_FAIL:
				progress.dismiss();
				Show.toast(AcModifyDevice.this, R.string.delete_failed);
				break;
			}
		}
	};

	/** AcAddP2PDevice edits the device's name and parameters (cloud and direct) through info. */
	private void editDevice() {
		Intent it = new Intent(this, AcAddP2PDevice.class);
		it.putExtra("isModify", true);
		it.putExtra("currentId", node.node.dwNodeId);
		startActivity(it);
	}

	private void readInfo() {
		if (!reading) {
			reading = true;
			new InfoThread().start();
		}
	}

	/** Reads the node's details (QueryDevNodeInfo blocks); null when it fails. */
	class InfoThread extends Thread {
		@Override
		public void run() {
			TDevNodeInfor result = appMain.getPlayerclient().QueryDevNodeInfo(node.node);
			handler.sendMessage(handler.obtainMessage(GET_INFO, result));
		}
	}

	/** Deletes the node (its children go too), then reads the list again. */
	class DeleteThread extends Thread {
		int id;

		DeleteThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			PlayerClient client = appMain.getPlayerclient();
			// Only a positive return counts as deleted.
			if (client.CLTDeleteNode(id) > 0) {
				// The list is read again before DELETE_OK, so it no longer holds the node when
				// this screen closes.
				CommonData.GetDataFromServer(client, appMain);
				handler.sendEmptyMessage(DELETE_OK);
			} else {
				handler.sendEmptyMessage(DELETE_FAIL);
			}
		}
	}
}
