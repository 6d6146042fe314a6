package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {
	private static long startTime;

	public static String getStackTrace(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/** Records the start time of a report: the given time in ms, or now when null. */
	public static void recordTime(Long time) {
		startTime = time != null ? time : System.currentTimeMillis();
	}

	static long getStartTime() {
		return startTime;
	}
}
