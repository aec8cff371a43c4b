package com.newland.cswiper;

/**
 * 新大陆刷卡器事件回调，由CNLSwiperController在主线程上通知
 */
public interface CNLSwiperListener {

    public void onWaitingForDevice();

    public void onDeviceDetected();

    public void onNoDeviceDetected();

    public void onDevicePlugged();

    public void onDeviceUnplugged();

    public void onWaitingForCardSwipe();

    public void onCardSwipeDetected();

    public void onDetectIcc();

    public void onDecodingStart();

    public void onDecodeError();

    /**
     * 刷卡/读IC卡完成：randomNumber位置是卡片CRC，cardMAC位置是卡片原始信息，
     * mode是读卡方式（DecodeResult2.MODE_*），pinBlock是密码键盘输入的PIN块（无键盘时为null）
     */
    public void onDecodeCompleted(String formatID, String ksn, String encTracks,
            int track1Length, int track2Length, int track3Length,
            String randomNumber, String maskedPAN, String expiryDate,
            String cardHolderName, String cardMAC, String cardTerSerialNo,
            String icData, boolean isIc, String mode, String pinBlock);

    public void onGetKsnCompleted(String ksn);

    public void onError(int errorCode, String message);

    public void onInterrupted();

    public void onTimeout();

    public void onTradeCancel();

    public void onBluetoothBounding();

    public void onBluetoothBounded();

    public void onDetectNoBlueTooth();
}
