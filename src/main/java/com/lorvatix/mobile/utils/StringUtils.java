/*
 * Returns an empty string for null and any other string unchanged.
 */
package com.lorvatix.mobile.utils;

public class StringUtils {

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
