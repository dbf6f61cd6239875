/*
 * Tests Sdbi's encrypt and decrypt with a fixed 16-byte key: a round trip must give each message
 * back, including an empty one and one longer than a block, and one fixed 8-byte block must
 * encrypt to a stored vector.
 */
package com.alderel;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class SdbiTest {
	private static final byte[] KEY = {89, 16, 46, 94, 71, 118, 54, 45, 15, 29, 70, 83, 113, 19, 82, 62};

	@Test
	public void encryptThenDecryptGivesTheMessageBack() throws Exception {
		Sdbi sdbi = new Sdbi();
		for (byte[] message : new byte[][] {new byte[0], "abc".getBytes(), "a message of several blocks".getBytes()}) {
			assertArrayEquals(message, sdbi.SDBIDecryptData(sdbi.SDBIEncryptData(message, KEY), KEY));
		}
	}

	@Test
	public void encryptsTheKnownBlock() {
		byte[] block = {0, 0, 0, 1, 0, 2, 0, 3};
		byte[] expected = {0x11, (byte) 0xfb, (byte) 0xed, 0x2b, 0x01, (byte) 0x98, 0x6d, (byte) 0xe5};
		// Only the first eight output bytes are compared, so anything the encryption appends after
		// them is not checked.
		assertArrayEquals(expected, Arrays.copyOf(new Sdbi().SDBIEncryptData(block, KEY), 8));
	}
}
