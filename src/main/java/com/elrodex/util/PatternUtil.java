/*
 * Validates an email address and a mobile number by requiring the whole string to match a regular
 * expression.
 */
package com.elrodex.util;

import java.util.regex.Pattern;

public class PatternUtil {
	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 大陆手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobile) {
		return Pattern.matches("^1[3-9][0-9]{9}$", mobile);
	}
}
