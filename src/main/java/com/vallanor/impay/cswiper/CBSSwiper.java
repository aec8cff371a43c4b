/*
 * Adapts a CAFSwiperController to the app's CSwiperAdapter API. The constructor creates that
 * controller with this class's listener and mode 2, and the listener forwards device events to the
 * app's CSwiperStateListener. Commands pass through mostly unchanged. Timeouts are fixed at 30000
 * ms, and amounts given in fen are converted to yuan strings. Release and stop both disconnect
 * Bluetooth before stopping the controller. Unlike the JHL-based adapters, IC responses are
 * forwarded to the app.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.zenrebex.anf01.lib.jifu.CAFSwiperController;
import com.zenrebex.anf01.lib.jifu.CSwiperStateChangedListener;
import com.zenrebex.anf01.lib.jifu.CTransType;

import java.math.BigDecimal;

public class CBSSwiper extends CSwiperAdapter {

	private CAFSwiperController mSwiperController;
	private CSwiperStateListener mListener;

	public CBSSwiper(Context context, CSwiperStateListener listerner) {
		mListener = listerner;
		// mSwiperListener appears later in the file, but all field initializers run before this
		// constructor body, so it is already non-null here.
		mSwiperController = new CAFSwiperController(context, mSwiperListener,
				2);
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
	public String startCSwiperEx(byte[] random, byte[] amount, String cardNumber) {
		return null;
	}

	@Override
	public void startCSwiper(int transType, byte[] random, byte[] amount,
			int timeout) {
		super.startCSwiper(transType, random, amount, timeout);
		// transType is passed through as given, but the timeout is always 30000 ms.
		mSwiperController.startCSwiper(transType, random, amount, 30000);

	}

	@Override
	public boolean connectBlueToothCSwiper(String btMacId) {
		mSwiperController.connectBluetoothDevice(30000, btMacId);
		// The device connect is started first; the return value is whatever the adapter's default
		// reports.
		return super.connectBlueToothCSwiper(btMacId);
	}

	@Override
	public void setAmountForSZ(String amount3, String amount9, String transType,
			CTransType e) {
		super.setAmountForSZ(amount3, amount9, transType, e);
		// 金额由分转换为元
		BigDecimal yuan = new BigDecimal(amount3);
		yuan = yuan.divide(new BigDecimal(100));
		mSwiperController.setAmount(yuan.setScale(2).toString(), amount9,
				transType, e);
	}

	@Override
	public void releaseCSwiper() {
		// Release has no extra step; stopping already disconnects Bluetooth.
		stopCSwiper();
	}

	@Override
	public void stopCSwiper() {
		if (mSwiperController != null) {
			// Bluetooth is disconnected before the controller's swipe is stopped, both on the
			// calling thread.
			disconnectBT();
			mSwiperController.stopCSwiper();
		}
	}

	@Override
	public void disconnectBT() {
		mSwiperController.disconnectBT();
	}

	@Override
	public int getDeviceType() {
		// Device type code for this reader, distinct from the JHL-based adapters' 8227.
		return 8228;
	}

	private CSwiperStateChangedListener mSwiperListener = new CSwiperStateChangedListener() {

		@Override
		public void onDetectStart() {
		}

		@Override
		public void onDetected() {
		}

		@Override
		public void onBluetoothBounding() {
			mListener.onBluetoothBounding();
		}

		@Override
		public void onBluetoothBounded() {
			// The KSN is requested before the app is told the link is up; it arrives later through
			// onGetKsnCompleted.
			mSwiperController.getCSwiperKsn();
			mListener.onBluetoothBounded();
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onTradeCancel() {
			mListener.onTradeCancel();
		}

		@Override
		public void onDecodeCompleted(String rsaEncTracks, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber2, String maskedPAN,
				String expiryDate, String cardHolderName, String serviceCode,
				String track1Aes, String track2Aes, boolean isNFCDevice, String enpintrack,String track1DataWay) {
			// serviceCode and enpintrack are dropped, and -1 goes in serviceCode's place.
			mListener.onDecodeCompleted(rsaEncTracks, ksn, encTracks,
					track1Length, track2Length, track3Length, randomNumber2,
					maskedPAN, expiryDate, cardHolderName, -1, track1Aes,
					track2Aes, isNFCDevice,track1DataWay);
		}

		@Override
		public void onWaitingForCardSwipe() {
			mListener.onWaitingForCardSwipe();
		}

		@Override
		public void onError(int errorCode, String msg) {
			mListener.onError(errorCode, msg);
		}

		// Decode errors, Bluetooth connect failures and detect errors are not passed on, so the
		// app sees no callback for them.
		@Override
		public void onDecodeError() {
		}

		@Override
		public void onBluetoothConnectFail() {

		}

		@Override
		public void onDetectTrack() {
			// Track detection is reported to the app as waiting for a swipe, not as a separate
			// event.
			mListener.onWaitingForCardSwipe();
		}

		@Override
		public void onDetectIcc() {
			mListener.onDetectIcc();
		}

		@Override
		public void onTimeout() {
			mListener.onTimeout();
		}

		@Override
		public void onDetecteError() {
		}

		@Override
		public void onInterrupted() {
			mListener.onInterrupted();
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			mListener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onICResponse(int resultCode, byte[] resultScript,
				byte[] iccResponseData) {
			// IC responses are forwarded unchanged, with resultScript in the app listener's second
			// position.
			mListener.onICResponse(resultCode, resultScript, iccResponseData);
		}

	};

}
