/*
 * Adapts a singleton CSHXYSwiperController to the CSwiperAdapter interface. Commands such as
 * connect, start, set amount, stop and release go to the controller, and the controller's
 * callbacks arrive through PosListener on the chosen handler and are passed on to the
 * CSwiperStateListener. For IC cards, onDetectIcc records a start time and starts EMV processing,
 * and onDecodeCompleted later logs the elapsed time. The two callbacks share the time field and
 * rely on that call order.
 */
package com.calrodex.cardswiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class CShxySwiper extends CSwiperAdapter {
	private CSHXYSwiperController pos;
	private CSwiperStateListener clistener;
	private Handler handler;

	/**
	 * Epoch milliseconds, set in onDetectIcc and read in onDecodeCompleted for IC-card results. It
	 * stays null until an IC card has been detected.
	 */
	Long time;

	public CShxySwiper(Context context, CSwiperStateListener listener,
			Handler handler) {
		clistener = listener;
		pos = CSHXYSwiperController.getInstance(context);
		if (pos == null) {
			LogUtil.i("VIPOS_DEMO", "new CSHXYSwiperController error");
		} else {
			// The supplied handler receives the controller callbacks; without one, a handler is
			// bound to the constructing thread's looper.
			this.handler = handler != null ? handler : new Handler(Looper.myLooper());
			pos.initListener(this.handler, new PosListener());
		}
	}

	/**
	 * Passes each controller event to clistener, mostly one to one. onDetectINValidICCard maps to
	 * onDetecteError, and onGetPanComplete is dropped.
	 */
	class PosListener implements CSHXYSwiperController.CSHXYSwiperListener {

		public void onDevicePlugged() {
			clistener.onDevicePlugged();
		}

		public void onDeviceUnplugged() {
			clistener.onDeviceUnplugged();
		}

		public void onTimeout() {
			clistener.onTimeout();
		}

		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardMAC,
				String Card_terSerialNo, String IccData,
				CSHXYSwiperController.DoTradeResult iccOrMcr) {
			// Only TRADERESULT_ICC sets isICC, so any other result, including null, is reported as
			// not ICC. The serial number also moves to the third argument of the listener call.
			Boolean isICC = false;
			if (iccOrMcr == CSHXYSwiperController.DoTradeResult.TRADERESULT_ICC) {
				isICC = true;
				Long time1 = (new Date().getTime() - time) ;
				LogUtil.e("VIPOS_DEMO", "=======onRequestOnlineProcess========cost time:" + formatLongToTimeStr(time1));
			}
			clistener.onDecodeCompleted(formatID, ksn, Card_terSerialNo,
					encTracks, track1Length, track2Length, track3Length,
					randomNumber, maskedPAN, expiryDate, cardHolderName,
					cardMAC, IccData, isICC);
		}

		public void onDecodeError() {
			clistener.onDecodeError();
		}

		public void onError(int errCode, String errDisc) {
			clistener.onError(errCode, errDisc);
		}

		public void onDetectIcc() {
			// remember when the IC card was detected to measure the EMV processing time
			time =new Date().getTime();
			LogUtil.e("VIPOS_DEMO", "on detecticc----------");
			// EMV processing starts on the controller before the listener is told about the card.
			pos.doEmvApp(CSHXYSwiperController.EmvOption.START);
			clistener.onDetectIcc();
		}

		public void onGetKSNCompleted(String ksn) {
			clistener.onGetKsnCompleted(ksn);
		}

		public void onNoDeviceDetected() {
			clistener.onNoDeviceDetected();
		}

		public void onWaitingForCardSwipe() {
			clistener.onWaitingForCardSwipe();
		}

		public void onWaitingForDevice() {
			clistener.onWaitingForDevice();
		}

		@Override
		public void onInterrupted() {
			clistener.onInterrupted();
		}

		public void onDetectINValidICCard() {
			clistener.onDetecteError();
		}

		@Override
		public void onGetPanComplete(String panStr) {

		}

		public void onICCTransComplete(int status, byte[] scriptresult,
				byte[] transresult) {
			clistener.onICResponse(status, scriptresult, transresult);
		}

		@Override
		public void onDetectStart() {
			clistener.onDetectStart();
		}

	}

	/**
	 * The controller connects before the superclass is updated.
	 */
	public void connectCSwiper() {
		LogUtil.i("VIPOS_DEMO", "connectCSwiper dspos");
		pos.connectCSwiper();
		super.connectCSwiper();
	}

	public void startCSwiper(String random, String appendData) {
		// When the controller reports it is not ready, nothing starts, and neither the controller
		// nor the superclass is told.
		if (pos.checkICCSwiperState() == true) {
			pos.startCSwiper(0, random, appendData, 30);
			super.startCSwiper(random, appendData);
		} else {
			LogUtil.e("VIPOS_DEMO", "the device is busying!!");
		}
	}
	
	public void setAmount(String amount, String amountDescribe,
			String currencyCode, CSHXYSwiperController.TransactionType transactionType) {
		
		pos.setAmount(amount, amountDescribe, currencyCode, transactionType);
		super.setAmount(amount, amountDescribe, currencyCode, transactionType);
	}

	/**
	 * Unlike connect and start, stop and release update the superclass first and reach the
	 * controller only when it exists.
	 */
	public void stopCSwiper() {
		super.stopCSwiper();
		LogUtil.i("VIPOS_DEMO", "enter stopCSwiper dspos");
		if (pos != null) {
			pos.stopCSwiper();
		}
	}

	public int sendOnlineProcessResult(String respcode, byte[] data) {
		// The result stays 1 when data is null, so nothing goes to the controller. Otherwise data
		// must hold at least three characters. For example, respcode "00" and data "XYZabc" send
		// "00abc".
		int result = 1;
		if (data != null) {
			// replace the leading three characters of the TLV data with the response code
			String str = new String(data);
			String tlvresult = String.format("%s%s", respcode,
					(str.substring(3, str.length())));
			result = pos.sendOnlineProcessResult(tlvresult);
		}
		return result;
	}

	public void releaseCSwiper() {
		super.releaseCSwiper();
		 LogUtil.i("VIPOS_DEMO", "enter releaseCSwiper dspos"); 
		if (pos != null) {
			LogUtil.i("VIPOS_DEMO", "releaseCSwiper dspos");
			pos.releaseCSwiper();
		}
	}

	public String getKsn() {
		return null;
	}

	public void getKSN() {
		pos.getKSN();
	}

	public boolean isDevicePresent() {
		return pos.isDevicePresent();
	}

	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		return null;
	}

	public int getDeviceType() {
		return 68;
	}

	/**
	 * Splits into hours, minutes and seconds only above 60 of each unit. For example, 3725500 ms
	 * gives second 3725.5, then minute 62 and second 5.5, then hour 1 and minute 2, so the result
	 * is "1小时2分5.5秒". Exactly 60000 ms gives "60.0秒".
	 */
	public static String formatLongToTimeStr(Long l) {
		String str = "";
		float second = l / 1000.0F;
		if (second > 60) {
			long minute = (long) (second / 60);
			second = second % 60;
			if (minute > 60) {
				long hour = minute / 60;
				minute = minute % 60;
				str = hour + "小时" + minute + "分" + second + "秒";
			} else {
				str = minute + "分" + second + "秒";
			}
		} else {
			str = second + "秒";
		}

		return str;
	}

}
