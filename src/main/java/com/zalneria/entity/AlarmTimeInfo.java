package com.zalneria.entity;

/**
 * One alarm time row: a start and an end time of day.
 */
public class AlarmTimeInfo {

	public Time startTime;
	public Time endTime;

	public AlarmTimeInfo() {
		// Both times always exist, so callers can set their fields without null checks.
		startTime = new Time();
		endTime = new Time();
	}

	public Time getStartTime() {
		return startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	/**
	 * A new row covering the whole day, 00:00:00 to 23:59:59.
	 */
	public static AlarmTimeInfo createWholeDay() {
		AlarmTimeInfo info = new AlarmTimeInfo();
		info.startTime.hour = 0;
		info.startTime.minute = 0;
		info.startTime.second = 0;
		info.endTime.hour = 23;
		info.endTime.minute = 59;
		info.endTime.second = 59;
		return info;
	}
}
