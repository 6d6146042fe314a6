/*
 * Hashes text with MD5, and records a login by writing a suffixed password digest and an iswx flag
 * to two private preference files.
 */
package com.elrodex.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/** MD5摘要，32位小写十六进制 */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
				// leading zeros, so the 16 digest bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 登录后只存密码的摘要（同微信登录），iswx 为 1 时资料页按摘要核对密码
	 */
	public static void savePassword(Context context, String password) {
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("password", md5(password + "@4!@#$%@")).commit();
		context.getSharedPreferences("iswxlogin", Context.MODE_PRIVATE).edit().putString("iswx", "1").commit();
	}
}
