/*
 * Converts a bitmap to one luminance byte per pixel, row by row, and keeps it with its width and
 * height for the getters. Each PutImg replaces the previous image, so the three values always
 * describe the same bitmap.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

/**
 * 位图转为8位灰度（亮度）数据；没有位图时灰度数据为 null
 */
public class GrayBmpUtil {
	private byte[] mGrayImg = null;
	private int mGrayWidth = 0;
	private int mGrayHeight = 0;

	public void PutImg(Bitmap bmp) {
		// State is cleared first, so a null bitmap leaves a null image and a size of 0 by 0.
		mGrayImg = null;
		mGrayWidth = 0;
		mGrayHeight = 0;
		if (bmp == null)
			return;
		mGrayWidth = bmp.getWidth();
		mGrayHeight = bmp.getHeight();
		int[] pixels = new int[mGrayWidth * mGrayHeight];
		bmp.getPixels(pixels, 0, mGrayWidth, 0, 0, mGrayWidth, mGrayHeight);
		mGrayImg = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Red, green and blue are weighted 299, 587 and 114 per thousand; for example, pure
			// red gives 255*299/1000 = 76. Values above 127 become negative bytes, so readers mask
			// them with 0xff.
			mGrayImg[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGrayImg;
	}

	public int getGrayWidth() {
		return mGrayWidth;
	}

	public int getGrayHeight() {
		return mGrayHeight;
	}
}
