// Stand-in for the vendor SDK's com.Player.Source.TAlarmSetInfor: a device's arming and push state.
package com.Player.Source;

public class TAlarmSetInfor {
	/** 1 = armed */
	public int bIfSetAlarm;
	/** number of phones notified; > 0 = push on */
	public int iNotifyNum;
}
