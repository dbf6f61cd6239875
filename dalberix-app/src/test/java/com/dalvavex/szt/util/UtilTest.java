/*
 * Checks the util helpers against real local resources. HttpConnection posts to a JDK HttpServer
 * on a free port, and SharedPreferencesUtil uses Robolectric's preferences. Base64ImgUtil must
 * round-trip from bytes, from a file and from an empty file. A worker thread with a timeout guards
 * the file read.
 */
package com.dalvavex.szt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void httpConnectionPostsTheFormAndKeepsTheSession() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers with the form and the cookie it got, opens a session (a cookie with no attributes for ?bare),
		// and has no page for any other query
		server.createContext("/form", exchange -> {
			// The echo is the form body, then |, then the Cookie header, or null when no cookie
			// was sent.
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] answer = (new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "|" + cookie).getBytes(StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getQuery();
			// ?bare sets JSESSIONID=s2 with no attributes, and every other request sets s1 with a
			// Path. Only no query and ?bare answer 200; any other query gets 404.
			exchange.getResponseHeaders().add("Set-Cookie", "bare".equals(query) ? "JSESSIONID=s2" : "JSESSIONID=s1; Path=/");
			exchange.sendResponseHeaders(query == null || "bare".equals(query) ? 200 : 404, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
		try {
			HttpConnection connection = new HttpConnection();
			connection.InitHttpUrl(url);
			connection.setNameValuePairs(new ArrayList<NameValuePair>());
			// With an empty pair list, setHttpEntity reports false.
			assertFalse(connection.setHttpEntity());

			List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "张 三"), new BasicNameValuePair("id", "1&2"));
			connection.setNameValuePairs(pairs);
			assertTrue(connection.setHttpEntity());
			// Pairs are form-encoded as UTF-8, with the space as + and & escaped as %26. The first
			// request carries no cookie, so the echo ends in null.
			assertEquals("name=%E5%BC%A0+%E4%B8%89&id=1%262|null", connection.PostandResponse());

			// InitHttpUrl comes before each post, and the cookie from the previous answer goes out
			// with the next request, so this post echoes s1.
			connection.InitHttpUrl(url);
			assertTrue(connection.setHttpEntity());
			assertTrue(connection.PostandResponse().endsWith("|JSESSIONID=s1"));
			// a cookie with no attributes is kept whole, and the answer is not lost
			connection.InitHttpUrl(url + "?bare");
			assertTrue(connection.setHttpEntity());
			// The ?bare post still sends s1, because the s2 it sets only goes out with the
			// following request, which then echoes s2.
			assertTrue(connection.PostandResponse().endsWith("|JSESSIONID=s1"));
			connection.InitHttpUrl(url);
			assertTrue(connection.setHttpEntity());
			assertTrue(connection.PostandResponse().endsWith("|JSESSIONID=s2"));

			connection.InitHttpUrl(url + "?missing");
			assertTrue(connection.setHttpEntity());
			// A 404 answer makes PostandResponse return an empty string, not throw.
			assertEquals("", connection.PostandResponse());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void sharedPreferencesKeepTheValueOrGiveTheDefault() {
		Application app = RuntimeEnvironment.getApplication();
		// A stored key gives back its value, and a missing key gives back the default passed in.
		SharedPreferencesUtil.ModifySpFile(app, "cfg", "server", "http://localhost/a");
		assertEquals("http://localhost/a", SharedPreferencesUtil.GetSpValueByKey(app, "cfg", "server", "d"));
		assertEquals("d", SharedPreferencesUtil.GetSpValueByKey(app, "cfg", "absent", "d"));
	}

	@Test
	public void base64ImageStringsGiveTheBytesBack() throws Exception {
		byte[] image = new byte[1000];
		for (int i = 0; i < image.length; i++) {
			// i*7 wraps into a byte, giving a spread of values that includes negative ones; for
			// example, i = 37 gives 259, stored as 3.
			image[i] = (byte) (i * 7);
		}
		assertArrayEquals(image, Base64ImgUtil.GenerateImageByte(Base64ImgUtil.GetImageStr(image)));
		// The same bytes written to a temp file have to encode to the same text when read by path.
		File file = File.createTempFile("img", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(image);
		}
		assertArrayEquals(image, Base64ImgUtil.GenerateImageByte(Base64ImgUtil.GetImageStr(file.getPath())));
		// Truncates the file to zero length. The read runs on its own thread with a 5-second
		// limit, so a read that never ends fails the test instead of hanging; it must give an
		// empty string.
		new FileOutputStream(file).close();
		FutureTask<String> empty = new FutureTask<String>(() -> Base64ImgUtil.GetImageStr(file.getPath()));
		new Thread(empty).start();
		assertEquals("", empty.get(5, TimeUnit.SECONDS));
		// Null input gives null in both directions.
		assertNull(Base64ImgUtil.GetImageStr((byte[]) null));
		assertNull(Base64ImgUtil.GenerateImageByte(null));
	}
}
