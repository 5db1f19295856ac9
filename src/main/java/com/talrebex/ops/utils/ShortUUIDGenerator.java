/*
 * Builds random strings over 26 + 26 + 10 = 62 letters and digits.
 */
package com.talrebex.ops.utils;

import java.security.SecureRandom;

/**
 * 随机字符串生成器
 */
public class ShortUUIDGenerator {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 生成指定长度的随机字母数字串
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) gives each character an equal chance; a length of 0 yields "", and a
			// negative length throws from the StringBuilder constructor.
			builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return builder.toString();
	}
}
