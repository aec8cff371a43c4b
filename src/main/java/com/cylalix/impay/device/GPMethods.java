package com.cylalix.impay.device;

/**
 * Byte helpers of the device package.
 */
public class GPMethods {

    /**
     * Bytes as upper-case hex, two characters each: {0x9F, 0x26} gives "9F26".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
