// Stand-in for the vendor SDK's com.Player.Source.TDCleanPlanInfo: one day of a robot's weekly clean plan.
package com.Player.Source;

public class TDCleanPlanInfo {
	public boolean week;
	public int sHour, sMinute;

	/** The last two values (always 0 in the app) are not kept. */
	public TDCleanPlanInfo(boolean week, int hour, int minute, int unused1, int unused2) {
		this.week = week;
		sHour = hour;
		sMinute = minute;
	}
}
