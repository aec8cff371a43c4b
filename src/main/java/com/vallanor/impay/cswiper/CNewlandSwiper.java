/*
 * Wraps a Newland card-reader controller behind the CSwiperAdapter interface: each request from
 * the app is forwarded to the controller and then to the superclass. Results come back
 * asynchronously through the inner listener, which translates controller callbacks into calls on
 * the supplied CSwiperStateListener. Connecting first reports detection start, then asks for the
 * KSN from a background thread. A completed KSN read is reported as device detected. Release stops
 * and deletes the controller and then drops it.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.newland.cswiper.CNLSwiperController;
import com.newland.cswiper.CNLSwiperListener;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CNewlandSwiper extends CSwiperAdapter {

    /**
     * Created once in the constructor and set to null by releaseCSwiper; the null checks in
     * stopCSwiper and releaseCSwiper depend on that.
     */
    private CNLSwiperController cSwiper;
    /**
     * Receives every state event translated by the inner listener, so it must be non-null before
     * any controller callback can fire.
     */
    private CSwiperStateListener listener;
    
    public CNewlandSwiper(Context context,
            CSwiperStateListener stateListener) {
        listener = stateListener;
        // The controller reports to a CSwiperListener instance, and that instance reaches both the
        // state listener and cSwiper through this object.
        this.cSwiper = new CNLSwiperController(context, new CSwiperListener());
    }
    
    @Override
    public void writeBackICData(String responseCode, byte[] data) {
        super.writeBackICData(responseCode, data);

        SecondIssuanceRequest secondInssuanceRequest = new SecondIssuanceRequest();
        secondInssuanceRequest.setAuthorisationCode(responseCode);
    }
    
    @Override
    public void connectCSwiper() {
        LogUtil.printInfo("connectCSwiper  CNewlandSwiper");
        listener.onDetectStart();
        // The KSN request runs on its own thread after a fixed five-second pause, so
        // connectCSwiper returns at once without blocking the caller.
        new Thread(){
            public void run() {
                try {
                    Thread.sleep(5000);
                    // Success is not reported here; it arrives later through onGetKsnCompleted,
                    // which calls onDetected.
                    cSwiper.getKSN();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the sleep or the KSN request is reported as a detection
                    // error instead of being rethrown.
                    listener.onDetecteError();
                }
            };
        }.start();
        
        // The superclass runs straight away, before the delayed KSN request has even started.
        super.connectCSwiper();
    }
    
    @Override
    public void startCSwiper(String amoutData, String randomData) {
    
        byte[] cAmountClearData;
        byte[] cRandomClearData;
        byte[] cTransTimeClearData;
        
        cAmountClearData = ByteUtils.hexString2ByteArray(randomData);
        cRandomClearData = ByteUtils.hexString2ByteArray(amoutData);
        // Formats the current time as twelve digits, yyMMddHHmmss, and passes that digit string to
        // the hex converter, so each pair of digits becomes one byte, six bytes in all.
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        Date date = Calendar.getInstance().getTime();
        String transTime = df.format(date);
        cTransTimeClearData = ByteUtils.hexString2ByteArray(transTime);
        
        cSwiper.startCSwiper(0,  cAmountClearData, cRandomClearData, cTransTimeClearData, 30);
        super.startCSwiper(amoutData, randomData);
    }
    
    
    @Override
    public void setAmount(String amount, String cashbackAmount, String currencyCode, 
            QPOSService.TransactionType transactionType) {
        // Only the amount reaches the device, with cashback fixed at "0". The currency code and
        // transaction type go only to the superclass.
        cSwiper.setAmount(amount, "0", null);
        super.setAmount(amount, cashbackAmount, currencyCode, transactionType);
    }
    
    
    
	@Override
	public void stopCSwiper() {
        // Controller errors during stop are swallowed, so super.stopCSwiper always runs.
        if (cSwiper != null) {
            try {
                cSwiper.stopCSwiper();
            } catch (Exception e) {
            }
        }
        super.stopCSwiper();
	}

    @Override
    public void releaseCSwiper() {
        try {
            if (cSwiper != null) {
                // The controller is stopped and deleted only while a device is present. In both
                // cases the reference is cleared below.
                if (cSwiper.isDevicePresent()) {
                    cSwiper.stopCSwiper();
                    cSwiper.deleteCSwiper();
                }
                cSwiper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.releaseCSwiper();
    }

	@Override
	public String getKsn() {
	    return null;
	}

    @Override
    public void getKSN() {
        cSwiper.getKSN();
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
	public int getDeviceType() {
		return 8199;
	}

	@Override
	public void setDetectDeviceChange(boolean blnDetectDeviceChange) {
		super.setDetectDeviceChange(blnDetectDeviceChange);
	}
	   /**
	    * A non-static inner class, so each callback can reach the outer state listener and
	    * controller.
	    */
	   class CSwiperListener implements CNLSwiperListener {
	       
	       public void onDeviceDetected() {
	            listener.onDetected();
	        }

	        public void onWaitingForDevice() {
	            listener.onWaitingForDevice();
	        }

	        public void onWaitingForCardSwipe() {
	            listener.onWaitingForCardSwipe();
	        }

	        @Override
	        public void onCardSwipeDetected() {
	            listener.onCardSwipeDetected();
	        }

	        public void onDecodeCompleted(String formatId, String ksn,
	                String encTracks, int track1Length, int track2Length,
	                int track3Length, String randomNumber, String maskedPAN,
	                String expiryDate, String cardHolderName, String cardMAC,
	                String cardTerSerialNo, String icData, boolean isIc,
	                String handBrushWay, String pinblock) {
	            LogUtil.printError(this.getClass().getSimpleName(),
	                    "onDecodeCompleted");
	            // an IC card is only reported once its IC data is present
	            if (!isIc || !"".equals(icData)) {
	                // The controller's ksn and pinblock values are not forwarded. The terminal
	                // serial number fills the listener's second argument, and -1 is passed for the
	                // integer argument. A null icData also passes the check above, because
	                // "".equals(null) is false.
	                listener.onDecodeCompleted(formatId, cardTerSerialNo,
	                        encTracks, track1Length, track2Length, track3Length,
	                        randomNumber, maskedPAN, expiryDate, cardHolderName,
	                        -1, cardMAC, icData, isIc, handBrushWay);
	            }
	        }

	        public void onDecodingStart() {
	            listener.onDecodingStart();
	        }

	        public void onDecodeError() {
	            LogUtil.printInfo("====onDecodeError====");
	            listener.onDecodeError();
	        }

	        public void onError(int errorCode, String message) {
	            LogUtil.printInfo(errorCode + "====onError====" + message);
	            // Error codes -6 and -7 become decode errors, and -3 is dropped silently. Every
	            // other code, including unknown ones, becomes a detection error.
	            switch (errorCode) {
	                case -6:
	                case -7:
	                    listener.onDecodeError();
	                  break;
	                case -3:
	                  break;
	                default:
	                    listener.onDetecteError();
	                  break;
	            }
	        }

	        public void onGetKsnCompleted(String ksn) {
	            LogUtil.printInfo("====onGetKsnCompleted====");
	            // Reaching this callback is treated as proof that the device is connected; the KSN
	            // value itself is discarded.
	            listener.onDetected();
	        }

	        public void onInterrupted() {
	            LogUtil.printInfo("====onInterrupted====");
	        }

	        public void onNoDeviceDetected() {
	            LogUtil.printInfo("====onNoDeviceDetected====");
	            listener.onNoDeviceDetected();
	        }

	        public void onTimeout() {
	            LogUtil.printInfo("====onTimeout====");
	            listener.onTimeout();
	        }

	        @Override
	        public void onTradeCancel() {}

	        @Override
	        public void onBluetoothBounded() {}

	        @Override
	        public void onBluetoothBounding() {}

	        @Override
	        public void onDetectIcc() {
	            listener.onDetectIcc();
	            // After the listener learns that an IC card was detected, the EMV application flow
	            // is started on the same controller.
	            cSwiper.doEmvApp();
	        }

	        @Override
	        public void onDetectNoBlueTooth() {}

	        @Override
	        public void onDevicePlugged() {
	            LogUtil.printInfo("====onDevicePlugged====");
	            listener.onDevicePlugged();
	        }

	        @Override
	        public void onDeviceUnplugged() {
	            listener.onDeviceUnplugged();
	        }
	    }

}
