/*
 * Background thread that reads a device's alarm settings and posts them to a handler as the
 * message object, with what 1 when the alarm is set and 2 otherwise.
 */
package com.zalneria.kaili.utils;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;

public class GetAlarmSettingThread extends Thread {

	String deviceId;
	Handler handler;
	private TAlarmSetInfor alarmInfo;
	/**
	 * Message codes: ok when bIfSetAlarm is 1, erro for any other value.
	 */
	int ok = 1, erro = 2;
	PlayerClient pc;

	public GetAlarmSettingThread(String deviceId, PlayerClient pc, Handler h) {
		this.deviceId = deviceId;
		handler = h;
		this.pc = pc;
	}

	@Override
	public void run() {
		alarmInfo = CommonData.GetAlarm(pc, deviceId);
		// A null result posts no message at all, so the handler gets no reply in that case.
		if (alarmInfo != null) {
			if (alarmInfo.bIfSetAlarm == 1) {
				Message msg = Message.obtain(handler, ok, alarmInfo);
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain(handler, erro, alarmInfo);
				handler.sendMessage(msg);
			}
		}
	}
}
