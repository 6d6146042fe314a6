package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for xUtils 2's HttpUtils: makes the request with HttpURLConnection on a worker thread
 * and calls back on the main thread. POST sends an urlencoded form, or multipart/form-data when a
 * File parameter is present; GET puts the parameters in the query string. A 2xx reply goes to
 * onSuccess with the body (UTF-8) as result; any other status or an IOException goes to onFailure.
 */
public class HttpUtils {
	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					request(main, method, url, params, callBack);
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e.toString(), e), e.toString());
						}
					});
				}
			}
		}).start();
	}

	private void request(Handler main, HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) throws IOException {
		boolean multipart = false;
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> p : params.getBodyParams()) {
				if (p.getValue() instanceof File) {
					multipart = true;
				} else {
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
				}
			}
		}
		if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (method == HttpRequest.HttpMethod.POST) {
			byte[] body;
			if (multipart) {
				String boundary = "----stand-in" + System.nanoTime();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipartBody(params, boundary);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = form.toString().getBytes("UTF-8");
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Upload progress comes as a single onLoading call with the full size, after the whole
			// body is written. xUtils instead reports it in steps while the upload runs.
			if (multipart) {
				final long total = body.length;
				main.post(new Runnable() {
					public void run() {
						callBack.onLoading(total, total, true);
					}
				});
			}
		}
		final int code = conn.getResponseCode();
		final boolean ok = code >= 200 && code < 300;
		InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
			in.close();
		}
		final String status = code + " " + conn.getResponseMessage();
		conn.disconnect();
		final String result = buf.toString("UTF-8");
		main.post(new Runnable() {
			public void run() {
				if (ok) {
					callBack.onSuccess(new ResponseInfo<String>(result));
				} else {
					callBack.onFailure(new HttpException(status, null), status);
				}
			}
		});
	}

	private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> p : params.getBodyParams()) {
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(p.getKey()).append('"');
			if (p.getValue() instanceof File) {
				File f = (File) p.getValue();
				head.append("; filename=\"").append(f.getName())
						.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				out.write(Files.readAllBytes(f.toPath()));
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p.getValue());
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
