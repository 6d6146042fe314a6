/*
 * Time helpers: format second timestamps or Dates by a pattern, compare two millisecond times, and
 * split one time into year, day of year and weekday.
 */
package com.elrodex.util;

import com.elrodex.model.CalendarModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/** 服务器时间戳（秒）按pattern格式化 */
	public static String pTimeStampToJDatetime(long seconds, String pattern) {
		return date_(new Date(seconds * 1000), pattern);
	}

	public static String date_(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 两个时间（毫秒）相差超过十分钟 */
	public static boolean timeChaTenMinute(long ms1, long ms2) {
		// The gap must be strictly greater, so times exactly 600000 ms apart give false and 600001
		// ms apart give true.
		return Math.abs(ms1 - ms2) > 10 * 60 * 1000L;
	}

	public static CalendarModel longToCalendar(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return new CalendarModel(c.get(Calendar.YEAR), c.get(Calendar.DAY_OF_YEAR),
				c.get(Calendar.DAY_OF_WEEK));
	}
}
