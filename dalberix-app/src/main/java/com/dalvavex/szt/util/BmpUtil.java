/*
 * Encodes a bitmap as JPEG bytes at quality 100; the tests compare the engine's and the server's
 * photos against this encoding.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtil {
	/**
	 * 位图转为JPG字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
