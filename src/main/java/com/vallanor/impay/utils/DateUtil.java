/*
 * Formats the current time with fixed patterns through one private helper. The helper builds a new
 * formatter on each call and fixes the locale, so the output does not follow the device's language
 * settings.
 */
package com.vallanor.impay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的几种格式
 */
public class DateUtil {

	/** 年月日时分秒：yyyyMMddHHmmss，用作拍照文件名 */
	public static String getCurrentTime2Second() {
		return format("yyyyMMddHHmmss");
	}

	/** 交易日期：yyyyMMdd */
	public static String getCurrentTimeFormType1() {
		return format("yyyyMMdd");
	}

	/** 交易时间：HHmmss */
	public static String getCurrentTimeFormType2() {
		return format("HHmmss");
	}

	private static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
