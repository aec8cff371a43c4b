package com.newland.cswiper;

/**
 * 一次读卡的结果，由CSwiper在onDecodeCompleted中逐项回调
 */
public class DecodeResult2 {

    // 读卡方式：磁条/接触式IC卡（ME30等）、ME11音频IC卡、非接(QPBOC)挥卡
    public static final String MODE_DEFAULT = "100101";
    public static final String MODE_ME11 = "100102";
    public static final String MODE_QPBOC = "100103";

    private String ksn;
    private String csn;
    private String accountNo;
    private String validDate;
    private String cardholderName;
    private String cardCrc;
    private String cardOriginInfo;
    private int track1Length;
    private String track1Data;
    private int track2Length;
    private String track2Data;
    private int track3Length;
    private String track3Data;
    private boolean icCard;
    private String icData;
    private String mode;
    private String pinBlock;

    public DecodeResult2(String ksn, String csn, String accountNo, String validDate,
            String cardholderName, String cardCrc, String cardOriginInfo,
            int track1Length, String track1Data, int track2Length, String track2Data,
            int track3Length, String track3Data, boolean icCard, String icData, String mode) {
        this.ksn = ksn;
        this.csn = csn;
        this.accountNo = accountNo;
        this.validDate = validDate;
        this.cardholderName = cardholderName;
        this.cardCrc = cardCrc;
        this.cardOriginInfo = cardOriginInfo;
        this.track1Length = track1Length;
        this.track1Data = track1Data;
        this.track2Length = track2Length;
        this.track2Data = track2Data;
        this.track3Length = track3Length;
        this.track3Data = track3Data;
        this.icCard = icCard;
        this.icData = icData;
        this.mode = mode;
    }

    public String getKsn() {
        return ksn;
    }

    public String getCsn() {
        return csn;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getCardCrc() {
        return cardCrc;
    }

    public String getCardOriginInfo() {
        return cardOriginInfo;
    }

    public int getTrack1Length() {
        return track1Length;
    }

    public int getTrack2Length() {
        return track2Length;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public int getTrack3Length() {
        return track3Length;
    }

    public String getTrack3Data() {
        return track3Data;
    }

    public boolean isIcCard() {
        return icCard;
    }

    public String getIcData() {
        return icData;
    }

    public String getMode() {
        return mode;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }
}
