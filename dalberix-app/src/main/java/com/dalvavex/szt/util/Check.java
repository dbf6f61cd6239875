/*
 * Treats both null and a zero-length string as empty.
 */
package com.dalvavex.szt.util;

public class Check {
	public static boolean IsStringNULL(String str) {
		return str == null || str.length() == 0;
	}
}
