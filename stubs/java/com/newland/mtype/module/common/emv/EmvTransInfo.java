// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): what the chip gave for the online request (the reader's encrypted card block).
package com.newland.mtype.module.common.emv;

public class EmvTransInfo {
    private int executeRslt;
    private byte[] encrypt_data;

    public EmvTransInfo(int executeRslt, byte[] encrypt_data) {
        this.executeRslt = executeRslt;
        this.encrypt_data = encrypt_data;
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    public byte[] getEncrypt_data() {
        return encrypt_data;
    }
}
