/*
 * Stand-in for the face authentication server, on this machine. It reads FaceRequest,
 * SignatureAlgorithm and SignatureValue from the posted form (URL-encoded), checks the signature
 * over the exact FaceRequest text with the app's client certificate (client.cer) and that
 * Face.FacePhoto decodes to data, and answers {"Result":..,"info":..}.
 */
package com.dalvavex.stubs;

import com.alderel.um.util.WebUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;

public class FaceServer {
	public static final int SUCCESS = 0;
	public static final int BAD_SIGNATURE = 1;
	public static final int NO_PHOTO = 2;
	public static final String[] INFO = {"认证通过", "签名验证失败", "没有照片"};

	private final HttpServer mServer;
	private final X509Certificate mCert;
	private volatile byte[] mLastPhoto;

	public FaceServer() throws Exception {
		mCert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(FaceServer.class.getResourceAsStream("client.cer"));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/faceauth", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> fields = WebUtil.getURLRequest(form);
			fields.replaceAll((name, value) -> URLDecoder.decode(value, StandardCharsets.UTF_8));
			int result = check(fields);
			byte[] answer;
			try {
				answer = new JSONObject().put("Result", result).put("info", INFO[result]).toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		mServer.start();
	}

	/** the address for the app's server_address setting */
	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/faceauth";
	}

	/** the photo of the last request that passed */
	public byte[] getLastPhoto() {
		return mLastPhoto;
	}

	public void stop() {
		mServer.stop(0);
	}

	private int check(Map<String, String> form) {
		String request = form.get("FaceRequest");
		try {
			Signature signature = Signature.getInstance(form.get("SignatureAlgorithm"));
			signature.initVerify(mCert);
			signature.update(request.getBytes(StandardCharsets.UTF_8));
			if (!signature.verify(Base64.getDecoder().decode(form.get("SignatureValue")))) {
				return BAD_SIGNATURE;
			}
		} catch (Exception e) {
			return BAD_SIGNATURE;
		}
		try {
			byte[] photo = Base64.getDecoder().decode(new JSONObject(request).getJSONObject("Face").getString("FacePhoto"));
			if (photo.length == 0) {
				return NO_PHOTO;
			}
			mLastPhoto = photo;
			return SUCCESS;
		} catch (Exception e) {
			return NO_PHOTO;
		}
	}
}
