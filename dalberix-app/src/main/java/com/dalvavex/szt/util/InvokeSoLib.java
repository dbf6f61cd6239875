/*
 * JNI bridge to the face engine library, loaded once in the static block; callers check
 * getInstance() for null before use. Init() starts a detection, gray and JPEG selfie data and
 * per-index photos are handed in or read out, and getDataBuffer packs the stored photos into an
 * OFDataParam.
 */
package com.dalvavex.szt.util;

import android.util.Log;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

/**
 * 人脸引擎 libfaceengine 的 JNI 接口；库加载不了时 getInstance() 为 null
 */
public class InvokeSoLib {
	private static InvokeSoLib sInstance = null;

	static {
		try {
			System.loadLibrary("faceengine");
			sInstance = new InvokeSoLib();
		} catch (UnsatisfiedLinkError e) {
			Log.e("InvokeSoLib", "face engine not loaded: " + e.getMessage());
		}
	}

	public static InvokeSoLib getInstance() {
		return sInstance;
	}

	/** 开始新的一次检测，清空引擎保存的照片 */
	public native int Init();

	/** 检查自拍照灰度数据：小于0出错，0合格，1-5为各种不合格原因 */
	public native int checkSelfPhotoGrayBuffer(byte[] grayBuf, int width, int height);

	public native int setSelfPhotoJpgBuffer(byte[] jpgBuf);

	/** 最佳人脸照片数量 */
	public native int getOFPhotoNum();

	public native int getPhotoNV21Buffer(int index, NV21PhotoBufParam outParam);

	public native int setPhotoJpgBuffer(int index, byte[] jpgBuf);

	/** 打包引擎保存的照片 */
	public native int getDataBuffer(OFDataParam outParam);
}
