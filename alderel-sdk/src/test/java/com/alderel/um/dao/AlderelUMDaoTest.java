/*
 * Robolectric tests that run the blocking login and sign calls in FutureTasks, then use
 * DaoActivity to answer for the certificate app on the started MainActivity. They cover a signed
 * answer, bad parameters, Back, a cancel followed by retries, and the download dialog when the app
 * is absent. Answers are parsed with WebUtil.getURLRequest and signatures are checked with
 * dao.verifySign.
 */
package com.alderel.um.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.stubs.DownloadServer;
import com.alderel.umandroid.DaoActivity;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.alderel.um.util.WebUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlderelUMDaoTest {
	private Activity host;
	private AlderelUMDao dao;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		dao = new AlderelUMDao(host);
	}

	/** The MainActivity that the SDK call started. */
	private MainActivity started() {
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(MResource.getIdByName(activity, "id", id))).getText().toString();
	}

	@Test
	public void loginReturnsTheSignedAnswer() throws Exception {
		DaoActivity.install(host);
		// login blocks on sLock, so it goes through DaoActivity.call, leaving the test thread free
		// to drive the activities.
		FutureTask<String> login = DaoActivity.call(() -> dao.login("appID=app1&bizSN=biz1&randomNumber=r123"));
		MainActivity main = started();
		DaoActivity.answer(main, true);
		// The timeout turns a missing notify into a failure after five seconds instead of a hang.
		Map<String, String> answer = WebUtil.getURLRequest(login.get(5, TimeUnit.SECONDS));
		assertEquals("0", answer.get("resultStatus"));
		assertEquals("数字证书登录成功", answer.get("result"));
		assertEquals("biz1", answer.get("bizSN"));
		assertEquals("r123", answer.get("randomNumber"));
		assertEquals(DaoActivity.ID_NUMBER, answer.get("idNumber"));
		assertEquals("SHA1withRSA", answer.get("signatureAlgorithm"));
		assertEquals(answer.get("signatureValue"), text(main, "sign_text"));
		// The login answer echoes randomNumber, so the returned signature must verify over "r123"
		// with the returned certificate.
		assertTrue(dao.verifySign("message=r123&signatureValue=" + answer.get("signatureValue")
				+ "&cert=" + answer.get("Cert") + "&signatureAlgorithm=SHA1withRSA"));
	}

	@Test
	public void missingOrEmptyParametersAreRefused() throws Exception {
		DaoActivity.install(host);
		// Empty bizSN, missing randomNumber and missing appID; each must fail before any activity
		// starts, as checked below.
		for (String info : new String[] {"appID=a&bizSN=&randomNumber=r", "appID=a&bizSN=b", "bizSN=b&randomNumber=r"}) {
			assertEquals("resultStatus=1&result=参数错误", dao.login(info));
		}
		assertEquals("resultStatus=1&result=参数错误", dao.sign("appID=a&bizSN=b&message="));
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void backBeforeAnAnswerCancels() throws Exception {
		DaoActivity.install(host);
		FutureTask<String> login = DaoActivity.call(() -> dao.login("appID=a&bizSN=b&randomNumber=r"));
		// Back before any reply goes through showExitFrame, which reports resState 1.
		started().onBackPressed();
		assertEquals("resultStatus=1&result=操作取消", login.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void aCancelInTheCertificateAppOffersARetry() throws Exception {
		DaoActivity.install(host);
		FutureTask<String> login = DaoActivity.call(() -> dao.login("appID=a&bizSN=b&randomNumber=r"));
		MainActivity main = started();
		// A cancel with code 1 shows the toast and turns btn_exit into the "登陆" retry, while login
		// keeps waiting.
		DaoActivity.answer(main, false);
		assertEquals("操作取消", ShadowToast.getTextOfLatestToast());
		Button retry = (Button) main.findViewById(MResource.getIdByName(main, "id", "btn_exit"));
		assertEquals("登陆", retry.getText().toString());
		assertFalse(login.isDone());
		retry.performClick();
		// the certificate app may also be left with no answer at all
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(login.isDone());
		// A retry followed by a success reply finally wakes login.
		retry.performClick();
		DaoActivity.answer(main, true);
		assertTrue(login.get(5, TimeUnit.SECONDS).startsWith("resultStatus=0&result=数字证书登录成功"));
	}

	@Test
	public void signReturnsTheSignedAnswerAndShowsTheCertSN() throws Exception {
		DaoActivity.install(host);
		FutureTask<String> sign = DaoActivity.call(() -> dao.sign("appID=a&bizSN=b&message=pay 100"));
		MainActivity main = started();
		DaoActivity.answer(main, true);
		Map<String, String> answer = WebUtil.getURLRequest(sign.get(5, TimeUnit.SECONDS));
		assertEquals("数字证书签名成功", answer.get("result"));
		// Filled from the CertSN in the sign reply.
		assertFalse(text(main, "CertSnView").isEmpty());
		String verify = "signatureValue=" + answer.get("signatureValue") + "&cert=" + answer.get("cert")
				+ "&signatureAlgorithm=" + answer.get("signatureAlgorithm");
		assertTrue(dao.verifySign("message=pay 100&" + verify));
		// Changing the message must make the same signature fail.
		assertFalse(dao.verifySign("message=pay 900&" + verify));
	}

	@Test
	public void withoutTheCertificateAppTheDownloadDialogShows() throws Exception {
		FutureTask<String> login = DaoActivity.call(() -> dao.login("appID=a&bizSN=b&randomNumber=r"));
		// BUTTON_POSITIVE is the "取消" button, which notifies sLock; idling runs any posted
		// main-thread work.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", login.get(5, TimeUnit.SECONDS));
		// Back, or a tap outside the dialog, cancels it as well
		login = DaoActivity.call(() -> dao.login("appID=a&bizSN=b&randomNumber=r"));
		// cancel() fires the dialog's OnCancelListener, which also notifies.
		latestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", login.get(5, TimeUnit.SECONDS));

		String url = host.getString(MResource.getIdByName(host, "string", "alderel_update_url"));
		// Serves 100,000 bytes at the URL that UpdateUtil reads from the app's resources.
		DownloadServer server = new DownloadServer(url, new byte[100000]);
		try {
			login = DaoActivity.call(() -> dao.login("appID=a&bizSN=b&randomNumber=r"));
			// BUTTON_NEGATIVE is "下载"; the notify comes only after UpdateUtil's posts to the main
			// thread have run, so the loop keeps idling the main looper until login finishes.
			latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			while (!login.isDone()) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals("", login.get());
			Intent install = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer intent points at the downloaded file, which must hold all 100,000
			// bytes.
			assertEquals(100000, new java.io.File(install.getData().getPath()).length());
		} finally {
			server.stop();
		}
	}

	/**
	 * showUpdateDialog posts the dialog from a new thread, so this polls, idling the main looper
	 * each time, until a dialog is showing.
	 */
	private AlertDialog latestDialog() throws InterruptedException {
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
