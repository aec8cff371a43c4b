/*
 * Callback set a host registers with the Bluetooth reader controller, covering device connection
 * and detection, waiting for a card, magnetic and IC card results, KSN reads, cancellation,
 * timeout and errors. Failures come either as dedicated calls such as onTimeout, onTradeCancel and
 * onDecodeError, or as onError with a code and message.
 */
package com.cylalix.impay.device;

/**
 * Callbacks of the Whty (天喻) Bluetooth reader controller to its host.
 */
public interface CWhtySwiperStateChangedListener {
    void onWaitingForDevice();
    void onWaitingForCardSwipe();                  // 等待刷卡/插卡
    void onTradeCancel();                          // 交易取消
    void onTimeout();                              // 超时
    void onNoDeviceDetected();                     // 未连接设备
    void onInterrupted();
    void onICResponse(int result, byte[] resultData, byte[] scriptResult);
    void onGetKsnCompleted(String ksn);
    void onError(int errorCode, String errorMessage);
    void onDeviceUnplugged();                      // 设备断开
    void onDevicePlugged();
    void onDetected();
    void onDetecteError();
    void onDetectStart();
    void onDetectNoBlueTooth();                    // 蓝牙连接失败
    void onDetectIcc();                            // 检测到IC卡
    void onDecodingStart();
    /**
     * @param decodeResult one of the DecodeResult codes
     */
    void onDecodeError(int decodeResult);
    /**
     * Delivers one read's results as separate arguments: strings for the encrypted tracks and card
     * details, the three track lengths as ints, and nfcFlag as a boolean.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String expiryDate,
                           String cardHolderName, String cardType, String cardMAC, String icData, boolean nfcFlag,
                           String pinblock, String handBrushWay);
    void onCardSwipeDetected();                    // 检测到刷卡
    void onBluetoothBounding();                    // 正在连接蓝牙
    void onBluetoothBounded();                     // 蓝牙已连接
}
