/*
 * Builds an exception record off the caller's thread, then either reports it at once or stores it
 * in the ReportCache, as DeviceUtils.getSendMode chooses. The flag is set even when saving threw.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;

/**
 * Worker for reportAsync: ReportThread's body for an exception record (type 11), with nobody
 * waiting on it. It sets crashHandler.exceptionReported when done.
 */
class AsyncReportThread extends Thread {

	final CrashHandler crashHandler;
	private final int type;
	private final String title;
	private final String content;

	AsyncReportThread(CrashHandler crashHandler, int type, String title, String content) {
		this.crashHandler = crashHandler;
		this.type = type;
		this.title = title;
		this.content = content;
	}

	@Override
	public void run() {
		// this.type is the exception type; 11 is the record type, which saveRecord turns into an
		// "exception" payload.
		CrashRecord record = CrashUtils.create(crashHandler.context, this.type, 11, "", this.title, this.content);
		// getSendMode returns 0, so this takes the report-at-once branch; any value other than 0
		// or 1 would do neither.
		switch (DeviceUtils.getSendMode(crashHandler.context)) {
		case 0:
			crashHandler.reportRecord(record);
			break;
		case 1:
			try {
				CrashUtils.saveRecord(crashHandler.context, record);
			} catch (Exception e1) {
				CrashHandler.reportException(e1);
			}
			break;
		}
		crashHandler.exceptionReported = true;
	}
}
