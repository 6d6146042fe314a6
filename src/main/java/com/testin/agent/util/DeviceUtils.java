package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {
	/** ConnectivityManager's type of the active network (TYPE_WIFI, TYPE_MOBILE...), -1 for none. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null ? info.getType() : -1;
	}

	/**
	 * 0 sends a record at once, 1 only saves it. Always 0: reportRecord itself saves the record
	 * when there is no network or the send fails.
	 */
	public static int getSendMode(Context context) {
		return 0;
	}
}
