package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's RequestCallBack: HttpUtils calls these on the main thread, onStart
 * first, then onLoading for uploads, then onSuccess or onFailure.
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/** Never called: the stand-in's requests cannot be stopped. */
	public void onStopped() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
