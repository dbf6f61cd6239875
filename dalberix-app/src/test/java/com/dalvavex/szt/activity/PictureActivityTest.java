/*
 * Tests the capture screen: its layout on start, a good capture that goes on to AuthActivity, and
 * a flat gray capture that is rejected. The static helpers launch the manifest's launcher activity
 * with extras, build JPEGs for ShadowSuppliedCamera and reach the embedded CameraViewActivity.
 * AuthActivityTest reuses them.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalberix.R;
import com.dalvavex.stubs.ShadowSuppliedCamera;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

	/** Starts the manifest's launcher activity, as the home screen does. */
	@SuppressWarnings("unchecked")
	static PictureActivity launch(Intent extras) throws Exception {
		// Going through getLaunchIntentForPackage checks that the manifest's launcher is
		// PictureActivity; otherwise the cast on return fails.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalberix");
		intent.putExtras(extras);
		// The class comes from the intent's component name, so the test builds whatever activity
		// the manifest declares.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (PictureActivity) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** A JPEG picture: a light oval on a dark ground where face is true, one flat gray otherwise. */
	static byte[] picture(boolean face) {
		// A 480x640 portrait picture. The oval spans x 140 to 340 and y 160 to 460, centred at
		// 240,310, close to the picture's centre at 240,320.
		Bitmap bmp = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(face ? Color.DKGRAY : Color.GRAY);
		if (face) {
			android.graphics.Paint paint = new android.graphics.Paint();
			paint.setColor(Color.rgb(230, 190, 160));
			canvas.drawOval(140, 160, 340, 460, paint);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG quality 90. The app re-encodes its frame at 100 through BmpUtil, so the tests
		// compare against that encoding and not these bytes.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static Button button(Activity activity, int id) {
		return (Button) activity.findViewById(id);
	}

	static CameraViewActivity camera(PictureActivity activity) {
		// The camera view runs as the current child activity in PictureActivity's
		// LocalActivityManager.
		return (CameraViewActivity) activity.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void startShowsTheCameraViewWithTheGreenFrame() throws Exception {
		PictureActivity activity = launch(new Intent());
		FrameLayout frame = (FrameLayout) activity.findViewById(R.id.CameraActivity_TakeInfo);
		// the child window's decor view, a root namespace of its own
		View child = frame.getChildAt(0);
		View green = child.findViewById(R.id.GreenSurface);
		assertNotNull(child.findViewById(R.id.SurfaceView1));
		assertEquals(View.VISIBLE, green.getVisibility());
		assertEquals(activity.getString(R.string.camera_capture_btn), button(activity, R.id.camera_btn).getText().toString());
		// The next button starts at half alpha and not clickable, until a capture is accepted.
		assertEquals(0.5f, button(activity, R.id.login_btn_next).getAlpha(), 0.001f);
		assertFalse(button(activity, R.id.login_btn_next).isClickable());

		Point screen = DisplayUtil.getScreenMetrics(activity);
		// The overlay is drawn into a screen-sized bitmap so its pixels can be sampled. A corner
		// pixel has to be black at alpha 200, and the centre visible with more green than red.
		Bitmap drawn = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
		green.draw(new Canvas(drawn));
		int margin = drawn.getPixel(2, 2);
		int centre = drawn.getPixel(screen.x / 2, screen.y / 2);
		assertEquals(200, Color.alpha(margin));
		assertEquals(0, Color.red(margin) + Color.green(margin) + Color.blue(margin));
		assertTrue(Color.green(centre) > Color.red(centre) && Color.alpha(centre) > 0);
	}

	@Test
	public void aGoodCaptureGoesOnToAuthentication() throws Exception {
		// ShadowSuppliedCamera returns this JPEG as the captured picture.
		ShadowSuppliedCamera.setPicture(picture(true));
		PictureActivity activity = launch(new Intent().putExtra("PersonName", "张三"));
		button(activity, R.id.camera_btn).performClick();

		// After an accepted capture, the button shows the preview text and next becomes fully
		// opaque and clickable. AuthActivity is started at once, with PersonName passed through.
		assertEquals(activity.getString(R.string.camera_preview_btn), button(activity, R.id.camera_btn).getText().toString());
		assertEquals(1f, button(activity, R.id.login_btn_next).getAlpha(), 0.001f);
		assertTrue(button(activity, R.id.login_btn_next).isClickable());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", next.getStringExtra("PersonName"));
		OFDataParam held = new OFDataParam();
		// The engine's packed data has to equal the JPEG of the current frame, which shows that
		// the captured photo reached the engine.
		InvokeSoLib.getInstance().getDataBuffer(held);
		assertArrayEquals(BmpUtil.Bitmap2Bytes(camera(activity).getCurFrame()), held.DataBuf);
	}

	@Test
	public void aFlatCaptureIsRetakenUntilTheThirdTry() throws Exception {
		ShadowSuppliedCamera.setPicture(picture(false));
		PictureActivity activity = launch(new Intent());
		Button next = button(activity, R.id.login_btn_next);
		// Pressing next before any capture only shows the picture_none toast.
		next.performClick();
		assertEquals(activity.getString(R.string.picture_none), ShadowToast.getTextOfLatestToast());

		// Each of two flat captures gives the no-face toast and leaves the capture button text,
		// next and the empty frame as they were.
		for (int i = 0; i < 2; i++) {
			button(activity, R.id.camera_btn).performClick();
			assertEquals(activity.getString(R.string.picture_face_none), ShadowToast.getTextOfLatestToast());
			assertEquals(activity.getString(R.string.camera_capture_btn), button(activity, R.id.camera_btn).getText().toString());
			assertFalse(next.isClickable());
			assertNull(camera(activity).getCurFrame());
		}
		// Nothing has been started yet. The third capture is accepted even though it is flat,
		// which enables next and starts AuthActivity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		button(activity, R.id.camera_btn).performClick();
		assertTrue(next.isClickable());
		assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
