/*
 * Returns a random UUID as its 36-character hyphenated string.
 */
package com.dalvavex.szt.util;

import java.util.UUID;

public class GuidUtil {
	public static String CreateGuid() {
		return UUID.randomUUID().toString();
	}
}
