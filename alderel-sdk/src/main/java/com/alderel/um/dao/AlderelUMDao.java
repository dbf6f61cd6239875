/*
 * Entry point the host app calls for certificate login, signing and signature checks. login and
 * sign first check that the certificate app's package is installed; if it is not, they show a
 * download dialog, wait on sLock until the dialog or the download wakes them, and return "".
 * Otherwise they split the "k=v&k=v" input, refuse a missing or empty required key with
 * "resultStatus=1&result=参数错误", start MainActivity with the values as extras, and wait on sLock
 * until MainActivity has stored its answer in Result. verifySign checks a returned signature
 * locally and needs no other app.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.um.util.CommonConst;
import com.alderel.um.util.UpdateUtil;
import com.alderel.um.util.WebUtil;

import java.security.cert.Certificate;
import java.util.Map;

import org.spongycastle.util.encoders.Base64;

public class AlderelUMDao {
	
	/**
	 * The Activity is needed for startActivity, runOnUiThread, the dialog and the package manager.
	 */
	private Activity mContext = null;

	private String mStrResValue = "";
	
	public static final String APP_PACK_NAME = "com.alderel.umandroid";

	public AlderelUMDao(Activity context)
	{
		mContext = context;
	}

	/**
	 * Shared monitor: login and sign wait on it, while MainActivity, this class's download dialog
	 * and UpdateUtil notify it; notify wakes one waiting call each time.
	 */
	public static final Object sLock = new Object();

	/**
	 * Blocks the calling thread, so call it off the main thread: the dialog and MainActivity that
	 * notify sLock run on the main thread. Returns the parameter error string, "" when the app is
	 * absent or an exception is thrown, or else whatever Result holds after the wake-up.
	 */
	public String login(String info) {
		//判断是否安装了指定应用
		if(!isAppInstalled(APP_PACK_NAME)){
			//提示是否去下载
			showUpdateDialog();
			// Whatever the user picks in the dialog, this call returns "" once woken.
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
		try {
			String strErr = "";
			Map<String, String> params = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			// The checks run in order and return before any activity starts; for example
			// "appID=a&bizSN=b" passes the first check and fails at the random number.
			if(params.get(CommonConst.PARAM_BIZSN) == null || "".equals(params.get(CommonConst.PARAM_BIZSN)) )
			{
				strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
				return strErr;
			}			
			extras.putString("ServiecNo", params.get(CommonConst.PARAM_BIZSN));

			if(params.get(CommonConst.PARAM_RANDOM_NUMBER) == null || "".equals(params.get(CommonConst.PARAM_RANDOM_NUMBER)) )
			{
				strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
				return strErr;
			}
			extras.putString("OriginInfo", params.get(CommonConst.PARAM_RANDOM_NUMBER));
			
			if(params.get(CommonConst.PARAM_APPID) == null || "".equals(params.get(CommonConst.PARAM_APPID)))
			{
				strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
				return strErr;
			}
			extras.putString("AppName", params.get(CommonConst.PARAM_APPID));

			// "1" selects MainActivity's login path; sign puts "2".
			extras.putString("OperateState", "1");

			// Optional values are copied only when the key is present; an empty value still goes
			// through, and MainActivity forwards it only when non-empty.
			if (params.get(CommonConst.PARAM_ACCOUNT_NAME) != null) {
				extras.putString("AccountName",
						params.get(CommonConst.PARAM_ACCOUNT_NAME));
			}

			if (params.get(CommonConst.PARAM_ACCOUNT_PWD) != null) {
				extras.putString("AccountPwd", params.get(CommonConst.PARAM_ACCOUNT_PWD));
			}
			intent.putExtras(extras);
			mContext.startActivity(intent);
			// Result is written on the main thread before MainActivity notifies, so reading it
			// after this wait gives that call's answer.
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			return "";
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Same flow as login, with PARAM_MESSAGE in place of the random number, an optional CertSN and
	 * OperateState "2"; an exception here is also shown as a toast.
	 */
	public String sign(String info) {
		//判断是否安装了指定应用
		if(!isAppInstalled(APP_PACK_NAME)) {
			//提示是否去下载
			showUpdateDialog();
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
		try {
			String strErr = "";
			Map<String, String> params = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if(params.get(CommonConst.PARAM_BIZSN) == null || "".equals(params.get(CommonConst.PARAM_BIZSN)) )
			{	
				strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
				return strErr;
			}
			extras.putString("ServiecNo", params.get(CommonConst.PARAM_BIZSN));

			if(params.get(CommonConst.PARAM_MESSAGE) == null || "".equals(params.get(CommonConst.PARAM_MESSAGE)) )
			{	
				strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
				return strErr;
			}
			extras.putString("OriginInfo", params.get(CommonConst.PARAM_MESSAGE));
			
			if(params.get(CommonConst.PARAM_APPID) == null || "".equals(params.get(CommonConst.PARAM_APPID)))
			{	
				strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");

				return strErr;
			}
			extras.putString("AppName", params.get(CommonConst.PARAM_APPID));

			if (params.get(CommonConst.PARAM_CERTSN) != null) {
				extras.putString("CertSN",
						params.get(CommonConst.PARAM_CERTSN));
			}

			extras.putString("OperateState", "2");
			intent.putExtras(extras);
			mContext.startActivity(intent);
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Copied to a final local so the anonymous Runnable can capture it.
			final String message = e.getMessage();
			// 在主线程中提示错误信息
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			});
			return "";
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Any failure, such as a missing key giving a null argument or bad Base64, is caught and
	 * reported as false.
	 */
	public boolean verifySign(String info) {
		boolean flag = false;
		try {
			Map<String, String> params = WebUtil.getURLRequest(info);
			flag = verifySign(params.get(CommonConst.PARAM_MESSAGE),
					params.get(CommonConst.PARAM_SIGNDATE),
					params.get(CommonConst.PARAM_CERT),
					params.get(CommonConst.PARAM_SIGNALG));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * The certificate string is first parsed as given (PEM text), then as Base64-decoded DER; the
	 * data is hashed as GBK bytes and the signature is Base64. For ASCII data such as "r123", GBK
	 * and UTF-8 bytes are the same.
	 */
	private boolean verifySign(String data, String sign, String certificate,
			String strSignatureAlgorithm) throws Exception {
		javasafeengine jse = new javasafeengine();
		Certificate cert = null;

		cert = jse.getCertFromBuffer(certificate.getBytes());
		if (cert == null) {
			cert = jse.getCertFromBuffer(Base64.decode(certificate));			
		}
		boolean result = jse.verifySign(data.getBytes("GBK"),
				Base64.decode(sign), strSignatureAlgorithm, cert, "SunRsaSign");
		return result;
	}

	/**
	 * 判断指定包名的apk是否安装;
	 * 
	 * @param uri
	 * @return true表示安装，false未安装;
	 */
	private boolean isAppInstalled(String uri) {
		// getPackageInfo throws NameNotFoundException when the package is absent; that exception
		// is the only signal used.
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns false when there is no active network, the active one is unavailable, or the lookup
	 * throws.
	 */
	private boolean isNetworkAvailable(Context context){
		boolean flag = false;
		try{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if(netWorkInfo != null && netWorkInfo.isAvailable())
			{
				flag = true;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * The dialog is built on the main looper through a Handler, because the calling thread goes on
	 * to block on sLock. Every way out wakes that call: Cancel and Back or an outside tap notify
	 * at once, Download without a network notifies at once, and Download with a network leaves the
	 * notify to UpdateUtil.
	 */
	private void showUpdateDialog(){
		try{
			Handler handler = new Handler(mContext.getMainLooper());
			Thread thread = new Thread() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							StringBuffer sb = new StringBuffer();
							sb.append("您还未安装移证通,请立即下载。");
							Dialog dialog = new AlertDialog.Builder(mContext)
									.setTitle("软件下载")
									.setMessage(sb.toString())
									// 设置确定按钮
									.setNegativeButton("下载",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// With a network, UpdateUtil notifies sLock once the
													// download ends, fails or is cancelled.
													if(isNetworkAvailable(mContext)) {
														UpdateUtil updateUtil = new UpdateUtil(mContext);
														updateUtil.showProgressBar();
													}else{
														// Without a network, the waiting call is woken now
														// so that it returns "".
														synchronized (sLock) {
															try {
																sLock.notify();
															} catch (Exception e) {
															}
														}

													}
												}
											})
									.setPositiveButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													synchronized (sLock) {
														try {
															sLock.notify();
														} catch (Exception e) {
														}
													}
													dialog.dismiss();
												}
											})
									// 返回键或点击对话框外取消，同样唤醒等待的调用
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											synchronized (sLock) {
												sLock.notify();
											}
										}
									}).create();
							dialog.show();
						}
					});
				}
			};
			thread.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
