/*
 * Thin wrappers over android.util.Log at info and warning level.
 */
package com.testin.agent.base;

import android.util.Log;

public class Logger {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
