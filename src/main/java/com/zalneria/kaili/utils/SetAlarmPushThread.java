/*
 * Background thread that arms a device with a fixed parameter string, then enables its alarm push
 * for the given phone identity, and reports what 0 when both succeed and 1 when either fails.
 */
package com.zalneria.kaili.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.zalneria.main.AppMain;

public class SetAlarmPushThread extends Thread {

	String deviceId;
	String imsi;
	Handler handler;
	AppMain appMain;
	PlayerClient pc;

	public SetAlarmPushThread(Context context, PlayerClient pc,
			String deviceId, String imsi, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.imsi = imsi;
		this.pc = pc;
	}

	@Override
	public void run() {
		boolean b = CommonData.SetAlarmEx(pc, deviceId,
				"1,2,3,4,5");
		// Push is enabled only after arming succeeds; on success the app data is reloaded before
		// message 0, so the handler reads fresh state.
		if (b) {
			boolean c = CommonData.SetAlarmPush(pc, deviceId,
					imsi);
			if (c) {
				CommonData.GetDataFromServer(pc, appMain);
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}
}
