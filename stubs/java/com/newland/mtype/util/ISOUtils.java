// Stands for the Newland SDK's byte helpers (com.newland.mtype.util, absent): hex and BCD conversion, TLV.
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {

    private static final String HEX = "0123456789ABCDEF";

    public static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(HEX.charAt((x >> 4) & 0x0F)).append(HEX.charAt(x & 0x0F));
        }
        return sb.toString();
    }

    public static byte[] hex2byte(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /** len digits from offset (nibbles, uppercase); padLeft skips the first nibble of an odd count. */
    public static String bcd2str(byte[] b, int offset, int len, boolean padLeft) {
        StringBuilder sb = new StringBuilder(len);
        int start = (len & 1) == 1 && padLeft ? 1 : 0;
        for (int i = start; i < len + start; i++) {
            int shift = (i & 1) == 1 ? 0 : 4;
            sb.append(HEX.charAt((b[offset + (i >> 1)] >> shift) & 0x0F));
        }
        return sb.toString();
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static TLVPackage newTlvPackage() {
        return new TLVPackage();
    }
}
