package com.dalvavex.szt.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalberix.R;

/**
 * 人脸认证结果
 */
public class AuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
	}
}
