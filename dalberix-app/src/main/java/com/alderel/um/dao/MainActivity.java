/*
 * Reads its request from the launching intent's extras in onCreate, shows the matching layout and
 * forwards the request at once by explicit component, then reacts to the reply in
 * onActivityResult. A success reply is formatted into a resultStatus=...&result=... query string
 * and turns Back into plain completion. A cancel reply turns the exit button into a retry that
 * relaunches the same request. strResult does double duty: it holds the original text until a
 * success reply overwrites it with the result string. Back before any success stores a cancel
 * result instead.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.javasafeengine;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;

/**
 * Hands a login (OperateState 1) or signing (2) request to an external app's DaoActivity. The
 * result string goes to Result.setPayResult, and AlderelUMDao.sLock is notified before this activity
 * finishes.
 */
public class MainActivity extends Activity 
{   
	//主窗口的返回值
	private String strResult = "";
	/*
	 * 数字证书签名
	 */
	private String strSign = "";
	/*
	 * 交易流水号
	 */
	private String strServiecNo = "";
	/*
	 * 数字证书的证书序列号
	 */
	private String strCertSN = "";
	
	/*
	 * 数字证书
	 */
	private String strCert = "";
	
	private String strAppName = "";
	private String strAppURL = "";
	private String strUniCode = "";
	private String strAccName = "";
	private String strAccPwd = "";
	
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to tell the two
	 * replies apart.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;//登录请求码
	private static final int SIGN_REQUEST_CODE = 2;//签名请求码
	
	/**
	 * Compared with operateState; any value other than 2, such as 0 or 3, takes the login path.
	 */
	public final int LOG_TYPE_LOGIN = 1;
	public final int LOG_TYPE_SIGN  = 2;
	
	//包名和登录主窗口类名
	private final String UM_PACKAGE_NAME = "com.alderel.umandroid";
	/**
	 * Explicit target for both requests; if that app is absent, startActivityForResult throws and
	 * the launch methods catch it and show a toast instead.
	 */
	private final String UM_CLASS_NAME = "com.alderel.umandroid.DaoActivity";
	
	private final String LOGIN_RESULT_OK_DESC = "数字证书登录成功";
	private final String SIGN_RESULT_OK_DESC = "数字证书签名成功";
	
	/**
	 * Request type parsed from OperateState; it also picks which layout ShowResultDlg and
	 * ShowCancelDlg adjust.
	 */
	private int operateState = 0;
	
	/**
	 * Status written into the result string; it starts at 1 so Back before any reply reports
	 * resultStatus=1, and a cancel reply overwrites it with that reply's Code.
	 */
	private int resState = 1;
	
	/**
	 * Set on a success reply; from then on Back only notifies and finishes, keeping the success
	 * result instead of replacing it with a cancel result.
	 */
	private boolean bLock = false;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null and OperateState a decimal string; parseInt throws
        // NumberFormatException on null or non-numeric text, so the activity fails to start.
        Intent intent = getIntent();
        
        /*
         * 操作类型:1登录,2签名
         */
        operateState = Integer.parseInt(intent.getExtras().getString("OperateState"));
        
        /*
         * 需要登录签名的原文
         */
        strResult = intent.getExtras().getString("OriginInfo");
        
        // At this point strResult holds the original text; the login success branch reads it back
        // as randomNumber before replacing it.
        strServiecNo = intent.getExtras().getString("ServiecNo");
        strAppName = intent.getExtras().getString("AppName");
        // The null checks keep the "" defaults, which ShowLoginActivity treats as absent.
        if(intent.getExtras().getString("AccountName")!=null){
		strAccName = intent.getExtras().getString("AccountName");
        }
        if(intent.getExtras().getString("AccountPwd")!=null){  
		strAccPwd = intent.getExtras().getString("AccountPwd");
        }
        //根据操作：登录或者签名跳入不同的窗口
        if(operateState == LOG_TYPE_SIGN){/* 数字证书签名 */        
			strCertSN = intent.getExtras().getString("CertSN");
			// The layout is set before the launch because the result and cancel dialogs later look
			// up views in it by name through MResource.
			setContentView(MResource.getIdByName(this, "layout", "alderel_sign_activity"));		
			
			ShowSignActivity();
		}else{/* 数字证书登录 */
			setContentView(MResource.getIdByName(this, "layout", "alderel_login_activity"));
			ShowLoginActivity();
		}
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() 
	{
		if(bLock)
		{
			DoResultActivity();
		}
		else
		{
			showExitFrame();
		}		
	}

	/*
	 * 取消操作，设置取消结果并退出
	 */
	private void showExitFrame() 
	{
		// With the default resState this gives resultStatus=1&result=操作取消; after a cancel reply it
		// carries that reply's Code instead.
		strResult = String.format("resultStatus=%s&result=%s", resState+"", "操作取消");
		Result.setPayResult(strResult);
		
		/*
		 * 通知登录签名主接口，有返回结果
		 */
		synchronized (AlderelUMDao.sLock) {
			// notify must run while holding sLock's monitor, otherwise it throws
			// IllegalMonitorStateException; the result is stored first so it is already in place
			// when the waiting thread wakes.
			try {
				AlderelUMDao.sLock.notify();
			} catch (Exception e) {
			}
		}
		finish();
	}
	
	/*
	* 启动数字证书登录活动 
	 * @return void
	 */
	private void ShowLoginActivity()
	{
		try 
		{
			Intent intent = new Intent();
			intent.setClassName(UM_PACKAGE_NAME, UM_CLASS_NAME);
			
			Bundle bundle = new Bundle();
			bundle.putString("OriginInfo", strResult);
			bundle.putString("ServiecNo", strServiecNo);
			bundle.putString("AppName", strAppName);
			
			// Always sends 1, even when the incoming OperateState was some other non-2 value.
			bundle.putString("OperateState", "1");
			// Empty account fields are left out of the bundle rather than sent as "".
			if(!"".equals(strAccName))
				bundle.putString("AccountName", strAccName);
			if(!"".equals(strAccPwd))
				bundle.putString("AccountPwd", strAccPwd);
			intent.putExtras(bundle);
			
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText( this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	* 启动数字证书签名活动 
	 * @return void
	 */
	private void ShowSignActivity()
	{
		try 
		{
			Intent intent = new Intent();
			intent.setClassName(UM_PACKAGE_NAME, UM_CLASS_NAME);
			
			Bundle bundle = new Bundle();
			bundle.putString("OriginInfo", strResult);
			bundle.putString("ServiecNo", strServiecNo);
			bundle.putString("AppName", strAppName);
			
			// No account fields go on the signing path; CertSN is forwarded as read in onCreate,
			// possibly null.
			bundle.putString("CertSN", strCertSN);
			bundle.putString("OperateState", "2");
			intent.putExtras(bundle);
			
			startActivityForResult(intent, SIGN_REQUEST_CODE);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText( this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * @param operState：调用的类型，登录或者签名
	* 设置签名成功后的结果信息 
	 * @return void
	 */
	private void ShowResultDlg(int operState)
	{
		// Works on the layout chosen in onCreate: the signing layout has separate label and view
		// rows plus three buttons, while the login layout has a single sign_text view and
		// btn_exit.
		if(operState == LOG_TYPE_SIGN)
		{
			DoResultActivity();
			
			((TextView) findViewById(MResource.getIdByName(this, "id", "textSignLabel"))).setVisibility(View.VISIBLE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "textSignView"))).setVisibility(View.VISIBLE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "textSignView"))).setText(strSign);
			
			((TextView) findViewById(MResource.getIdByName(this, "id", ("CertSnLabel")))).setVisibility(View.VISIBLE);
			((TextView) findViewById(MResource.getIdByName(this, "id", ("CertSnView")))).setVisibility(View.VISIBLE);
			((TextView) findViewById(MResource.getIdByName(this, "id", ("CertSnView")))).setText(strCertSN);
			
			((TextView) findViewById(MResource.getIdByName(this, "id", "AppLabel"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "AppView"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "URLLabel"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "URLView"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "textOrgLabel"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "textOrgView"))).setVisibility(View.GONE);
	
			// ok and back are hidden, and exit becomes the only button, relabelled 完成, which
			// notifies and finishes.
			Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_ok"));
			okBtn.setVisibility(View.GONE);    
            Button backBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_back"));
            backBtn.setVisibility(View.GONE);
            Button exitBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
            exitBtn.setVisibility(View.VISIBLE);   
            exitBtn.setText("完成");
            exitBtn.setOnClickListener(new OnClickListener()
            {
					@Override
					public void onClick(View v) 
					{
						DoResultActivity();
					}
            	
            }
            );
		}
		else
		{
			DoResultActivity();	
			((TextView) findViewById(MResource.getIdByName(this, "id", "sign_text"))).setText(strSign);
			
			Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
            okBtn.setText("完成");          
            okBtn.setOnClickListener(new OnClickListener()
            {
					@Override
					public void onClick(View v) 
					{
						DoResultActivity();
					}
            	
            }
            );
		}	
	}
	
	/**
	 * Turns btn_exit into a retry: on the signing layout it reads 签名 and calls ShowSignActivity,
	 * on the login layout 登陆 and ShowLoginActivity. A cancel leaves strResult holding the original
	 * text, so the same request is sent again.
	 */
	private void ShowCancelDlg(int operState)
	{
		if(operState == LOG_TYPE_SIGN)
		{
			Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_ok"));
			okBtn.setVisibility(View.GONE);    
            Button backBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_back"));
            backBtn.setVisibility(View.GONE);
                       	
			((TextView) findViewById(MResource.getIdByName(this, "id", "AppLabel"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "AppView"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "URLLabel"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "URLView"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "textOrgLabel"))).setVisibility(View.GONE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "textOrgView"))).setVisibility(View.GONE);
	
			Button exitBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			exitBtn.setVisibility(View.VISIBLE); 	
			exitBtn.setText("签名");
			exitBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ShowSignActivity();
				}
				
			}
			);
		}
		else
		{			
			Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
            okBtn.setText("登陆");          
            okBtn.setOnClickListener(new OnClickListener()
            {
					@Override
					public void onClick(View v) 
					{
						ShowLoginActivity();
					}
            	
            }
            );
		}	
	}
	
	/*
	* 通知登录签名主接口，有返回结果 
	 * @return void
	 */
	private void DoResultActivity()
	{
		//通知登录签名主接口，有返回结果
		synchronized (AlderelUMDao.sLock) {
			// Unlike showExitFrame it stores nothing, leaving the last value passed to
			// Result.setPayResult as it is.
			try {
				AlderelUMDao.sLock.notify();
			} 
			catch (Exception e) {}
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK stores the result and locks Back; RESULT_CANCELED with Code 1, or with no data,
		// offers a retry, and other codes leave the screen as it is.
		switch (requestCode) {
		// =======================================================================
		// 登录结果读取
		case LOGIN_REQUEST_CODE:
			if (resultCode == RESULT_OK) 
			{
				bLock=true;
				// A success reply is expected to carry extras; Bundle.getInt yields 0 when Code is
				// missing.
				Bundle bundle = data.getExtras();
				strSign = bundle.getString("Sign");
				strCert = bundle.getString("Cert");
				resState = bundle.getInt("Code"); 
				strUniCode = bundle.getString("UniqueID");	
				// Order matters: strResult is read here as randomNumber while it still holds
				// OriginInfo, and only then replaced. Example: Code 0, ServiecNo S1 and OriginInfo
				// R1 give resultStatus=0&result=数字证书登录成功&bizSN=S1&randomNumber=R1&idNumber=...
				strResult = String.format("resultStatus=%s&result=%s&bizSN=%s&randomNumber=%s&idNumber=%s&Cert=%s&signatureAlgorithm=%s&signatureValue=%s", 
						resState, LOGIN_RESULT_OK_DESC, strServiecNo, strResult, strUniCode,strCert,"SHA1withRSA",strSign);				
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);				
		    }
			if (resultCode == RESULT_CANCELED) 
			{	
	    	    // Code 1, or no data at all, counts as a user cancel here.
	    	    resState = data == null ? 1 : data.getIntExtra("Code", 0); 
	    	    if(resState == 1)
	    	    {
	    	    	Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
	    	    	ShowCancelDlg(operateState);
	    	    }
            }
			break;
			// =======================================================================
			// 签名结果读取
		case SIGN_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				bLock=true;
				Bundle bundle = data.getExtras();
				strSign = bundle.getString("Sign");
				strCert = bundle.getString("Cert");
				// The reply's CertSN replaces the requested one and is what ShowResultDlg
				// displays.
				strCertSN = bundle.getString("CertSN");
				resState = bundle.getInt("Code"); 
				strUniCode = bundle.getString("UniqueID");				

				Date date=new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				sdf.format(date);
				// Unlike the login string, this one has no randomNumber and writes the certificate
				// key as lower-case cert.
				strResult=String.format("resultStatus=%s&result=%s&bizSN=%s&idNumber=%s&cert=%s&signatureAlgorithm=%s&signatureValue=%s",resState,SIGN_RESULT_OK_DESC,strServiecNo,strUniCode,strCert,"SHA1withRSA",strSign);

				Result.setPayResult(strResult);
				
				ShowResultDlg(operateState);				
			}
			if (resultCode == RESULT_CANCELED) 
			{
				// getIntExtra defaults to 0, so a reply without Code is not treated as a cancel
				// and the screen stays as it is.
				resState = data == null ? 1 : data.getIntExtra("Code", 0); 
				if(resState == 1)
				{
					Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
					ShowCancelDlg(operateState);
				}
			}			
			break;

		}		
	}
	
	//从证书扩展项中获取证书唯一标识号码
	private String getPersonID(String strCert)
	{
		javasafeengine jse = new javasafeengine();
		byte[] bCert = Base64.decode(strCert);		
		Certificate oCert = jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate) oCert;
		
		//获取个人证书扩展信息标识号码
		String sCertUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1", oX509Cert);		
		
		if("".equals(sCertUnicode) || sCertUnicode == null)
		{
			// 获取组织证书扩展信息标识号码
			 sCertUnicode = jse.getCertExtInfo("1.2.156.1.8888.148", oX509Cert);	
		}
		
		String strRet = sCertUnicode;
		
		int iPos = sCertUnicode.indexOf("SF");
		if(iPos != -1)
		{
			//去掉编码前的"SF"前缀
			strRet= sCertUnicode.substring(2);
		}
		
		return strRet;		
	}
}
