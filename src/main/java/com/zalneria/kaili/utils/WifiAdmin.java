package com.zalneria.kaili.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi through WifiManager.
 */
public class WifiAdmin {

	private final Context context;
	private final WifiManager wifiManager;
	// The networks of the last scan or getScanResult.
	public List<ScanResult> listResult = new ArrayList<ScanResult>();

	public WifiAdmin(Context context) {
		// The application context, so keeping this object does not hold on to an Activity.
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The current connection, or null without Wi-Fi.
	 */
	public WifiInfo getConnectInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * The networks the phone last found; also kept in listResult.
	 */
	public List<ScanResult> getScanResult() {
		List<ScanResult> list = wifiManager.getScanResults();
		// A copy, so later changes in the manager's list do not alter listResult. Null becomes an
		// empty list.
		listResult = list == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(list);
		return listResult;
	}

	/**
	 * Asks for a new scan and fills listResult with the networks known so far.
	 */
	public void scan() {
		// startScan returns at once. The results read just after are from an earlier scan.
		wifiManager.startScan();
		getScanResult();
	}

	/**
	 * True when Wi-Fi is on and connected to a network.
	 */
	public boolean checkNetWorkState() {
		if (!wifiManager.isWifiEnabled()) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null on a device with no Wi-Fi network type.
		return info != null && info.isConnected();
	}

	/**
	 * Turns Wi-Fi on; true when it is on or turning on.
	 */
	public boolean OpenWifi() {
		if (wifiManager.isWifiEnabled()) {
			return true;
		}
		// True means only that the request was taken. getWifiState tells when it is on.
		return wifiManager.setWifiEnabled(true);
	}

	/**
	 * WifiManager's state: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 unknown.
	 */
	public int getWifiState() {
		return wifiManager.getWifiState();
	}
}
