/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Every
 * method returns false when there is no active network. isNetwork only checks isAvailable, while
 * the other two need the CONNECTED state and a matching network type.
 */
package com.elrodex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	
	public static boolean isNetwork(Context context) {
		// 判断当前网络是否存在
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
		public static boolean isWifiNetWork(Context context) {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			// A Wi-Fi network that is still connecting, or any other connected type, returns
			// false.
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED
					&& info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
				return false; 
			}

	 
	public static boolean isMobileNetWork(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Same test as the Wi-Fi check, but the type must be TYPE_MOBILE.
		if(info != null&&info.getState()==NetworkInfo.State.CONNECTED&&info.getType()==ConnectivityManager.TYPE_MOBILE){
			return true;
		}
		return false;
	}
	
}
