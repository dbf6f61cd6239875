/*
 * Runs a camera preview on a SurfaceView and, on request, captures a picture cropped to a centred
 * rectangle. onResume opens a camera and onPause releases it, so the camera is held only while the
 * activity is in front; surfaceCreated connects the preview to the surface. takeRectPicture stores
 * the crop in mCurFrame and then calls the registered AfterPictureInterfaceCallBack, which can
 * read it through getCurFrame.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalberix.R;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.util.DisplayUtil;

import java.io.IOException;

/**
 * 相机预览子窗体：PictureActivity 把它的界面放进 CameraActivity_TakeInfo
 */
@SuppressWarnings("deprecation")
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback {
	private Camera mCamera = null;
	private Bitmap mCurFrame = null;																		//拍下的中心矩形照片
	private AfterPictureInterfaceCallBack mAfterPictureCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childactivity_camera_view);
		((SurfaceView) findViewById(R.id.SurfaceView1)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//自拍用前置相机，没有时用第一个相机
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Keeps the highest-index front-facing camera, or 0 if none faces front; e.g. with back at
		// 0 and front at 1 it opens 1.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				cameraId = i;
		}
		mCamera = Camera.open(cameraId);
		// Rotates only the on-screen preview; the JPEG bytes given to onPictureTaken are not
		// rotated by this call.
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			}
		} catch (IOException e) {
			Log.e("CameraPreview", "preview display", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void startPreview() {
		if (mCamera != null)
			mCamera.startPreview();
	}

	/**
	 * 拍照，截取屏幕中心矩形对应的部分保存，然后回调
	 */
	public void takeRectPicture() {
		if (mCamera == null)
			return;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (picture != null) {
					Point screen = DisplayUtil.getScreenMetrics(CameraViewActivity.this);
					// Scales the on-screen rect to picture pixels and clamps it to the picture;
					// e.g. a 2000-px-wide picture, 1000-px screen and 400-px rect give w = 800 and
					// x offset 600.
					int w = Math.min(picture.getWidth(), PictureActivity.DST_CENTER_RECT_WIDTH * picture.getWidth() / screen.x);
					int h = Math.min(picture.getHeight(), PictureActivity.DST_CENTER_RECT_HEIGHT * picture.getHeight() / screen.y);
					setmCurFrame(Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h));
				}
				// Runs even when decoding failed, in which case mCurFrame still holds the previous
				// frame or null.
				if (mAfterPictureCallback != null)
					mAfterPictureCallback.AfterTakePicture();
			}
		});
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	public void setmCurFrame(Bitmap curFrame) {
		mCurFrame = curFrame;
	}

	public AfterPictureInterfaceCallBack getAfterPictureCallback() {
		return mAfterPictureCallback;
	}

	public void setAfterPictureCallback(AfterPictureInterfaceCallBack callback) {
		mAfterPictureCallback = callback;
	}
}
