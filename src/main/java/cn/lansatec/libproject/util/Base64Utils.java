/*
 * Converts bytes to one-line Base64 text and back.
 */
package cn.lansatec.libproject.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码与解码（图片数据与字符串互转）
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        // NO_WRAP adds no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) throws UnsupportedEncodingException {
        // A null str throws, and malformed Base64 throws IllegalArgumentException.
        return Base64.decode(str.getBytes("US-ASCII"), Base64.DEFAULT);
    }
}
