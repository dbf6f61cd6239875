/*
 * Stand-in for the certificate app (package com.alderel.umandroid), which can't be had here.
 * It signs OriginInfo (GBK bytes, SHA1withRSA) with its own test certificate (certapp.p12) when
 * its button is pressed, and answers Back with a cancel (Code 1).
 * A run installs it with install() and hands its answer to the caller with answer(), as Android would.
 */
package com.alderel.umandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.spongycastle.util.encoders.Base64;

public class DaoActivity extends Activity {
	public static final String PACKAGE = "com.alderel.umandroid";
	/** the ID number of the test certificate's holder */
	public static final String ID_NUMBER = "110101199001011234";
	private static final char[] PASSWORD = "umtest".toCharArray();

	private Button mSignButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSignButton = new Button(this);
		mSignButton.setText("签名");
		mSignButton.setOnClickListener(v -> sign());
		setContentView(mSignButton);
	}

	private void sign() {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(DaoActivity.class.getResourceAsStream("certapp.p12"), PASSWORD);
			String alias = store.aliases().nextElement();
			X509Certificate cert = (X509Certificate) store.getCertificate(alias);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign((PrivateKey) store.getKey(alias, PASSWORD));
			signature.update(getIntent().getStringExtra("OriginInfo").getBytes("GBK"));
			Intent data = new Intent();
			data.putExtra("Sign", Base64.toBase64String(signature.sign()));
			data.putExtra("Cert", Base64.toBase64String(cert.getEncoded()));
			data.putExtra("Code", 0);
			data.putExtra("UniqueID", ID_NUMBER);
			data.putExtra("CertSN", cert.getSerialNumber().toString(16));
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent().putExtra("Code", 1));
		finish();
	}

	/** Registers the certificate app's package, so that the SDK finds it installed. */
	public static void install(Context context) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Runs the request that caller started for a result, signs or cancels, and hands the answer back. */
	public static void answer(Activity caller, boolean confirm) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		ActivityController<DaoActivity> dao = Robolectric.buildActivity(DaoActivity.class, request.intent).setup();
		if (confirm) {
			dao.get().mSignButton.performClick();
		} else {
			dao.get().onBackPressed();
		}
		ShadowActivity shadow = shadowOf(dao.get());
		shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Runs a blocking SDK call off the main thread, as an app does, and returns once it waits. */
	public static FutureTask<String> call(Callable<String> sdkCall) throws InterruptedException {
		FutureTask<String> task = new FutureTask<String>(sdkCall);
		Thread thread = new Thread(task);
		thread.start();
		while (!task.isDone() && thread.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}
}
