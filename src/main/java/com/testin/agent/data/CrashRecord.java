package com.testin.agent.data;

import org.json.JSONObject;

/**
 * One crash or caught exception. type is the record type (10 crash submit, 11 exception); data
 * holds the fields CrashUtils put in (exception type, title, content, time, device).
 */
public class CrashRecord {
	private final int type;
	private final JSONObject data;

	public CrashRecord(int type, JSONObject data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return String.valueOf(type);
	}

	public JSONObject getData() {
		return data;
	}
}
