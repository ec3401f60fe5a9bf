package com.zalneria.kaili.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApplicationUtils {

	// The last answer of netState, read by the players' polling threads.
	public static volatile boolean netOK = false;

	/**
	 * True when the phone has a connected network; the answer is also kept in netOK.
	 */
	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean ok = info != null && info.isConnected();
		// Volatile, so the polling threads see the latest answer.
		netOK = ok;
		return ok;
	}
}
