package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Stand-in for Getui's PushManager, not Getui's protocol. getClientid answers the id given by the
 * Java system property elrodex.getui.clientid, else a random id made on first use and kept in the
 * app's SharedPreferences ("getui"). Once initialised, every three seconds it asks the backend
 * replacement (system property elrodex.server, as the app's Connector) for the pushes waiting for
 * this client id, GET /push/<client id> answering a JSON array of texts, and hands each to the app
 * on the main thread as the broadcast ACTION_MESSAGE with the text's bytes as extra "payload".
 */
public class PushManager {
	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.message";
	private static final PushManager instance = new PushManager();
	private volatile Context context;
	private Thread poller;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		this.context = context.getApplicationContext();
		if (poller == null) {
			poller = new Thread(this::poll, "getui-stand-in");
			poller.setDaemon(true);
			poller.start();
		}
	}

	private void poll() {
		while (true) {
			try {
				Thread.sleep(3000);
				Context app = context;
				String base = System.getProperty("elrodex.server", "http://127.0.0.1:8080");
				HttpURLConnection c = (HttpURLConnection) new URL(base + "/push/" + getClientid(app)).openConnection();
				c.setConnectTimeout(2000);
				c.setReadTimeout(5000);
				JSONArray waiting;
				try (InputStream in = c.getInputStream()) {
					waiting = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				for (int i = 0; i < waiting.length(); i++) {
					Intent intent = new Intent(ACTION_MESSAGE).setPackage(app.getPackageName());
					intent.putExtra("payload", waiting.getString(i).getBytes(StandardCharsets.UTF_8));
					new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// backend not reachable: ask again next round
			}
		}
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
