package com.zalneria.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An alarm schedule: its time rows and the days of the week it applies to.
 */
public class AlarmTimeListInfo {

	/**
	 * Starts with no rows. An all-zero weeks array means no day is on.
	 */
	public List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();
	// weeks[i] != 0 means the day shown as week_{i+1} is on.
	public int[] weeks = new int[7];

	public AlarmTimeListInfo() {
	}
}
