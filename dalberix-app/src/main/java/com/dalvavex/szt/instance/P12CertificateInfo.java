/*
 * Signs text with the private key of a PKCS#12 keystore read from the client.p12 class resource.
 * The store is loaded again on every call, and the signature comes back as Base64 SHA1withRSA.
 */
package com.dalvavex.szt.instance;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import org.spongycastle.util.encoders.Base64;

/**
 * 应用的客户端证书（随应用发布的 client.p12）
 */
public class P12CertificateInfo {
	private static final String P12_FILE = "client.p12";
	private static final char[] P12_PASSWORD = "facetest".toCharArray();

	/**
	 * 用证书私钥对文本（UTF-8）做 SHA1withRSA 签名，返回 Base64
	 */
	public String sign(String text) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = P12CertificateInfo.class.getResourceAsStream(P12_FILE);
		try {
			store.load(in, P12_PASSWORD);
		} finally {
			in.close();
		}
		// Uses whichever alias the store lists first, so the file should hold a single key entry;
		// an empty store makes nextElement throw.
		String alias = store.aliases().nextElement();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey) store.getKey(alias, P12_PASSWORD));
		signature.update(text.getBytes("UTF-8"));
		return Base64.toBase64String(signature.sign());
	}
}
