// Stand-in for the vendor SDK's com.Player.Source.TDateTime: a date and time (month 1..12).
package com.Player.Source;

public class TDateTime {
	public int iYear, iMonth, iDay, iHour, iMinute, iSecond;

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", iYear, iMonth, iDay, iHour, iMinute, iSecond);
	}
}
