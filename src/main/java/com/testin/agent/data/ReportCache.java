package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.base.Logger;
import com.testin.agent.report.ReportPayload;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Payloads that could not be sent, kept as a JSON array in the app's files dir
 * (testin_reports.json) until a report is accepted. load() hands them on together as one payload
 * of type "cache"; an id is an entry's position, -1 meaning all of them.
 */
public class ReportCache {
	private static final Object LOCK = new Object();
	private final File file;

	public ReportCache(Context context) {
		file = new File(context.getFilesDir(), "testin_reports.json");
	}

	/** The cached payloads, or null when nothing is cached. */
	public ReportPayload load() {
		JSONArray entries = read();
		if (entries.length() == 0) {
			return null;
		}
		ReportPayload payload = new ReportPayload();
		payload.setType("cache");
		payload.setContent(entries.toString());
		return payload;
	}

	public void save(ReportPayload payload) {
		synchronized (LOCK) {
			JSONArray entries = read();
			entries.put(payload.toJson());
			write(entries);
		}
	}

	/** The server took the entry (or all, for -1): it leaves the cache. */
	public void markSent(int id) {
		synchronized (LOCK) {
			if (id < 0) {
				file.delete();
			} else {
				JSONArray entries = read();
				entries.remove(id);
				write(entries);
			}
		}
	}

	/** The server refused the entry (or all, for -1): it stays and goes with the next report. */
	public void markFailed(int id) {
		Logger.warn("TestinReportCache", "report refused, kept cached: " + id);
	}

	private JSONArray read() {
		synchronized (LOCK) {
			try {
				return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
						: new JSONArray();
			} catch (IOException | JSONException e) {
				Logger.warn("TestinReportCache", "unreadable cache dropped: " + e);
				return new JSONArray();
			}
		}
	}

	private void write(JSONArray entries) {
		try {
			Files.write(file.toPath(), entries.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.warn("TestinReportCache", "cannot write cache: " + e);
		}
	}
}
