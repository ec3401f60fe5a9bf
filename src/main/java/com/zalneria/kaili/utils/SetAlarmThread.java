/*
 * Background thread that arms a device with the fixed parameter string "1,2,3,4,5" and reports
 * what 2 on success or 3 on failure; unlike the disarm thread it does not reload data from the
 * server.
 */
package com.zalneria.kaili.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.zalneria.main.AppMain;

public class SetAlarmThread extends Thread {

	String deviceId;
	String parameters;
	Handler handler;
	AppMain appMain;
	PlayerClient pc;

	public SetAlarmThread(Context context, PlayerClient pc, String deviceId,
			String parameters, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;
	}

	@Override
	public void run() {
		boolean b = CommonData.SetAlarmEx(pc, deviceId,
				"1,2,3,4,5");
		if (b) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
