/*
 * Posts URL-encoded form text to the address in SharedPrefCfgInstance and returns the answer body
 * as UTF-8 text. The shared settings must already be built and Init() must have run, or the URL
 * has no address to parse.
 */
package com.dalvavex.szt.instance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnect {
	/**
	 * 把表单文本 POST 到设置中的人脸认证服务，返回应答内容
	 */
	public String httpPost(String params) throws IOException {
		URL url = new URL(SharedPrefCfgInstance.getInstance().getStrServerAddress());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes("UTF-8"));
		out.close();
		// getInputStream throws IOException for error statuses such as 404, so a failing server
		// ends in an exception rather than an empty string.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream; with a non-empty buffer it never returns 0, so
		// this loop ends only there.
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
