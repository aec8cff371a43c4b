/*
 * Encodes to Base64 on a single line, and decodes with default flags, which also accept input that
 * contains line breaks.
 */
package com.vallanor.impay.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码与解码(无换行).
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) throws UnsupportedEncodingException {
		return Base64.decode(str.getBytes("US-ASCII"), Base64.DEFAULT);
	}
}
