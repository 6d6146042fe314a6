package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.ReportCache;
import com.testin.agent.report.ReportPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUtils {
	/**
	 * A record of recordType (10 crash, 11 caught exception) with the exception type, extra, title
	 * (the stack trace for a crash), content, the report start time and the device and app.
	 */
	public static CrashRecord create(Context context, int exceptionType, int recordType, String extra,
			String title, String content) {
		JSONObject data = new JSONObject();
		try {
			data.put("et", exceptionType);
			data.put("extra", extra);
			data.put("title", title);
			data.put("content", content);
			data.put("time", ExceptionUtils.getStartTime());
			data.put("model", Build.MANUFACTURER + " " + Build.MODEL);
			data.put("os", Build.VERSION.RELEASE);
			data.put("pkg", context.getPackageName());
			try {
				data.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				data.put("ver", "");
			}
		} catch (JSONException e) {
			// keys are non-null strings: cannot happen
		}
		return new CrashRecord(recordType, data);
	}

	/** Keeps the record in the ReportCache; it goes with the next report. */
	public static void saveRecord(Context context, CrashRecord record) {
		ReportPayload payload = new ReportPayload();
		boolean exception = Integer.valueOf(record.getType()) == 11;
		payload.setType(exception ? "exception" : "submit");
		payload.setContent(exception ? getExceptionData(record) : getSubmitData(record));
		new ReportCache(context).save(payload);
	}

	/** Content of a "submit" payload: the record's fields as JSON text. */
	public static String getSubmitData(CrashRecord record) {
		return record.getData().toString();
	}

	/** Content of an "exception" payload: the same fields; the payload type tells them apart. */
	public static String getExceptionData(CrashRecord record) {
		return record.getData().toString();
	}
}
