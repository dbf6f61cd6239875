/*
 * Holds the face authentication server address, read from the app's default SharedPreferences
 * file. getInstance(Context) builds the shared instance and Init() reads the address, falling back
 * to a string-resource default. Callers such as UrlConnect then read it through
 * getInstance().getStrServerAddress().
 */
package com.dalvavex.szt.instance;

import android.content.Context;

import com.dalberix.R;
import com.dalvavex.szt.util.SharedPreferencesUtil;

/**
 * 应用设置，从 SharedPreferences 读取
 */
public class SharedPrefCfgInstance {
	/** 应用的默认设置文件 */
	public static final String SP_FILE_NAME = "com.dalberix_preferences";

	private static SharedPrefCfgInstance sInstance = null;

	private Context mContext;
	private boolean mIsInit = false;
	private String mStrServerAddress;

	private SharedPrefCfgInstance(Context context) {
		mContext = context;
	}

	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static SharedPrefCfgInstance getInstance() {
		return sInstance;
	}

	/**
	 * 为这个应用建立设置实例，Init() 后可用
	 */
	public static synchronized SharedPrefCfgInstance getInstance(Context context) {
		// Each call builds a new instance and replaces the shared one, so the address is null
		// again until Init() runs on it; the application context is kept, not the caller's.
		sInstance = new SharedPrefCfgInstance(context.getApplicationContext());
		return sInstance;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	public void Init() {
		mStrServerAddress = SharedPreferencesUtil.GetSpValueByKey(mContext, SP_FILE_NAME,
				mContext.getString(R.string.server_address_key), mContext.getString(R.string.server_address_defvalue));
		mIsInit = true;
	}

	/** 人脸认证服务地址 */
	public String getStrServerAddress() {
		return mStrServerAddress;
	}
}
