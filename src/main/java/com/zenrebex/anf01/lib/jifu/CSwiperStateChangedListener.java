/*
 * Callbacks that a swipe controller uses to report detection, Bluetooth connection, the waiting
 * state, a decoded card, a second-transaction result or an error. This version has separate events
 * for magnetic-stripe and IC detection and an explicit Bluetooth connection failure.
 */
package com.zenrebex.anf01.lib.jifu;

/**
 * 刷卡器状态回调（CAFSwiperController 通知调用者）
 */
public interface CSwiperStateChangedListener {
    void onDetectStart();

    void onDetected();

    void onBluetoothBounding();                 // 正在连接蓝牙

    void onBluetoothBounded();                  // 蓝牙已连接

    void onBluetoothConnectFail();              // 蓝牙连接失败

    void onDeviceUnplugged();

    void onTradeCancel();                       // 交易取消（应用或设备按键）

    /**
     * Takes the same arguments as the zaldalia listener, plus ic55 at the end.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String expiryDate,
                           String cardholderName, String cardType, String cardMAC, String icData, boolean isIC,
                           String pinBlock, String ic55);

    void onWaitingForCardSwipe();               // 等待刷卡/插卡/挥卡

    void onError(int errorCode, String errorMessage);   // 错误码及说明，0为操作成功

    void onDecodeError();

    void onDetectTrack();                       // 检测到磁条卡

    void onDetectIcc();                         // 检测到IC卡

    void onTimeout();

    void onDetecteError();

    void onInterrupted();

    void onGetKsnCompleted(String ksn);

    void onICResponse(int result, byte[] resultData, byte[] scriptResult);  // 二次交易结果 0:成功 1:失败
}
