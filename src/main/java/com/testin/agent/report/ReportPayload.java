package com.testin.agent.report;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of a report request: {"type": ..., "content": ...}. */
public class ReportPayload {
	private String type;
	private String content;

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("content", content);
		} catch (JSONException e) {
			// keys are non-null strings: cannot happen
		}
		return json;
	}
}
