/*
 * Background thread that stops alarm push for a device and phone identity, then disarms the
 * device, and reports to a handler: what 0 when both steps succeed, 1 when either fails.
 */
package com.zalneria.kaili.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.zalneria.main.AppMain;

public class CancelAlarmPushThread extends Thread {

	String deviceId;
	String imsi;
	Handler handler;
	AppMain appMain;
	PlayerClient pc;

	public CancelAlarmPushThread(Context context, PlayerClient pc,
			String deviceId, String imsi, Handler handler) {
		// The cast needs the application object to be AppMain; otherwise the constructor throws
		// ClassCastException.
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.imsi = imsi;
		this.pc = pc;
	}

	@Override
	public void run() {
		boolean b = CommonData.CancelAlarmPush(pc, deviceId,
				imsi);
		// The device is disarmed only after push cancellation succeeds, so a failed first step
		// leaves it armed.
		if (b) {
			boolean c =CommonData.CancelAlarm(pc,
					deviceId);
			if(c){
				Log.d("CancelAlarm", "CancelAlarm:取消布防失败");
				// Data is reloaded from the server before message 0 is posted, so the handler
				// reads refreshed state.
				CommonData.GetDataFromServer(pc, appMain);
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(1);

			}
		} else {
			Log.d("CancelAlarm", "CancelAlarm:取消通知失败");
			handler.sendEmptyMessage(1);
		}
	}
}
