/*
 * Called by CameraViewActivity after each capture, which ignores the returned boolean.
 */
package com.dalvavex.szt.instance;

/**
 * 拍照完成后的回调
 */
public interface AfterPictureInterfaceCallBack {
	boolean AfterTakePicture();
}
