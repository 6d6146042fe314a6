package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a report to the crash server. */
class HttpSender {
	/**
	 * POSTs body (JSON text) to url with the action ("submore", "sdkcatch") in the "action" header
	 * and answers the reply body. Throws on a network error or an error status. The last argument
	 * (a network type at one call, a timeout at the other) is not used.
	 */
	static String send(String url, String body, String action, int unused) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestProperty("action", action);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) reply.write(b, 0, n);
		in.close();
		conn.disconnect();
		return reply.toString("UTF-8");
	}
}
