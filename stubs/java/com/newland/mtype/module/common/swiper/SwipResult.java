// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the tracks read from a stripe.
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    public static class Account {
        private String acctNo;

        public Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }
    }

    private byte[] ksn;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;
    private byte[] extInfo;
    private Account account;
    private String validDate;

    public SwipResult(byte[] ksn, byte[] secondTrackData, byte[] thirdTrackData, byte[] extInfo, String acctNo, String validDate) {
        this.ksn = ksn;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.extInfo = extInfo;
        this.account = new Account(acctNo);
        this.validDate = validDate;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public byte[] getExtInfo() {
        return extInfo;
    }

    public Account getAccount() {
        return account;
    }

    public String getValidDate() {
        return validDate;
    }
}
