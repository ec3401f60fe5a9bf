/*
 * Lists nearby Wi-Fi networks from WifiAdmin's scan results and returns the one the user taps to
 * the caller. A scan starts in onCreate, and the list adapter is rebuilt from admin.listResult on
 * every resume and after each refresh.
 */
package com.zalneria.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.ScanWifiAdapter;
import com.zalneria.kaili.utils.WifiAdmin;

public class AcScanWifi extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView list;
	private Button btn_refresh,btn_back;
	private WifiAdmin admin;
	private ScanWifiAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scanwifi);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adapter = new ScanWifiAdapter(this, admin.listResult);
		list.setAdapter(adapter);
	}
	
	private void initView(){
		list = (ListView) findViewById(R.id.list);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}
	
	private void initData(){
		admin = new WifiAdmin(this);
		admin.scan();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_refresh:
			admin.scan();
			// Refresh scans again and then builds a new adapter over listResult, so the list shows
			// whatever results WifiAdmin holds at that moment.
			adapter = null;
			adapter = new ScanWifiAdapter(this, admin.listResult);
			list.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen SSID is returned as the result to the caller.
		Intent it=new Intent(this,AcWifiSettingNew.class);
		// The click position indexes adapter.listResult directly, which holds because the list has
		// no header. The intent names AcWifiSettingNew but serves only as result data, so that
		// activity is not started here.
		it.putExtra("name",adapter.listResult.get(position).SSID);
		setResult(RESULT_OK, it);
		finish();
	}
}
