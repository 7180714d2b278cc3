/*
 * Formats a past timestamp in milliseconds as relative text for display.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Just now within a minute, then minutes and hours ago, and the date from a day on.
	 */
	public static String friendDate(long time) {
		// A future time gives a negative span and shows as just now; 90 minutes gives 1 hour by
		// integer division.
		long passed = System.currentTimeMillis() - time;
		if (passed < MINUTE) {
			return "刚刚";
		} else if (passed < HOUR) {
			return passed / MINUTE + "分钟前";
		} else if (passed < 24 * HOUR) {
			return passed / HOUR + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
