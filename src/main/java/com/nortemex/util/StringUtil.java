/*
 * Static string checks plus a helper that returns an MD5 hex digest.
 */
package com.nortemex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * null、空串或只有空白字符时返回true
	 */
	public static boolean isBlank(String str) {
		// trim strips only characters up to U+0020, so a string of full-width spaces is not blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null或空串时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 邮箱格式检查
	 */
	public static boolean isEmail(String email) {
		if (isBlank(email)) {
			return false;
		}
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 密码签名：UTF-8字节的MD5，小写十六进制
	 */
	public static String createSign(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			// Each digest byte becomes two hex characters, so the 16-byte MD5 result gives 32;
			// masking after the shift maps a negative byte such as 0xAB to 'a' and then 'b'.
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
