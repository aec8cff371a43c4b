/*
 * Static helpers for hex and BCD conversion, GBK decoding, dates and log files, used by the
 * message builders and transport.
 */
package com.syberex.sdk;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 十六进制/BCD/字节转换, 日期和日志的小工具
 */
public class Util {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 字节数组转大写十六进制串 */
	public static String B2Hex(byte[] b) {
		return BinToHex(b, 0, b.length);
	}

	/** 从start起len个字节转大写十六进制串 */
	public static String BinToHex(byte[] b, int start, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = start; i < start + len; i++) {
			// Shifting and then masking with 0x0f avoids sign extension, so (byte) 0xA5 prints as
			// "A5" and not as a negative value.
			sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/** 一个字节的十六进制串 */
	public static String toHex(byte b) {
		return "" + HEX[(b >> 4) & 0x0f] + HEX[b & 0x0f];
	}

	/** 无符号字节值 0~255 */
	public static int UnB(byte b) {
		return b & 0xff;
	}

	/** 十六进制串(大小写均可)转字节数组, 奇数个字符时末位补0 */
	public static byte[] HexToBin(String hex) {
		if (hex.length() % 2 != 0) {
			// Odd input is padded on the right: "123" becomes "1230", giving bytes 0x12 0x30; a
			// non-hex pair makes parseInt throw NumberFormatException.
			hex += "0";
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** 字节(ASCII/GBK)转字符串 */
	public static String BytesToString(byte[] b) {
		return BytesToString(b, 0, b.length);
	}

	public static String BytesToString(byte[] b, int start, int len) {
		try {
			return new String(b, start, len, "GBK");
		} catch (Exception e) {
			// If GBK decoding throws, the bytes are decoded with the platform default charset.
			return new String(b, start, len);
		}
	}

	/** 两位年份, 如2015年为15 */
	public static int GetYear() {
		return Calendar.getInstance().get(Calendar.YEAR) % 100;
	}

	/** 月份 1~12 */
	public static int GetMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** 当前日期 YYMMDD, 如150321 */
	public static int GetIntYYMMDD() {
		Calendar c = Calendar.getInstance();
		// Returns an int, so leading zeros vanish: 2009-11-05 gives 9 * 10000 + 11 * 100 + 5 =
		// 91105.
		return GetYear() * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** ASCII数字金额(分)转6字节BCD(12位,左补0) */
	public static byte[] formatBCD6Money(byte[] money) {
		// "1234" is padded to "000000001234" and packed as 00 00 00 00 12 34; longer input keeps
		// its last 12 digits.
		String m = BytesToString(money).trim();
		while (m.length() < 12) {
			m = "0" + m;
		}
		return HexToBin(m.substring(m.length() - 12));
	}

	/** 追加一行到SD卡上的日志文件 */
	public static void WriteLog2File(String log) {
		try {
			// Opens in append mode and closes on each call, so every line is a separate write with
			// its own timestamp.
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
					Environment.getExternalStorageDirectory(), "hxposlog.txt"), true));
			bw.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()));
			bw.append(log);
			bw.newLine();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
