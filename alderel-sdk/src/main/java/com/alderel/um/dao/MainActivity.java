/*
 * Activity started by AlderelUMDao that forwards a login or sign request to the certificate app
 * and turns its reply into the result string. onCreate reads the extras, shows the login or sign
 * layout and calls startActivityForResult; onActivityResult formats "resultStatus=..&result=..",
 * stores it in Result, then wakes the waiting SDK call through AlderelUMDao.sLock. A cancel reply
 * with code 1 keeps the activity open with a retry button, and Back either stores a cancel result
 * and wakes the call, or, once an answer has arrived, only wakes it and finishes.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.javasafeengine;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;

public class MainActivity extends Activity {
	/**
	 * strResult first holds OriginInfo (the random number or the message) and is later overwritten
	 * by the final result string.
	 */
	private String strResult = "",strSign = "",strServiecNo = "",strCertSN = "",strCert = "",strAppName = "",strAppURL = "",strUniCode= "",strAccName="",strAccPwd="";
	/**
	 * resState starts at LOGIN_SIGN_FAILURE, so a Back before any reply reports resultStatus=1.
	 */
	private static final int LOGIN_SIGN_FAILURE = 1;
	private static final int LOGIN_SIGN_SUCCESS = 2;
	/**
	 * Used both as startActivityForResult request codes and as the OperateState values.
	 */
	public final int LOG_TYPE_LOGIN = 1;
	public final int LOG_TYPE_SIGN = 2;

	private final String UM_PACKAGE_NAME = "com.alderel.umandroid";
	private final String UM_CLASS_NAME = "com.alderel.umandroid.DaoActivity";
	
	private final String LOGIN_RESULT_OK_DESC = "数字证书登录成功";
	private final String SIGN_RESULT_OK_DESC = "数字证书签名成功";
	
	private int operateState = 0;
	private int resState = LOGIN_SIGN_FAILURE;
	/**
	 * Set once the certificate app returns RESULT_OK; after that Back only wakes the caller,
	 * because Result already holds the answer.
	 */
	private boolean bLock = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		// Any OperateState other than 2 takes the login path below.
		operateState =Integer.parseInt(intent.getExtras().getString("OperateState"));
		strResult = intent.getExtras().getString("OriginInfo");
		strServiecNo = intent.getExtras().getString("ServiecNo");
		strAppName = intent.getExtras().getString("AppName");
		
		// Account name and password stay "" when absent, and ShowLoginActivity forwards only
		// non-empty values.
		if(intent.getExtras().getString("AccountName")!=null)
		{
			strAccName = intent.getExtras().getString("AccountName");
		}
		
		if(intent.getExtras().getString("AccountPwd")!=null)
		{
			strAccPwd = intent.getExtras().getString("AccountPwd");
		}
		
		if(operateState == LOG_TYPE_SIGN){
			strCertSN = intent.getExtras().getString("CertSN");

			// Layouts and views are looked up by name through MResource, since they live in the
			// host app's resources.
			setContentView(MResource.getIdByName(this, "layout", "alderel_sign_activity"));
			ShowSignActivity();
		}
		else
		{
			setContentView(MResource.getIdByName(this, "layout", "alderel_login_activity"));
			ShowLoginActivity();
		}
	}
	@Override
	public void onBackPressed() {
		if(bLock) {
			DoResultActivity();
		}else {
			showExitFrame();
		}
	}
	private void showExitFrame() {

		// resState is 1 unless a cancel reply carried another code, so a plain Back yields
		// "resultStatus=1&result=操作取消".
		strResult =  String.format("resultStatus=%s&result=%s",resState,"操作取消");
		// Stored before the notify, so the woken call reads this value.
		Result.setPayResult(strResult); 
		synchronized (AlderelUMDao.sLock) {
			try {
				AlderelUMDao.sLock.notify();
			} catch (Exception e)
			{
			}
		}
		finish();	
		
	}
	
	/**
	 * Targets the certificate app's activity by explicit package and class; request code 1 routes
	 * its reply to the login case. If the activity cannot be started, the exception is caught, a
	 * toast is shown and this activity stays open.
	 */
	private void ShowLoginActivity() {
		try {
			Intent intent = new Intent();
			intent.setClassName(UM_PACKAGE_NAME, UM_CLASS_NAME);
			Bundle extras = new Bundle();
			extras.putString("OriginInfo", strResult);
			extras.putString("ServiecNo", strServiecNo);
			extras.putString("AppName", strAppName);
			extras.putString("OperateState", "1");
			if(!"".equals(strAccName)) {
				extras.putString("AccountName", strAccName);
			}
			if(!"".equals(strAccPwd)) {
				extras.putString("AccountPwd", strAccPwd);
			}
			intent.putExtras(extras);
			startActivityForResult(intent, LOG_TYPE_LOGIN);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as the login request but with request code 2, and CertSN is always put, even when it is
	 * null.
	 */
	private void ShowSignActivity() {
		try {
			Intent intent = new Intent();
			intent.setClassName(UM_PACKAGE_NAME, UM_CLASS_NAME);
			Bundle extras = new Bundle();
			extras.putString("OriginInfo", strResult);
			extras.putString("ServiecNo", strServiecNo);
			extras.putString("AppName", strAppName);
			extras.putString("CertSN", strCertSN);
			extras.putString("OperateState", "2");
			intent.putExtras(extras );
			startActivityForResult(intent, LOG_TYPE_SIGN);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * DoResultActivity runs first, waking the caller and calling finish(); finish does not tear
	 * the views down at once, so they can still be filled. The "完成" button calls DoResultActivity
	 * again, and a notify with no waiter has no effect.
	 */
	private void ShowResultDlg(int opeState) {
		if(opeState == LOG_TYPE_SIGN){
			DoResultActivity();
			/* 数字证书签名成功 */
			((TextView)findViewById(MResource.getIdByName(this, "id", "textSignLabel"))).setVisibility(View.VISIBLE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "textSignView"))).setVisibility(View.VISIBLE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "textSignView"))).setText(strSign);
			((TextView)findViewById(MResource.getIdByName(this, "id", "CertSnLabel"))).setVisibility(View.VISIBLE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "CertSnView"))).setVisibility(View.VISIBLE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "CertSnView"))).setText(strCertSN);
			
			/* 应用,url,组织机构代码全部设置为隐藏 */
			((TextView)findViewById(MResource.getIdByName(this, "id", "AppLabel"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "AppView"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "URLLabel"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "URLView"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "textOrgLabel"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "textOrgView"))).setVisibility(View.GONE);
			
			/* 确认隐藏 */
			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_ok"));
			okBtn.setVisibility(View.GONE);

			/* 返回隐藏 */
			Button backBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_back"));
			backBtn.setVisibility(View.GONE);
			
			/* 设置完成按钮 */
			Button exitBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			exitBtn.setVisibility(View.VISIBLE);
			exitBtn.setText("完成");
			exitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DoResultActivity();
				}
			});

		}else
		{
			DoResultActivity();
			((TextView)findViewById(MResource.getIdByName(this, "id", "sign_text"))).setText(strSign);
			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			okBtn.setText("完成");
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DoResultActivity();
				}
			});
		}
	}
	/**
	 * Keeps this activity open and turns btn_exit into a retry that resends the same request; the
	 * SDK call stays blocked until a later reply or Back.
	 */
	private void ShowCancelDlg(int opeState) {
		if(opeState == LOG_TYPE_SIGN){
			/* 确认隐藏 */
			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_ok"));
			okBtn.setVisibility(View.GONE);

			/* 返回隐藏 */
			Button backBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_back"));
			backBtn.setVisibility(View.GONE);
			/* 应用,url,组织机构代码全部隐藏 */
			((TextView)findViewById(MResource.getIdByName(this, "id", "AppLabel"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "AppView"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "URLLabel"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "URLView"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "textOrgLabel"))).setVisibility(View.GONE);
			((TextView)findViewById(MResource.getIdByName(this, "id", "textOrgView"))).setVisibility(View.GONE);
			/* 设置签名按钮 */
			Button exitBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			exitBtn.setVisibility(View.VISIBLE);
			exitBtn.setText("签名");
			exitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShowSignActivity();
				}
			});
		}else {
			/* 登陆取消 */
			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			okBtn.setText("登陆");
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShowLoginActivity();
				}
			});
		}

	}
	/**
	 * Wakes the waiting call, which then reads whatever Result holds, and closes this activity.
	 */
	private void DoResultActivity() {
			synchronized (AlderelUMDao.sLock) {
				try {
					AlderelUMDao.sLock.notify();
				} catch (Exception e)
				{
				}
			}
			finish(); 
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The case is chosen by requestCode, while ShowResultDlg and ShowCancelDlg get
		// operateState to pick the layout.
		switch (requestCode) {
			case LOG_TYPE_LOGIN:
				if (resultCode == RESULT_OK) {
					bLock = true;
					Bundle bundle = data.getExtras();
					strSign= bundle.getString("Sign");/* 导出的摘要签名 */
					strCert= bundle.getString("Cert");/* 导出的用户证书 */
					// The reply's Code becomes resultStatus; the tests' success reply makes it
					// "0".
					resState = bundle.getInt("Code");/* 导出的错误码 */
					strUniCode= bundle.getString("UniqueID");/* 导出的唯一标识 */
					// strResult still holds OriginInfo here, so the random number is echoed as
					// randomNumber before strResult is replaced; for "randomNumber=r123" the
					// result contains "&randomNumber=r123&".
					strResult =  String.format("resultStatus=%s&result=%s&bizSN=%s&randomNumber=%s&idNumber=%s&Cert=%s&signatureAlgorithm=%s&signatureValue=%s",resState, LOGIN_RESULT_OK_DESC,strServiecNo,strResult,strUniCode,strCert,"SHA1withRSA",strSign);
					Result.setPayResult(strResult);/* 设置返回结果 */
					ShowResultDlg(operateState);
				}				
				// A separate if rather than else. No data counts as LOGIN_SIGN_FAILURE, and data
				// without Code reads 0; only code 1 shows the toast and the retry button.
				if (resultCode == RESULT_CANCELED) {
					resState = data == null ? LOGIN_SIGN_FAILURE : data.getIntExtra("Code", 0);
					if (resState == LOGIN_SIGN_FAILURE) {
						Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
						ShowCancelDlg(operateState);
					}
				}
				break;
			case LOG_TYPE_SIGN:
				if (resultCode == RESULT_OK) {
					bLock = true;
					Bundle bundle = data.getExtras();
					strSign = bundle.getString("Sign");/* 导出的摘要签名 */
					strCert = bundle.getString("Cert");/* 导出的用户证书 */
					// The CertSN in the reply replaces the one sent, and ShowResultDlg displays
					// it.
					strCertSN = bundle.getString("CertSN");
					
					resState = bundle.getInt("Code");/* 导出的错误码 */
					strUniCode= bundle.getString("UniqueID");/* 导出的唯一标识 */

					Date now=new Date();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					sdf.format(now);
					// Unlike the login result, this one has no randomNumber and names the
					// certificate "cert" in lower case, so readers must use the matching key.
					strResult =  String.format("resultStatus=%s&result=%s&bizSN=%s&idNumber=%s&cert=%s&signatureAlgorithm=%s&signatureValue=%s",resState,SIGN_RESULT_OK_DESC,strServiecNo,strUniCode,strCert,"SHA1withRSA",strSign);
					Result.setPayResult(strResult);/* 设置返回结果 */

					ShowResultDlg(operateState);
				}
				if (resultCode == RESULT_CANCELED) {
					resState = data == null ? LOGIN_SIGN_FAILURE : data.getIntExtra("Code", 0);
					if (resState == LOGIN_SIGN_FAILURE) {
						Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
						ShowCancelDlg(operateState);
					}
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Decodes a Base64 certificate and reads an identifier extension, trying a second OID when the
	 * first gives "". If the text contains "SF" anywhere, the first two characters are dropped, so
	 * "SF123" becomes "123".
	 */
	private String getPersonID(String strCert) 
	{
		String strRet = "";
		javasafeengine jse = new javasafeengine();
		byte[] bCert = Base64.decode(strCert);
		Certificate oCert = jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate) oCert;
		String sCertUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1", oX509Cert);
	  if("".equals(sCertUnicode) || sCertUnicode == null)
	  {
	  	sCertUnicode = jse.getCertExtInfo("1.2.156.1.8888.148",oX509Cert);
	  }
	  strRet = sCertUnicode;
	  if(sCertUnicode.indexOf("SF") != -1)
	  	strRet = sCertUnicode.substring(2);
	  return strRet;
	}
}
