/*
 * Reads the screen size and converts dp to px from the context's display metrics.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/**
	 * 屏幕宽高，单位px
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
