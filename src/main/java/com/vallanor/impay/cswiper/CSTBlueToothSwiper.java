/*
 * Adapts a Bluetooth card reader controller to the CSwiperAdapter interface. The constructor
 * builds the controller around an internal callback object, and that object relays reader events
 * to the caller's CSwiperStateListener. A connect call opens the Bluetooth link, and a successful
 * connection triggers a KSN request. Decode results have their pinblock kept through setPin before
 * being forwarded. Release stops the reader and then drops the link.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dralero.mpos.jfb.CSwiperController;
import com.dralero.mpos.jfb.CSwiperStateChangedListener;
import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.itron.protol.android.BLECommandController;

public class CSTBlueToothSwiper extends CSwiperAdapter {
    BLECommandController bleCommandController;
    Context context;
    CSwiperController swiper;
    /**
     * Receives every forwarded event. It is dereferenced without a null check, so it must be
     * non-null before the controller fires any callback.
     */
    private CSwiperStateListener cSwiperStateListener;
    /**
     * Handed to the controller at construction. Update-result, interrupted and bonding callbacks
     * are ignored; the others forward to cSwiperStateListener with the same arguments.
     */
    private CSwiperStateChangedListener STListener = new CSwiperStateChangedListener() {
        @Override
        public void onWaitingForCardSwipe() {
            cSwiperStateListener.onWaitingForCardSwipe();
        }

        @Override
        public void onUpdateResult(int result, boolean success) {

        }

        @Override
        public void onTradeCancel() {
            cSwiperStateListener.onTradeCancel();

        }

        @Override
        public void onTimeout() {
            cSwiperStateListener.onTimeout();
        }

        @Override
        public void onInterrupted() {
        }

        @Override
        public void onICResponse(int result, byte[] data, byte[] dataExt) {
            cSwiperStateListener.onICResponse(result, data, dataExt);
        }

        @Override
        public void onGetKsnCompleted(String ksn) {

            // Only the KSN is logged here; the pinblock in the decode callback is masked instead.
            LogUtil.printError("onGetKsnCompleted:" + ksn);
            cSwiperStateListener.onGetKsnCompleted(ksn);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            cSwiperStateListener.onError(errorCode, errorMessage);
        }

        @Override
        public void onDetectNoBlueTooth() {
            cSwiperStateListener.onDetectNoBlueTooth();
        }

        @Override
        public void onDetectIcc() {
           

            cSwiperStateListener.onDetectIcc();
        }

        @Override
        public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName, int cardType, String cardMAC, String iccData, boolean isIC, String pinblock) {

            // The pinblock is stored through the inherited setPin and an empty string is forwarded
            // in its place, so the listener never receives it. The log line below prints only
            // "null" or "***".
            setPin(pinblock);
            cSwiperStateListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, cardType, cardMAC, iccData, isIC, "");
            LogUtil.printError("onDecodeCompleted:pinblock" + (pinblock == null ? "null" : "***"));
        }

        @Override
        public void onBluetoothBounding() {

        }

        @Override
        public void onBluetoothBounded() {

        }

        @Override
        public void onBluetoothConnected() {
            // Requesting the KSN as soon as the link is up makes the result arrive through
            // onGetKsnCompleted, which passes it to the listener.
            swiper.getCSwiperKsn();
        }
    };

    public CSTBlueToothSwiper(Context context, CSwiperStateListener stateListener) {
        this.context = context;
        this.cSwiperStateListener = stateListener;
        // Passing STListener here routes all controller events through the relay callbacks above.
        swiper = new CSwiperController(context, STListener);
    }

    @Override
    public boolean connectBlueToothCSwiper(String macAddress) {
        // The returned boolean comes from the base class, not from the controller's connection
        // attempt.
        swiper.connectBluetoothDevice(2500, macAddress);//连接蓝牙刷卡器
        return super.connectBlueToothCSwiper(macAddress);
    }

    @Override
    public void releaseCSwiper() {
        // The base class is released first, then the reader is stopped before the Bluetooth link
        // is closed.
        super.releaseCSwiper();
        swiper.stopCSwiper();
        swiper.disconnectBT(); //断开
    }

    @Override
    public void setAmount(String amount, String amountDescribe, String currencyCode, QPOSService.TransactionType transactionType) {
        // The amount is given both to the controller and to the base class, so each side holds the
        // same value.
        swiper.setAmount(amount);
        LogUtil.printError("amount" + amount);
        super.setAmount(amount, amountDescribe, currencyCode, transactionType);
    }

    @Override
    public String getKsn() {
        return null;
    }

    @Override
    public void getKSN() {
    }

    @Override
    public boolean isDevicePresent() {
        return false;
    }

    @Override
    public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
        return null;
    }

    @Override
    public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata, int timer) {
        // The base class runs first, and the controller starts reading only after the inputs are
        // logged.
        super.startCSwiper(ctrlmode, random, appenddata, timer);
        LogUtil.printError(getClass().getSimpleName(), "startCSwiper ctrlmode:" + ctrlmode);
        LogUtil.printError(getClass().getSimpleName(), "startCSwiper random:" + ByteUtils.byteArray2HexString(random));
        LogUtil.printError(getClass().getSimpleName(), "startCSwiper appenddata:" + new String(appenddata));
        swiper.startCSwiper(ctrlmode, random, appenddata, timer);//开始刷卡
    }

    @Override
    public int getDeviceType() {
        return 8211;
    }
}
