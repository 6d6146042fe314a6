/*
 * Forwards a push's byte payload as text, in the extra "message" of a broadcast with action
 * com.example.elrodex.MyPushMessageReceiver; intents without "payload" are ignored.
 */
package com.example.elrodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 个推透传消息的接收者：把消息文本以广播 com.example.elrodex.MyPushMessageReceiver（message）转给各页面
 */
public class MyPushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		if (payload != null) {
			Intent message = new Intent("com.example.elrodex.MyPushMessageReceiver");
			// This decodes with the platform default charset.
			message.putExtra("message", new String(payload));
			context.sendBroadcast(message);
		}
	}
}
