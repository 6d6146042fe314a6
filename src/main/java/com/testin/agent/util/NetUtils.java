package com.testin.agent.util;

import android.content.Context;

import com.elrodex.util.NetWorkUtil;

public class NetUtils {
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtil.isNetwork(context);
	}

	/** The crash server is the app's own backend: system property elrodex.server + path. */
	public static String buildUrl(String path) {
		return System.getProperty("elrodex.server", "http://127.0.0.1:8080") + path;
	}
}
