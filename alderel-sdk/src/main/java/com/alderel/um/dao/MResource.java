/*
 * Looks up a resource id by type and name in the running app's package; getIdentifier returns 0
 * when nothing matches.
 */
package com.alderel.um.dao;

import android.content.Context;

/**
 * 按名称取运行中应用的资源id：SDK 以 jar 发布，布局和设置在应用里
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
