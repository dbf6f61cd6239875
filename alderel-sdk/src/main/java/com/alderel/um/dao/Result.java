/*
 * Keeps a single result string in a static volatile field, so a main-thread write is visible to
 * the waiting thread.
 */
package com.alderel.um.dao;

/**
 * 登录签名结果：MainActivity 设置，AlderelUMDao 在 sLock 被通知后读取
 */
public class Result {
	private static volatile String sPayResult = "";

	public static void setPayResult(String result) {
		sPayResult = result;
	}

	public static String getPayResult() {
		return sPayResult;
	}
}
