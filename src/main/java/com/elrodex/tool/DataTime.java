/*
 * Formats the current time as decimal strings: Unix seconds and the day of the month.
 */
package com.elrodex.tool;

import java.util.Calendar;

public class DataTime {
	/** 当前时间的Unix时间戳（秒） */
	public String getTimeStamp() {
		// Integer division drops the milliseconds, so 1999 ms gives 1.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 今天是本月的第几天 */
	public String getDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}
}
