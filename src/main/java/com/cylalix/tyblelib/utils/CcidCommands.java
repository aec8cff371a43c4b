/*
 * Builds CCID command frames that hold exactly the 10-byte header plus the payload, by copying the
 * first length + 10 bytes out of the 1024-byte blocks that CcidUtils produces.
 */
package com.cylalix.tyblelib.utils;

public class CcidCommands {
    /**
     * 空返回数据
     */
    public static final byte[] EMPTY_RESPONSE = new byte[]{(byte)0x72, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x00};
    
    /**
     * For a 4-byte APDU the result is 14 bytes long.
     */
    public static byte[] buildFixedCommand(byte[] command, int length) {
        byte[] cmd = CcidUtils.buildCommand(command, length);
        byte[] rval = new byte[length + 10];
        System.arraycopy(cmd, 0, rval, 0, length + 10);
        return rval;
    }
    
    public static byte[] buildFixedCommandAllowEmpty(byte[] command, int length) {
        byte[] cmd = CcidUtils.buildCommandAllowEmpty(command, length);
        byte[] rval = new byte[length + 10];
        System.arraycopy(cmd, 0, rval, 0, length + 10);
        return rval;
    }
}
