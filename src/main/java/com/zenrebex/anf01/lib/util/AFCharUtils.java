/*
 * Static helpers used by BlueManager: logging wrappers and conversions between hex text, bytes and
 * chars. Each method depends only on its argument.
 */
package com.zenrebex.anf01.lib.util;

import android.util.Log;

/**
 * 字符、16进制串工具
 */
public class AFCharUtils {

    public static void showLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 16进制字符串转字节数组（大小写均可）
     */
    public static byte[] hexString2ByteArray(String hexStr) {
        // There is no null check here, unlike the DCCharUtils version. An odd trailing character
        // is dropped, and non-hex text throws NumberFormatException.
        int l = hexStr.length() / 2;
        byte[] b = new byte[l];
        for (int i = 0; i < l; i++) {
            b[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * 字节数组转16进制字符串（大写，无分隔），null 转为 ""
     */
    public static String showResult16Str(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Each byte is masked to 0 to 255 and printed as two uppercase digits: (byte) 0x0A
            // gives "0A".
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 每个字符取低8位为一个字节
     */
    public static byte[] StringToByteArray(String str) {
        char[] cs = str.toCharArray();
        byte[] b = new byte[cs.length];
        for (int i = 0; i < cs.length; i++) {
            // Characters above 0xFF lose their high bits.
            b[i] = (byte) cs[i];
        }
        return b;
    }

    /**
     * 每个字节转为一个字符（0-255）
     */
    public static char[] ByteToCharArray(byte[] b) {
        char[] cs = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            // Masking keeps bytes 0x80 to 0xFF as chars 128 to 255 instead of sign-extended
            // values.
            cs[i] = (char) (b[i] & 0xFF);
        }
        return cs;
    }
}
