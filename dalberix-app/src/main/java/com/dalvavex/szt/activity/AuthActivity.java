/*
 * Sends one person's details through CopyOfUploadPhotoThread as soon as the activity is created
 * and shows the code and text that come back. onCreate fills a PersonTask from three string extras
 * and starts the thread with mHandler. That handler runs on the main looper, so the TextViews are
 * only touched there.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.dalberix.R;
import com.dalvavex.szt.instance.CopyOfUploadPhotoThread;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.InvokeSoLib;

/**
 * 人脸认证：上传自拍照比对，显示服务端结果
 */
public class AuthActivity extends Activity {
	//启动本窗体时带的参与人信息
	public static final String EXTRA_PERSON_NAME = "PersonName";
	public static final String EXTRA_PERSON_ID = "PersonID";
	public static final String EXTRA_PHONE = "Mobilephone";

	private TextView mAuthResult;
	private TextView mAuthResultDescription;

	//what 为服务端 Result（上传或应答失败时为 -15），obj 为服务端 info
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mAuthResult.setText(String.valueOf(msg.what));
			mAuthResultDescription.setText(msg.obj == null ? "" : msg.obj.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		mAuthResult = (TextView) findViewById(R.id.auth_result);
		mAuthResultDescription = (TextView) findViewById(R.id.auth_result_description);

		PersonTask person = new PersonTask();
		person.setStrPersonName(_getExtra(EXTRA_PERSON_NAME));
		person.setStrPersonId(_getExtra(EXTRA_PERSON_ID));
		person.setPhone(_getExtra(EXTRA_PHONE));
		//有人脸引擎时自拍照已通过检查
		person.setbBodySuccess(InvokeSoLib.getInstance() != null);
		// A new thread starts on every onCreate, so recreating the activity starts another upload.
		new CopyOfUploadPhotoThread(person, mHandler).start();
	}

	/**
	 * Missing extras become empty strings, so PersonTask never gets null for these fields.
	 */
	private String _getExtra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}
}
