/*
 * Background thread that disarms one device and reports to a handler: what 2 after a successful
 * disarm and data reload, 3 on failure, codes distinct from the push threads' 0 and 1.
 */
package com.zalneria.kaili.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.zalneria.main.AppMain;

public class CancelAlarmThread extends Thread {

	String deviceId;
	Handler handler;
	AppMain appMain;
	PlayerClient pc;

	public CancelAlarmThread(Context context, PlayerClient pc,
			String deviceId, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.pc = pc;
	}

	@Override
	public void run() {
		boolean b = CommonData.CancelAlarm(pc, deviceId);
		if (b) {
			// The reload finishes before the message is posted, so the receiver sees the updated
			// alarm state.
			CommonData.GetDataFromServer(pc, appMain);
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
