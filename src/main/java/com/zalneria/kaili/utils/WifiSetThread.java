package com.zalneria.kaili.utils;

import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;

/**
 * Sends a device's Wi-Fi settings; the handler gets 0 when the device took them, 1 when not.
 */
public class WifiSetThread extends Thread {

	private static final int SET_OK = 0;
	private static final int SET_FAIL = 1;

	PlayerClient pc;
	String deviceId;
	TDevWifiInfor info;
	Handler handler;

	public WifiSetThread(PlayerClient pc, String deviceId, TDevWifiInfor info, Handler handler) {
		this.pc = pc;
		this.deviceId = deviceId;
		this.info = info;
		this.handler = handler;
	}

	@Override
	public void run() {
		// -1 stays when there is no client or no settings, so the handler gets SET_FAIL without a
		// call.
		int ret = -1;
		if (pc != null && info != null) {
			ret = pc.CameraSetWIFIConfig(deviceId, info);
		}
		// Only a positive return counts as taken; zero and negative returns report SET_FAIL.
		handler.sendEmptyMessage(ret > 0 ? SET_OK : SET_FAIL);
	}
}
