/*
 * Runs face authentication end to end. The settings point at a local FaceServer, and the
 * launcher's PictureActivity captures a supplied face picture. The AuthActivity it starts posts
 * the photo and shows the server's code and description. Running the same intent again after the
 * server stops checks what is shown when no server answers.
 */
package com.dalvavex.szt.activity;

import static com.dalvavex.szt.activity.PictureActivityTest.button;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalberix.R;
import com.dalvavex.stubs.FaceServer;
import com.dalvavex.stubs.ShadowSuppliedCamera;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	/** Starts AuthActivity with the intent and waits for the answer that it shows. */
	private static AuthActivity authenticate(Intent intent) throws InterruptedException {
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		TextView result = (TextView) auth.findViewById(R.id.auth_result);
		// Waits up to about ten seconds (1000 rounds of 10 ms) for the result view to get text,
		// idling the main looper each round so posted UI updates run. It returns even if no text
		// came, leaving the assertion to fail.
		for (int i = 0; i < 1000 && result.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return auth;
	}

	private static String text(AuthActivity auth, int id) {
		return ((TextView) auth.findViewById(id)).getText().toString();
	}

	@Test
	public void faceAuthenticationFromTheLauncher() throws Exception {
		FaceServer server = new FaceServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The server address has to be in the preference file before the settings instance
			// reads it.
			SharedPreferencesUtil.ModifySpFile(app, SharedPrefCfgInstance.SP_FILE_NAME,
					app.getString(R.string.server_address_key), server.getAddress());
			// Builds the shared settings instance from this application, replacing any instance
			// left by an earlier test.
			SharedPrefCfgInstance.getInstance(app);
			ShadowSuppliedCamera.setPicture(PictureActivityTest.picture(true));
			PictureActivity picture = PictureActivityTest.launch(new Intent()
					.putExtra(AuthActivity.EXTRA_PERSON_NAME, "张三").putExtra(AuthActivity.EXTRA_PERSON_ID, "110101199001011234"));
			button(picture, R.id.camera_btn).performClick();
			Intent next = shadowOf(picture).getNextStartedActivity();

			AuthActivity auth = authenticate(next);
			assertEquals(String.valueOf(FaceServer.SUCCESS), text(auth, R.id.auth_result));
			assertEquals(FaceServer.INFO[FaceServer.SUCCESS], text(auth, R.id.auth_result_description));
			// The server keeps the photo of the last passing request, which must equal the JPEG of
			// the frame that the camera view holds.
			assertArrayEquals(BmpUtil.Bitmap2Bytes(PictureActivityTest.camera(picture).getCurFrame()), server.getLastPhoto());

			server.stop();
			// With the server stopped, the same intent now shows -15 instead of a server result
			// code.
			assertEquals("-15", text(authenticate(next), R.id.auth_result));
		} finally {
			// Stopping again in finally frees the port even when an assertion above fails.
			server.stop();
		}
	}
}
