/*
 * Wraps the platform's java.security and certificate APIs for three jobs: turning bytes into an
 * X.509 certificate, checking a signature with a certificate's public key, and reading one
 * certificate extension as text. The class keeps no state, so callers can create a new instance
 * for each use, as AlderelUMDao and MainActivity do.
 */
package com.alderel;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1String;

public class javasafeengine {

	/**
	 * DER 或 PEM 字节转为 X.509 证书，不是证书时返回 null
	 */
	public X509Certificate getCertFromBuffer(byte[] buffer) {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(buffer));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 用证书公钥验证签名；指定的 provider 不存在时（如 Android 上的 SunRsaSign）用默认 provider
	 */
	public boolean verifySign(byte[] data, byte[] sign, String algorithm, Certificate cert, String provider) throws Exception {
		// Security.getProvider returns null for an unknown name, so this test picks the default
		// lookup instead of letting getInstance throw NoSuchProviderException.
		Signature signature = Security.getProvider(provider) != null
				? Signature.getInstance(algorithm, provider) : Signature.getInstance(algorithm);
		// The order is required: initVerify with the certificate's key, then update with all the
		// signed bytes, then verify.
		signature.initVerify(cert);
		signature.update(data);
		return signature.verify(sign);
	}

	/**
	 * 证书扩展项的文本，没有该扩展项时返回 ""
	 */
	public String getCertExtInfo(String oid, X509Certificate cert) {
		byte[] ext = cert.getExtensionValue(oid);
		if (ext == null) {
			return "";
		}
		try {
			// getExtensionValue returns the DER OCTET STRING that wraps the extension's encoding,
			// so one layer is removed here and the inner bytes are parsed again; when the inner
			// value is not an ASN.1 string type, the raw bytes are read as UTF-8 instead.
			byte[] value = ASN1OctetString.getInstance(ext).getOctets();
			ASN1Primitive inner = ASN1Primitive.fromByteArray(value);
			return inner instanceof ASN1String ? ((ASN1String) inner).getString() : new String(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
