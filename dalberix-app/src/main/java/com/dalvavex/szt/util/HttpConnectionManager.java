/*
 * Lazily builds one process-wide HttpClient on a thread-safe connection manager, so that
 * concurrent requests can share it.
 */
package com.dalvavex.szt.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class HttpConnectionManager {
	private static HttpClient sHttpClient = null;

	/**
	 * 共用的 HttpClient；会话 cookie 由 HttpConnection 自己带，客户端不保存 cookie
	 */
	@SuppressWarnings("deprecation")
	public static synchronized HttpClient getHttpClient() {
		// Being synchronized makes the null check and the creation one step, so only one client is
		// ever built.
		if (sHttpClient == null) {
			DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager());
			client.setCookieStore(null);
			sHttpClient = client;
		}
		return sHttpClient;
	}
}
