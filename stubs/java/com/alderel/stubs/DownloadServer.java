/*
 * Stand-in for the download server of the certificate app's APK: serves the given bytes at the
 * address of the app's alderel_update_url setting, on this machine.
 */
package com.alderel.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

public class DownloadServer {
	private final HttpServer mServer;

	public DownloadServer(String address, byte[] apk) throws IOException {
		URL url = new URL(address);
		mServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		mServer.createContext(url.getPath(), exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(apk);
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}
}
