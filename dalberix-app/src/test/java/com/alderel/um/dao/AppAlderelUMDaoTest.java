/*
 * Drives the app's copy of the certificate SDK under Robolectric through four steps: a download
 * offer, a login, a signature and its verification. Each blocking SDK call runs on a worker thread
 * through DaoActivity.call while the test idles the main looper. DaoActivity.answer plays the
 * certificate app's part, and results come back as URL-encoded text that WebUtil.getURLRequest
 * splits into fields.
 */
package com.alderel.um.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.um.util.WebUtil;
import com.alderel.umandroid.DaoActivity;
import com.dalberix.R;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's own copy of the SDK, with the app's layouts. */
@RunWith(RobolectricTestRunner.class)
public class AppAlderelUMDaoTest {

	@Test
	public void loginSignAndVerifyInsideTheApp() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AlderelUMDao dao = new AlderelUMDao(host);
		// without the certificate app, Back on the download offer answers ""
		FutureTask<String> offer = DaoActivity.call(() -> dao.login("appID=a&bizSN=b0&randomNumber=r0"));
		// The offer dialog is raised from the worker thread, so the looper is idled until it
		// shows.
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Cancelling the dialog acts as Back, which lets the waiting login return an empty string.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", offer.get(5, TimeUnit.SECONDS));
		// Registering the certificate app's package lets later calls go on to start it instead of
		// offering the download.
		DaoActivity.install(host);

		FutureTask<String> login = DaoActivity.call(() -> dao.login("appID=a&bizSN=b1&randomNumber=r1"));
		Intent started = shadowOf(host).getNextStartedActivity();
		// Builds the activity that the SDK started, the app's MainActivity, which in turn asks the
		// certificate app for a result.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		// the certificate app left with no answer at all offers a retry
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		((Button) main.findViewById(R.id.btn_exit)).performClick();
		// After the retry, answer takes the newest request for a result and signs it. The screen's
		// sign_text has to show the same signatureValue that the login returned.
		DaoActivity.answer(main, true);
		Map<String, String> answer = WebUtil.getURLRequest(login.get(5, TimeUnit.SECONDS));
		assertEquals("数字证书登录成功", answer.get("result"));
		assertEquals(answer.get("signatureValue"), ((TextView) main.findViewById(R.id.sign_text)).getText().toString());

		FutureTask<String> sign = DaoActivity.call(() -> dao.sign("appID=a&bizSN=b2&message=m1"));
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		DaoActivity.answer(main, true);
		answer = WebUtil.getURLRequest(sign.get(5, TimeUnit.SECONDS));
		assertEquals("数字证书签名成功", answer.get("result"));
		assertFalse(((TextView) main.findViewById(R.id.CertSnView)).getText().toString().isEmpty());
		String verify = "&signatureValue=" + answer.get("signatureValue") + "&cert=" + answer.get("cert") + "&signatureAlgorithm=SHA1withRSA";
		// Both checks reuse the signature and certificate made over m1, so the m1 message verifies
		// and m2 fails.
		assertTrue(dao.verifySign("message=m1" + verify));
		assertFalse(dao.verifySign("message=m2" + verify));
	}
}
