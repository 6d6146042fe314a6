package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;

/**
 * Entry point of the crash agent: installs CrashHandler as the process's default handler for
 * uncaught exceptions.
 */
public class TestinAgent {
	public static void init(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context.getApplicationContext()));
	}
}
