/*
 * Static helpers that wrap Android logging, convert between hex text, bytes and chars, parse a TLV
 * byte sequence into TLVModel objects, check an XOR check character, and pad an amount to twelve
 * digits. praseTLVStr builds on byte2char and showResult16Str, and every method works on its input
 * alone with no shared state.
 */
package com.zaldalia.p27.lib.util;

import android.util.Log;

import com.zaldalia.p27.lib.model.TLVModel;

import java.util.ArrayList;

/**
 * 字符、16进制串、TLV 工具
 */
public class DCCharUtils {

    /**
     * These four methods only forward to android.util.Log at the matching level.
     */
    public static void showLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void showLogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void showLogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * 16进制字符串转字节数组，如 "1E05" 转为 {0x1E, 0x05}（大小写均可）
     */
    public static byte[] hexString2ByteArray(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        // An odd-length string drops its last character: "ABC" gives {0xAB}. A non-hex pair makes
        // Integer.parseInt throw NumberFormatException.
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
            // The mask turns a negative byte into 0 to 255: (byte) 0xF0 gives "F0". A one-digit
            // result gets a leading zero: 0x05 becomes "05".
            String h = Integer.toHexString(b[i] & 0xFF).toUpperCase();
            if (h.length() == 1) {
                sb.append('0');
            }
            sb.append(h);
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
            cs[i] = byte2char(b[i]);
        }
        return cs;
    }

    public static char byte2char(byte b) {
        // Masking stops sign extension: (byte) 0x9F becomes 0x009F instead of 0xFF9F.
        return (char) (b & 0xFF);
    }

    /**
     * 解析TLV：标签首字节低5位全为1时为两字节标签；长度 81 xx 或 82 xx xx 为扩展长度。
     * 数据不完整时返回 null。
     */
    public static ArrayList<TLVModel> praseTLVStr(byte[] b) {
        if (b == null) {
            return null;
        }
        ArrayList<TLVModel> list = new ArrayList<TLVModel>();
        int i = 0;
        while (i < b.length) {
            char tag = byte2char(b[i++]);
            char tag2 = 0;
            int tLen = 1;
            // Example: 0x9F has its low five bits set, so 9F 02 is one two-byte tag, while 0x5A is
            // a one-byte tag.
            if ((tag & 0x1F) == 0x1F) {
                if (i >= b.length) {
                    return null;
                }
                tag2 = byte2char(b[i++]);
                tLen = 2;
            }
            // Every element needs a length byte after its tag, so input that ends right after a
            // tag returns null.
            if (i >= b.length) {
                return null;
            }
            int len = byte2char(b[i++]);
            // 0x81 means one length byte follows and 0x82 means two follow. Any other value,
            // including 0x80 and 0x83 upward, is used as the length itself.
            if (len == 0x81 || len == 0x82) {
                int n = len - 0x80;
                if (i + n > b.length) {
                    return null;
                }
                len = 0;
                for (int k = 0; k < n; k++) {
                    // Big-endian build-up: 82 01 00 gives (0x01 << 8) + 0x00 = 256.
                    len = (len << 8) + byte2char(b[i++]);
                }
            }
            // A value that runs past the end makes the whole result null, not a partial list. An
            // empty array returns an empty list.
            if (i + len > b.length) {
                return null;
            }
            byte[] v = new byte[len];
            System.arraycopy(b, i, v, 0, len);
            i += len;
            list.add(new TLVModel(tLen, tag, tag2, len, showResult16Str(v)));
        }
        return list;
    }

    /**
     * 异或校验：前面各字符的异或等于最后一个字符
     */
    public static boolean checkOutStr_XOR(String str) {
        // At least one data character plus the check character is required.
        if (str == null || str.length() < 2) {
            return false;
        }
        char x = 0;
        int l = str.length() - 1;
        for (int i = 0; i < l; i++) {
            x ^= str.charAt(i);
        }
        return x == str.charAt(l);
    }

    /**
     * 金额（分）补足12位数字，如 "100" 转为 "000000000100"
     */
    public static String dealMoneyStr(String money) {
        // Null counts as "" and gives twelve zeros. The input is used as given and is never
        // converted from yuan.
        StringBuilder sb = new StringBuilder(money == null ? "" : money);
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        // Input longer than 12 characters keeps its last 12: "1234567890123" becomes
        // "234567890123".
        return sb.substring(sb.length() - 12);
    }
}
