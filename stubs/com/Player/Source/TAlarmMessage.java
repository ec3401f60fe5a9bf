// Stand-in for the vendor SDK's com.Player.Source.TAlarmMessage: an alarm record or a system message.
package com.Player.Source;

public class TAlarmMessage {
	public String sAlarmId, sDevId, sDevName, sMessage;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String sTime;
	public int iType;
}
