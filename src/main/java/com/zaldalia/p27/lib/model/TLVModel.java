/*
 * Immutable holder for one parsed TLV element. DCCharUtils.praseTLVStr builds it from raw bytes,
 * and each char carries one byte value from 0 to 255.
 */
package com.zaldalia.p27.lib.model;

/**
 * 一个TLV数据：标签（1或2字节）、长度（字节数）、值（16进制字符串）
 */
public class TLVModel {

    /**
     * Tells whether tag2 is meaningful: 1 means tag alone, 2 means tag followed by tag2.
     */
    private int tLen;
    private char tag;
    private char tag2;
    private int len;
    /**
     * Uppercase hex text with no separators, so its length is twice len.
     */
    private String value;

    public TLVModel(int tLen, char tag, char tag2, int len, String value) {
        this.tLen = tLen;
        this.tag = tag;
        this.tag2 = tag2;
        this.len = len;
        this.value = value;
    }

    /**
     * 标签的字节数 1 或 2
     */
    public int getTLen() {
        return tLen;
    }

    public char getTag() {
        return tag;
    }

    /**
     * 两字节标签的第二个字节（单字节标签时为0）
     */
    public char getTag2() {
        return tag2;
    }

    public int getLen() {
        return len;
    }

    public String getValue() {
        return value;
    }
}
