/*
 * Adapts a Newland card reader, reached over Bluetooth, to the app's CSwiperAdapter contract. The
 * constructor builds one CNLSwiperController wired to the private listener field. Outgoing calls
 * for connect, amount, start, release and KSN query go to that controller, and most are then also
 * passed to the superclass. Controller events come back through the listener, which logs each one
 * and relays it to the CSwiperStateListener given at construction, mapping error codes and putting
 * the terminal serial number where the ksn goes. The listener also acts on its own: bonding
 * triggers a KSN request, chip detection starts EMV processing, and a trade cancel disconnects
 * before notifying.
 */
package com.vallanor.impay.cswiper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.newland.cswiper.CNLSwiperController;
import com.newland.cswiper.CNLSwiperListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class CNewlandBluetoothSwiper extends CSwiperAdapter {

    /**
     * Kept only to build the controller in the constructor.
     */
    private Context context = null;
    private CSwiperStateListener cSwiperStateListener = null;
    /**
     * Created once per instance and used for every device command; release does not replace it, so
     * a new connection reuses the same controller.
     */
    private CNLSwiperController cnlSwiperController = null;
    private int deviceType = 0;

    /**
     * cnlSwiperListener is declared further down but, as an instance field initializer, it is
     * already assigned when this body runs, so the controller never receives null.
     */
    public CNewlandBluetoothSwiper(Context subContext, CSwiperStateListener listener) {
        cSwiperStateListener = listener;
        context = subContext;
        cnlSwiperController = new CNLSwiperController(context, cnlSwiperListener);
    }

    /**
     * No ksn is held here; the value only reaches callers through onGetKsnCompleted after getKSN
     * or a completed Bluetooth bond.
     */
    @Override
    public String getKsn() {
        return null;
    }

    @Override
    public void getKSN() {
        cnlSwiperController.getKSN();
    }

    @Override
    public boolean isDevicePresent() {
        return false;
    }

    @Override
    public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
        return null;
    }

    /**
     * Reports the fixed code 8210, distinct from the 8216 returned by the M13 variant.
     */
    @Override
    public int getDeviceType() {
        deviceType = 8210;
        return deviceType;
    }

    /**
     * Only starts the controller connection with 30 and the address; the returned boolean is the
     * superclass result, and the connection outcome arrives later through the bonding, detection
     * and error callbacks.
     */
    @Override
    public boolean connectBlueToothCSwiper(String address) {
        LogUtil.printInfo("connectBlueToothCSwiper");
        cnlSwiperController.connectBluetoothDevice(30, address);
        return super.connectBlueToothCSwiper(address);
    }

    /**
     * The controller receives an empty string in place of amountDescribe, while the superclass
     * still gets all four arguments.
     */
    @Override
    public void setAmount(String amount, String amountDescribe, String currencyCode,
            QPOSService.TransactionType transactionType) {
        LogUtil.printInfo("setAmount");
        LogUtil.printInfo("amount:" + amount + "/n" + "amountDescribe:" + amountDescribe + "/n" + "currencyCode:"
            + currencyCode);
        cnlSwiperController.setAmount(amount, "", currencyCode);
        super.setAmount(amount, amountDescribe, currencyCode, transactionType);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void startCSwiper(int cswipType, byte[] randomData, byte[] bMagSreverseRead, int nTimeout) {
        // The pattern yields twelve digits of local phone time, two each for year, month, day,
        // hour, minute and second, which hexString2ByteArray converts before it goes to the
        // controller.
        DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String timeDate = sdf.format(Calendar.getInstance().getTime());
        LogUtil.printInfo("terminalTime->" + timeDate);
        // Arrays.toString prints the appended bytes, or the text null when none were given.
        LogUtil.printInfo("appenddata->" + Arrays.toString(bMagSreverseRead));
        // The controller always gets 0 as the swipe mode and 30 as the timeout; cswipType and
        // nTimeout only reach the superclass.
        cnlSwiperController.startCSwiper(0, randomData, bMagSreverseRead,
            ByteUtils.hexString2ByteArray(timeDate), 30);
        super.startCSwiper(cswipType, randomData, bMagSreverseRead, nTimeout);
    }

    @Override
    public void releaseCSwiper() {
        // disconnectBT runs on its own thread so the caller is not held up, which means
        // super.releaseCSwiper may finish before the Bluetooth link is actually closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cnlSwiperController.disconnectBT();
            }
        }).start();
        super.releaseCSwiper();
    }

    /**
     * All callbacks arrive here from the controller and are forwarded to cSwiperStateListener, so
     * that listener must be non-null before any device activity starts.
     */
    private CNLSwiperListener cnlSwiperListener = new CNLSwiperListener() {

        @Override
        public void onWaitingForDevice() {
            LogUtil.printInfo("onWaitingForDevice");
            cSwiperStateListener.onWaitingForDevice();

        }

        @Override
        public void onWaitingForCardSwipe() {
            LogUtil.printInfo("onWaitingForCardSwipe");
            cSwiperStateListener.onWaitingForCardSwipe();

        }

        @Override
        public void onTimeout() {
            LogUtil.printInfo("onTimeout");
            cSwiperStateListener.onTimeout();

        }

        @Override
        public void onNoDeviceDetected() {
            LogUtil.printInfo("onNoDeviceDetected");
            cSwiperStateListener.onNoDeviceDetected();

        }

        @Override
        public void onInterrupted() {
            LogUtil.printInfo("onInterrupted");
            cSwiperStateListener.onInterrupted();

        }

        @Override
        public void onGetKsnCompleted(String ksn) {
            LogUtil.printInfo("onGetKsnCompleted->ksn=" + ksn);
            cSwiperStateListener.onGetKsnCompleted(ksn);

        }

        @Override
        public void onError(int errorCode, String message) {
            LogUtil.printInfo("onError->" + errorCode + " " + message);
            // -4 and -5 reach the listener as decode errors, every other code as a detection
            // failure.
            switch (errorCode) {
            case -1:
                cSwiperStateListener.onDetecteError();
                break;
            case -2:
                cSwiperStateListener.onDetecteError();
                break;
            case -3:
                cSwiperStateListener.onDetecteError();
                break;
            case -4:
                cSwiperStateListener.onDecodeError();
                break;
            case -5:
                cSwiperStateListener.onDecodeError();
                break;

            default:
                cSwiperStateListener.onDetecteError();
                break;
            }

        }

        @Override
        public void onDeviceUnplugged() {
            LogUtil.printInfo("onDeviceUnplugged");
            cSwiperStateListener.onDeviceUnplugged();
        }

        @Override
        public void onDevicePlugged() {
            LogUtil.printInfo("onDevicePlugged");
            cSwiperStateListener.onDevicePlugged();
        }

        @Override
        public void onDeviceDetected() {
            LogUtil.printInfo("onDeviceDetected");
            cSwiperStateListener.onDetected();
        }

        @Override
        public void onDetectNoBlueTooth() {
            LogUtil.printInfo("onDetectNoBlueTooth");
            cSwiperStateListener.onDetectNoBlueTooth();
        }

        // The state listener is told first, then doEmvApp tells the controller to go on with chip
        // processing for the inserted card.
        @Override
        public void onDetectIcc() {
            LogUtil.printInfo("onDetectIcc");
            cSwiperStateListener.onDetectIcc();

            cnlSwiperController.doEmvApp();

        }

        @Override
        public void onDecodingStart() {
            LogUtil.printInfo("onDecodingStart");
            cSwiperStateListener.onDecodingStart();

        }

        @Override
        public void onDecodeError() {
            LogUtil.printInfo("onDecodeError");
            cSwiperStateListener.onDecodeError();
        }

        // Several values are only logged; expiryDate, cardHolderName, encTracks and IccData are
        // passed on unlogged.
        @Override
        public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
            int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
            String cardMAC, String Card_terSerialNo, String IccData, boolean isIcc, String handBrushWay,
            String pinblock) {
            LogUtil.printInfo("onDecodeCompleted");
            LogUtil.printInfo("ksn=" + ksn);
            LogUtil.printInfo("randomNumber=" + randomNumber);
            LogUtil.printInfo("maskedPAN=" + maskedPAN);
            LogUtil.printInfo("track1Length=" + track1Length);
            LogUtil.printInfo("track2Length=" + track2Length);
            LogUtil.printInfo("track3Length=" + track3Length);
            LogUtil.printInfo("cardMAC=" + cardMAC);
            LogUtil.printInfo("Card_terSerialNo=" + Card_terSerialNo);
            LogUtil.printInfo("isIcc=" + isIcc);

            // The pinblock goes to the inherited setPin before the listener runs, so whatever
            // setPin records is already in place when onDecodeCompleted handlers read it.
            setPin(pinblock);

            // the terminal serial number is reported in place of the ksn
            cSwiperStateListener.onDecodeCompleted(formatID, Card_terSerialNo, encTracks, track1Length, track2Length,
                track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, -1, cardMAC, IccData, isIcc,
                handBrushWay);
        }

        @Override
        public void onCardSwipeDetected() {
            cSwiperStateListener.onCardSwipeDetected();

        }

        @Override
        public void onBluetoothBounding() {
            LogUtil.printInfo("onBluetoothBounding");
            cSwiperStateListener.onBluetoothBounding();

        }

        // A finished bond immediately asks the reader for its KSN, so onGetKsnCompleted follows
        // without the caller requesting it.
        @Override
        public void onBluetoothBounded() {
            LogUtil.printInfo("onBluetoothBounded");
            cnlSwiperController.getKSN();
            cSwiperStateListener.onBluetoothBounded();

        }

        @Override
        public void onTradeCancel() {
            LogUtil.printInfo("onTradeCancel");
            // The disconnect and the listener call share one background thread, so onTradeCancel
            // reaches the listener only after disconnectBT returns, and on that thread rather than
            // the callback thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    cnlSwiperController.disconnectBT();
                    cSwiperStateListener.onTradeCancel();
                }
            }).start();

        }
    };
}
