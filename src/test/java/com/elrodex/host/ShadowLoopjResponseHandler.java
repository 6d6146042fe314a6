package com.elrodex.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The host's part, not the app's: loopj 1.4.4 hands replies to the main looper through a Handler
 * that holds the app's callback object only weakly, and nothing else holds it once the request
 * thread ends, so a garbage collection in between drops onStart/onSuccess/onFinish silently. Here
 * each reply message is posted with the callback held strongly, in the same order, to the same looper.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class ShadowLoopjResponseHandler {

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void sendMessage(Message msg) {
		new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(
				AsyncHttpResponseHandler.class, real, "handleMessage", ClassParameter.from(Message.class, msg)));
	}
}
