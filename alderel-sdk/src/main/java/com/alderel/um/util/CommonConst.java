/*
 * Holds shared string constants naming parameter keys: appID, bizSN, random number, message,
 * certificate and its serial, signature and algorithm, and login account name and password.
 */
package com.alderel.um.util;

public class CommonConst {
	public static final String PARAM_APPID         = "appID";
	public static final String PARAM_BIZSN         = "bizSN";
	public static final String PARAM_RANDOM_NUMBER = "randomNumber";	
	public static final String PARAM_MESSAGE       = "message";
	public static final String PARAM_CERT		   = "cert";
	public static final String PARAM_CERTSN		   = "certsn";
	/**
	 * Despite the constant's name, this key holds the signature value itself.
	 */
	public static final String PARAM_SIGNDATE	   = "signatureValue";
	public static final String PARAM_SIGNALG       = "signatureAlgorithm";
	public static final String PARAM_ACCOUNT_NAME  = "accountName"; // 登陆时验证的指定账号名称
	public static final String PARAM_ACCOUNT_PWD   = "accountPassword"; // 登陆时验证的指定账号名称的密码
}
