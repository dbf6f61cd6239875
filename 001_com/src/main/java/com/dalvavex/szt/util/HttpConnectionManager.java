package com.dalvavex.szt.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpConnectionManager {
	private static HttpClient sHttpClient = null;

	/**
	 * 共用的 HttpClient；会话 cookie 由 HttpConnection 自己带，客户端不再管理 cookie
	 */
	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null)
			sHttpClient = HttpClients.custom().disableCookieManagement().build();
		return sHttpClient;
	}
}
