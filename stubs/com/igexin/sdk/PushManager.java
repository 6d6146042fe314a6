package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Getui's PushManager: no push service. getClientid answers the id given by the Java
 * system property elrodex.getui.clientid, else a random id made on first use and kept in the app's
 * SharedPreferences ("getui").
 */
public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public String getClientid(Context context) {
		String given = System.getProperty("elrodex.getui.clientid");
		if (given != null) {
			return given;
		}
		SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String id = prefs.getString("clientid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", id).commit();
		}
		return id;
	}
}
