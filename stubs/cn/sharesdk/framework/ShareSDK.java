package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK's ShareSDK entry point: the local stand-in has nothing to set up. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
