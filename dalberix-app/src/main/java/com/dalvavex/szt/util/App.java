/*
 * Static helpers that an activity calls from its own lifecycle and key handlers. They kill the
 * process, show the window over the lock screen while taking pictures, finish the activity on
 * Back, and hold back the camera key.
 */
package com.dalvavex.szt.util;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * 应用级操作：退出、锁屏和按键处理
 */
public class App {
	public static void ExitApp() {
		// Kills the current process at once, so no further activity lifecycle callbacks run.
		Process.killProcess(Process.myPid());
	}

	/**
	 * 拍照时窗口显示在锁屏之上并解开非安全锁屏，离开时恢复
	 */
	public static void setLockScreenAndPattern(Activity activity, boolean bShow) {
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		if (bShow)
			activity.getWindow().addFlags(flags);
		else
			activity.getWindow().clearFlags(flags);
	}

	/**
	 * 返回键退出应用
	 */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// Only the first press of Back finishes the activity; repeats from a held key return
		// false, so the caller's default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			activity.finish();
			return true;
		}
		return false;
	}

	/**
	 * 拍照键留给界面上的拍照按钮，不让系统相机应用抢走相机
	 */
	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		// True marks the camera key as handled, but only if the caller returns this value from its
		// own dispatchKeyEvent.
		return event.getKeyCode() == KeyEvent.KEYCODE_CAMERA;
	}
}
