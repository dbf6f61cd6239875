/*
 * Lets a caller run a certificate login or signing through MainActivity as one blocking call, and
 * check a signature locally. login and sign parse the parameter string with WebUtil and check the
 * required keys. They pack those keys into extras for MainActivity, start it, and wait on the
 * static sLock until it is notified, then read the answer from Result.getPayResult. When the
 * package in APP_PACK_NAME is not installed, they show an install dialog instead, wait on the same
 * lock and return an empty string. The dialog and MainActivity run on the main looper while the
 * caller waits, so login and sign must be called from a background thread.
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
import com.alderel.um.util.UpdateUtil;
import com.alderel.um.util.WebUtil;

import java.security.cert.Certificate;
import java.util.Map;

import org.spongycastle.util.encoders.Base64;

public class AlderelUMDao {
    public static final String APP_PACK_NAME = "com.alderel.umandroid";
    // Callers block on this lock until the started activity or the install dialog releases it
    public static final Object sLock = new Object();
    /**
     * Activity used to start MainActivity, look up packages, build the dialog and show toasts.
     */
    private Activity mContext = null;
    private String mStrResValue = "";

    public AlderelUMDao(Activity activity) {
        this.mContext = activity;
    }

    /**
     * bizSN, randomNumber and appID must be present and non-empty, and become ServiecNo,
     * OriginInfo and AppName with OperateState "1". If any is missing, the call returns
     * "resultStatus=1&result=参数错误" at once, without starting MainActivity or waiting.
     */
    public String login(String strparam) {
        String resStr = "";
        if (!isAppInstalled(APP_PACK_NAME)) {
            showUpdateDialog();
            synchronized (sLock) {
                try {
                    // Woken by the dialog's Cancel button, its cancel listener, or its download
                    // button when no network is available; this path then returns an empty string.
                    sLock.wait();
                    resStr = "";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Map<String, String> paramMap = WebUtil.getURLRequest(strparam);
                Intent intent = new Intent(this.mContext, MainActivity.class);
                Bundle bundle = new Bundle();
                if (paramMap.get("bizSN") == null || "".equals(paramMap.get("bizSN"))) {
                    resStr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                    return resStr;
                }
                bundle.putString("ServiecNo", paramMap.get("bizSN"));
                if (paramMap.get("randomNumber") == null || "".equals(paramMap.get("randomNumber"))) {
                    resStr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                    return resStr;
                }
                bundle.putString("OriginInfo", paramMap.get("randomNumber"));
                if (paramMap.get("appID") == null || "".equals(paramMap.get("appID"))) {
                    resStr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                    return resStr;
                }
                bundle.putString("AppName", paramMap.get("appID"));
                bundle.putString("OperateState", "1");
                // Optional account fields are copied even when empty; MainActivity leaves empty
                // ones out of what it forwards.
                if (paramMap.get("accountName") != null) {
                    bundle.putString("AccountName", paramMap.get("accountName"));
                }
                if (paramMap.get("accountPassword") != null) {
                    bundle.putString("AccountPwd", paramMap.get("accountPassword"));
                }
                intent.putExtras(bundle);
                // startActivity returns at once, so this wait is what makes login synchronous;
                // MainActivity notifies sLock after storing a result, or a cancel string on Back.
                this.mContext.startActivity(intent);
                synchronized (sLock) {
                    try {
                        sLock.wait();
                        resStr = "";
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                return resStr;
            }
            // Reads what MainActivity handed to Result.setPayResult before notifying, e.g.
            // "resultStatus=1&result=操作取消" when Back was pressed before any result.
            this.mStrResValue = Result.getPayResult();
            resStr = this.mStrResValue;
        }
        return resStr;
    }

    /**
     * Same flow as login with OperateState "2": bizSN, message and appID are required and become
     * ServiecNo, OriginInfo and AppName, and an optional certsn becomes CertSN.
     */
    public String sign(String strparam) {
        String resStr = "";
        if (!isAppInstalled(APP_PACK_NAME)) {
            showUpdateDialog();
            synchronized (sLock) {
                try {
                    sLock.wait();
                    resStr = "";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Map<String, String> paramMap = WebUtil.getURLRequest(strparam);
                Intent intent = new Intent(this.mContext, MainActivity.class);
                Bundle bundle = new Bundle();
                if (paramMap.get("bizSN") == null || "".equals(paramMap.get("bizSN"))) {
                    resStr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                    return resStr;
                }
                bundle.putString("ServiecNo", paramMap.get("bizSN"));
                if (paramMap.get("message") == null || "".equals(paramMap.get("message"))) {
                    resStr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                    return resStr;
                }
                bundle.putString("OriginInfo", paramMap.get("message"));
                if (paramMap.get("appID") == null || "".equals(paramMap.get("appID"))) {
                    resStr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                    return resStr;
                }
                bundle.putString("AppName", paramMap.get("appID"));
                if (paramMap.get("certsn") != null) {
                    bundle.putString("CertSN", paramMap.get("certsn"));
                }
                bundle.putString("OperateState", "2");
                intent.putExtras(bundle);
                this.mContext.startActivity(intent);
                synchronized (sLock) {
                    try {
                        sLock.wait();
                        resStr = "";
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Unlike login, a failure here also shows the exception message as a toast before
                // returning an empty string.
                Toast.makeText(this.mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                return "";
            }
            // A successful sign result uses the keys cert, signatureAlgorithm and signatureValue,
            // the names verifySign(String) reads; that method also needs a message key, which this
            // result lacks.
            this.mStrResValue = Result.getPayResult();
            resStr = this.mStrResValue;
        }
        return resStr;
    }

    /**
     * Any exception is caught and yields false, e.g. a missing cert key that leaves the private
     * overload with null. So false means either a bad signature or unusable input.
     */
    public boolean verifySign(String strparam) {
        boolean result = false;
        try {
            Map<String, String> paramMap = WebUtil.getURLRequest(strparam);
            result = verifySign(paramMap.get("message"), paramMap.get("signatureValue"), paramMap.get("cert"), paramMap.get("signatureAlgorithm"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean verifySign(String szOriginData, String szSignValue, String szCert, String strSignatureAlgorithm) throws Exception {
        javasafeengine jse = new javasafeengine();
        // The certificate may arrive either raw or Base64-encoded
        Certificate cert = jse.getCertFromBuffer(szCert.getBytes());
        if (cert == null) {
            cert = jse.getCertFromBuffer(Base64.decode(szCert));
        }
        // The message is checked as its GBK bytes, so it must equal the signed bytes in that
        // encoding, and signatureValue must be Base64 text.
        return jse.verifySign(szOriginData.getBytes("GBK"), Base64.decode(szSignValue), strSignatureAlgorithm, cert, "SunRsaSign");
    }

    /**
     * uri is a package name; getPackageInfo throws NameNotFoundException for a package that is not
     * installed, leaving installed false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = this.mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * True only for an active network that reports itself available; no active network, or any
     * exception, gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean isNetworkUp = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                if (netWorkInfo.isAvailable()) {
                    isNetworkUp = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkUp;
    }

    /**
     * The dialog is posted to the main looper so it can show while the calling thread sits in
     * sLock.wait(). The new thread only performs that post, and the method returns right after
     * starting it.
     */
    private void showUpdateDialog() {
        try {
            Handler handler = new Handler(this.mContext.getMainLooper());
            Thread thread = new Thread() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer sb = new StringBuffer();
                            sb.append("您还未安装移证通,请立即下载。");
                            // The negative button downloads and the positive one cancels. Cancel,
                            // Back or an outside tap, and download without a network each notify
                            // sLock once.
                            Dialog dialog = new AlertDialog.Builder(mContext).setTitle("软件下载").setMessage(sb.toString()).setNegativeButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With a network the download is handed to UpdateUtil and this
                                    // handler returns without notifying sLock, so the waiting
                                    // caller is not woken here.
                                    if (isNetworkAvailable(mContext)) {
                                        UpdateUtil updateUtil = new UpdateUtil(mContext);
                                        updateUtil.showProgressBar();
                                        return;
                                    }
                                    synchronized (AlderelUMDao.sLock) {
                                        try {
                                            AlderelUMDao.sLock.notify();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized (AlderelUMDao.sLock) {
                                        try {
                                            AlderelUMDao.sLock.notify();
                                        } catch (Exception e) {
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // 返回键或点击对话框外取消，同样唤醒等待的调用
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    synchronized (AlderelUMDao.sLock) {
                                        AlderelUMDao.sLock.notify();
                                    }
                                }
                            }).create();
                            dialog.show();
                        }
                    });
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
