/*
 * Replacement for the outside BASE64 library that the app was built with, which no registry
 * serves; it hands on to java.util.Base64 (line breaks in the text are allowed).
 */
package BASE64;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
