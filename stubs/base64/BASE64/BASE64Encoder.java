/*
 * Replacement for the outside BASE64 library that the app was built with, which no registry
 * serves; it hands on to java.util.Base64.
 */
package BASE64;

import java.util.Base64;

public class BASE64Encoder {
	/** Base64 text of data; null for null */
	public static String encode(byte[] data) {
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}
}
