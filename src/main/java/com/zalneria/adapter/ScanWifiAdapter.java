/*
 * Feeds a list view from a list of Wi-Fi scan results, one row per result showing its SSID; the
 * list is held by reference, so changes made to it show once notifyDataSetChanged is called.
 */
package com.zalneria.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneria.R;

import java.util.List;

/**
 * Lists the Wi-Fi networks of a scan by SSID.
 */
public class ScanWifiAdapter extends BaseAdapter {

	/** The scan results shown, in the order given. */
	public List<ScanResult> listResult;

	private LayoutInflater inflater;

	public ScanWifiAdapter(Context context, List<ScanResult> listResult) {
		inflater = LayoutInflater.from(context);
		this.listResult = listResult;
	}

	@Override
	public int getCount() {
		return listResult.size();
	}

	@Override
	public Object getItem(int position) {
		return listResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and the cast below needs the row layout's root to be
		// a TextView.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.layout_wifi_item, parent, false);
		((TextView) convertView).setText(listResult.get(position).SSID);
		return convertView;
	}
}
