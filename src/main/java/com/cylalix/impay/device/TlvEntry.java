package com.cylalix.impay.device;

/**
 * One entry found by TlvParser / FixedTlvParser: its tag, length and value (null when only the
 * header was read).
 */
public class TlvEntry {
    private String tag;
    private int length;
    private byte[] value;

    public TlvEntry(String tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    @Override
    public String toString() {
        return tag + "(" + length + ")" + (value == null ? "" : GPMethods.bytesToHexString(value));
    }
}
