/*
 * Splits "k=v&k=v" into a map: pairs with no "=" or an empty key are dropped, a repeated key keeps
 * its last value, and "bizSN=" maps to "".
 */
package com.alderel.um.util;

import java.util.HashMap;
import java.util.Map;

public class WebUtil {
	/**
	 * "k=v&k=v" 转为 Map；只在第一个 "=" 处分开，Base64 值末尾的 "=" 留在值里
	 */
	public static Map<String, String> getURLRequest(String request) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : request.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return params;
	}
}
