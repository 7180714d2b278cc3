/*
 * Null-tolerant string checks: blank means null or only whitespace, and two nulls count as equal.
 */
package com.dormevio.zhiyue.android.utils;

public class StringUtils {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
