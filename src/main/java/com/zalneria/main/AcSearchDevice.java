/*
 * Runs the SDK's LAN search on a worker thread and hands the array back to the main thread through
 * handler, which swaps it into DeviceAdapter and refreshes the list. A search starts on open and
 * again on each refresh tap, with the progress dialog shown until the result arrives. A tapped row
 * is read from the same array the adapter shows, so positions line up.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.zalneria.R;
import com.zalneria.ui.component.ShowProgress;

/**
 * Lists the devices the SDK finds on the LAN. Started for a result, a tapped device goes back as
 * "umid"; started plainly, it opens AcAddP2PDevice with the device's id and channels.
 */
public class AcSearchDevice extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private AppMain appMain;
	private ListView listView;
	private DeviceAdapter adapter;
	private ShowProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_devce);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvLive);
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		progress = new ShowProgress(this);
		progress.setMessage(R.string.searching_device);
		search();
	}

	/** Searches on a worker thread: CLTSearchLanDevices blocks. */
	void search() {
		progress.show();
		new Thread() {
			@Override
			public void run() {
				TDevNodeInfor[] found = appMain.getPlayerclient().CLTSearchLanDevices();
				// The handler ignores what and takes the array, possibly null, from obj.
				handler.sendMessage(handler.obtainMessage(0, found));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			TDevNodeInfor[] found = (TDevNodeInfor[]) msg.obj;
			// A null result becomes an empty array, so getCount and getView never see null.
			adapter.devices = found == null ? new TDevNodeInfor[0] : found;
			adapter.notifyDataSetChanged();
			// The "not found" line shows once a search has ended with nothing.
			listView.setEmptyView(findViewById(R.id.tvInfo));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_refresh:
			search();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TDevNodeInfor dev = adapter.devices[position];
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult, and that picks the return path.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra("umid", dev.pDevId));
		} else {
			Intent it = new Intent(this, AcAddP2PDevice.class);
			it.putExtra("resultCodeServer", dev.pDevId);
			it.putExtra("channels", dev.iChNo);
			startActivity(it);
		}
		// Both paths close this screen, so backing out of AcAddP2PDevice does not come back here.
		finish();
	}

	class DeviceAdapter extends BaseAdapter {
		/**
		 * Starts empty, so the list has no rows before the first result.
		 */
		TDevNodeInfor[] devices = new TDevNodeInfor[0];

		@Override
		public int getCount() {
			return devices.length;
		}

		@Override
		public Object getItem(int position) {
			return devices[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against parent without attaching, since the ListView adds the row
				// itself; a recycled row is just refilled below.
				convertView = LayoutInflater.from(AcSearchDevice.this).inflate(R.layout.search_device_item, parent, false);
			}
			TDevNodeInfor dev = devices[position];
			TextView name = (TextView) convertView.findViewById(R.id.devicename);
			TextView umid = (TextView) convertView.findViewById(R.id.show_txt);
			name.setText(dev.sNodeName);
			// Shows the id, then the channel count, for example "X1  (4)".
			umid.setText(dev.pDevId + "  (" + dev.iChNo + ")");
			return convertView;
		}
	}
}
