/*
 * Gives callers one place to map resource ids by theme; the id comes back unchanged.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

public class ThemeUtils {

	/**
	 * The app has one theme, so a resource is used as it is given.
	 */
	public static int themingResInFrame(Context context, int resId) {
		return resId;
	}
}
