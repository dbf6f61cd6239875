/*
 * Stand-in for the device camera under Robolectric: takePicture hands the JPEG callback the
 * picture that a run supplies with setPicture (Robolectric's own camera hands it an empty array).
 */
package com.dalvavex.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowSuppliedCamera extends ShadowCamera {
	private static byte[] sPicture = new byte[0];

	@RealObject
	private Camera mCamera;

	public static void setPicture(byte[] jpeg) {
		sPicture = jpeg;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(sPicture, mCamera);
		}
	}
}
