package com.talrebex.ops.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * 按格式输出日期
	 * @param pattern 格式，如 yyyyMMddHHmmss
	 * @param date 日期
	 * @return
	 */
	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
