/*
 * Declares the callbacks a listener implements to receive card-reader events, decode results and
 * IC responses, and inherits its timeout and error callbacks from TimeoutListener and
 * ErrorListener.
 */
package com.torsarel.mpos.api;

import com.torsarel.mpos.listener.ErrorListener;
import com.torsarel.mpos.listener.TimeoutListener;

public interface CSwiperStateChangedListener extends TimeoutListener, ErrorListener {
    void onWaitingForDevice();

    void onDeviceUnplugged();

    void onWaitingForCardSwipe();

    void onDecodingStart();

    void onCardSwipeDetected();

    void onGetKsnCompleted(String ksn);

    /**
     * Parameters are bound by position, and track3 comes before track2, so implementers must
     * follow this order rather than track-number order.
     */
    void onDecodeCompleted(String randomNumber, String pan, String pinKey, int panLen, int pinKeyLen, int keyDiversified, String track1, String track3, String track2, String pinBlock, String macKey, String expiryDate, String cardHolderName, boolean icc, String ipad);

    void onDecodeError(DecodeResult decodeResult);

    /**
     * Passed to onDecodeError to say which of four failure kinds ended a decode.
     */
    enum DecodeResult {
        DECODE_SWIPE_FAIL,
        DECODE_CRC_ERROR,
        DECODE_COMM_ERROR,
        DECODE_UNKNOWN_ERROR
    }

    void onDetectIcc();

    void onDetectNoBlueTooth();

    void onDetecteError();

    void onDetected();

    void onDetectStart();

    void onDevicePlugged();

    void onBluetoothBounded();

    void onBluetoothBounding();

    void onICResponse(int arg, byte[] icResponse, byte[] err);

    void onTradeCancel();

    void onNoDeviceDetected();

    void onInterrupted();

    /**
     * Redeclared from ErrorListener, so one implementation here also satisfies that interface.
     */
    @Override
    void onError(int errorCode, String message);

    @Override
    void onTimeout();
}
