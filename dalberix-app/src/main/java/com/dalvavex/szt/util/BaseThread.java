/*
 * Stop flag for thread subclasses: ThreadEnd() sets it and IsExit() polls it.
 */
package com.dalvavex.szt.util;

/**
 * 可结束的线程：run 循环到 IsExit() 为真
 */
public class BaseThread extends Thread {
	private volatile boolean mIsExit = false;

	public boolean IsExit() {
		return mIsExit;
	}

	public void ThreadEnd() {
		mIsExit = true;
	}
}
