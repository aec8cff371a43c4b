/*
 * Adapts a Bluetooth card reader, driven by CDcSwiperController, to the CSwiperAdapter interface.
 * Calls from the app, such as connecting, setting an amount, starting a swipe and writing back the
 * host result, go to the controller. The controller's events come back through an anonymous
 * CSwiperStateChangedListener, which mostly logs them and forwards them to the
 * CSwiperStateListener given at construction. The context and that listener are kept for the
 * object's lifetime, and the controller exists from the constructor on.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.widget.Toast;

import com.zaldalia.p27.lib.jifu.CDcSwiperController;
import com.zaldalia.p27.lib.jifu.CSwiperStateChangedListener;
import com.zaldalia.p27.lib.jifu.CTransType;
import com.vallanor.impay.utils.LogUtil;

public class CDLBluetoothSwiper extends CSwiperAdapter {

	private String TAG = "CDLBluetoothSwiper";
	private CDcSwiperController mSwiperController;
	private Context context;
	private CSwiperStateListener mListener;
	/**
	 * Receives the controller's events. The handlers that forward call mListener without a null
	 * check, so the listener passed to the constructor must not be null. The empty handlers drop
	 * their events, including IC responses and the detection and unplug events.
	 */
	CSwiperStateChangedListener mSwiperListener = new CSwiperStateChangedListener() {

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printError("==onWaitingForCardSwipe==", "onWaitingForCardSwipe");
			mListener.onWaitingForCardSwipe();
		}

		@Override
		public void onTradeCancel() {
			LogUtil.printError("==onTradeCancel==", "onTradeCancel");
			mListener.onTradeCancel();
		}

		@Override
		public void onTimeout() {
			LogUtil.printError("==onTimeout==", "onTimeout");
			mListener.onTimeout();
		}

		@Override
		public void onInterrupted() {
			mListener.onInterrupted();
		}

		@Override
		public void onICResponse(int length, byte[] ICdata1, byte[] ICdata2) {
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			mListener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onError(int errCode, String message) {
			
			LogUtil.printError(TAG+"==onError==", errCode+"onError"+ message);
			// Error 1006 is shown to the user as a toast, using the stored context. Every other
			// error code but 0 (success) goes on to the listener.
			if (errCode != 0 && errCode == 1006) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			} else if (errCode != 0) {
				mListener.onError(errCode, message);
			}
		}

		@Override
		public void onDetectStart() {
		}

		@Override
		public void onDetecteError() {
		}

		@Override
		public void onDetected() {
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onDecodeError() {
			mListener.onDecodeError();

		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, 
				int track3Length, String randomNumber, String maskedPAN, String expiryDate, 
				String cardholderName, String cardMAC, String Card_terSerialNo, String IccData, boolean isIcc, String pinblock) {
			LogUtil.printInfo("CDLBluetoothSwiper Swiper ->onDecodeCompleted");
			LogUtil.printInfo("==onDecodeCompleted\u5404\u53c2\u6570\u5982\u4e0b\uff1a");
			// The track, IC data and pin block values are logged as *** when non-empty, and as an
			// empty string when null or empty. The other fields are logged as given.
			LogUtil.printInfo("track=" + (encTracks == null || encTracks.length() == 0 ? "" : "***"));
			LogUtil.printInfo("ksn=" + ksn);
			LogUtil.printInfo("randomNumber=" + randomNumber);
			LogUtil.printInfo("maskedPAN=" + maskedPAN);
			LogUtil.printInfo("expiryDate=" + expiryDate);
			LogUtil.printInfo("track1Length=" + track1Length);
			LogUtil.printInfo("track2Length=" + track2Length);
			LogUtil.printInfo("track3Length=" + track3Length);
			LogUtil.printInfo("cardMAC=" + cardMAC);
			LogUtil.printInfo("Card_terSerialNo=" + Card_terSerialNo);
			LogUtil.printInfo("IccData=" + (IccData == null || IccData.length() == 0 ? "" : "***"));
			LogUtil.printInfo("isIcc=" + isIcc);
			LogUtil.printInfo("pinblock=" + (pinblock == null || pinblock.length() == 0 ? "" : "***"));
			LogUtil.printInfo("--------------------\u5206\u5272\u7ebf--------------------------");

			// The pin block reaches the adapter only through setPin. The listener then gets -1 in
			// the place of cardMAC and an empty string in the pin block position.
			setPin(pinblock);
			
			mListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, 
					track3Length, randomNumber, maskedPAN, expiryDate, 
					cardholderName, -1, Card_terSerialNo, IccData, isIcc, "");
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printError("==onBluetoothBounding==", "onBluetoothBounding");
			mListener.onBluetoothBounding();

		}
		
		@Override
		public void onBluetoothBounded() {
			LogUtil.printError(TAG+"onBluetoothBounded()", "onBluetoothBounded");
			// Asks the controller for the KSN as soon as the reader is bonded, before telling the
			// listener.
			mSwiperController.getCSwiperKsn();
			mListener.onBluetoothBounded();
		}

		@Override
		public void onDetectNoBlueTooth() {
			LogUtil.printError("==onDetectNoBlueTooth==", "onDetectNoBlueTooth");
			mListener.onDetectNoBlueTooth();
		}

		@Override
		public void onDetectIcc() {
			LogUtil.printError("==onDetectIcc==", "onDetectIcc");
			mListener.onDetectIcc();

		}
		
	};

	/**
	 * new CDLBluetoothSwiper.
	 */
	public CDLBluetoothSwiper(Context context, CSwiperStateListener mListener) {
		super();
		this.context = context;
		this.mListener = mListener;
		// mSwiperListener is a field initializer, so it is already built when the controller is
		// created here with it.
		mSwiperController = new CDcSwiperController(context,mSwiperListener);
	}

	public boolean isDevicePresent() {
		return mSwiperController.isDevicePresent();
	}

	public String getKsn() {
		return null;
	}

	@Override
	public void getKSN() {
	}

	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		return null;
	}

	@Override
	public void writeBackICData(String IC55Data, byte[] Krand) {
		super.writeBackICData(IC55Data,Krand);
		LogUtil.printError(TAG+"writeBackICData()", "writeBackICData");
		// IC55Data is the host's answer code: "00" is sent as approved (8A 3030), any other as
		// declined (8A 3035). The base class receives both values first.
		mSwiperController.sendOnlineProcessResult("00".equals(IC55Data) ? "8A023030" : "8A023035");
	}

	@Override
	public void startCSwiper(int ctrlmode, byte[] data, byte[] appenddata,
			int timer) {
		super.startCSwiper(ctrlmode,data,appenddata,timer);
		LogUtil.printError("==startCSwiper==", ctrlmode+"startCSwiper");
		// The timer argument reaches only the base class. The controller always gets a fixed
		// 30000, whatever the caller passes.
		mSwiperController.startCSwiper(ctrlmode,data,appenddata,30000);
	}

	@Override
	public boolean connectBlueToothCSwiper(String mac) {
		LogUtil.printError("==connectBlueToothCSwiper==", mac+"connectBlueToothCSwiper");
		// Starts the connection with a fixed 30000 timeout and the given MAC. The return value
		// comes from the base class, not from the controller.
		mSwiperController.connectBluetoothDevice(30000, mac);
		return super.connectBlueToothCSwiper(mac);
	}

	@Override
	public void setAmountForDL(String amount_d, String amount_c, String curencyCode,
			CTransType type) {
		LogUtil.printError("==setAmountForDL==", amount_d+"setAmountForDL");
		// The amounts, currency code and transaction type go to the controller unchanged. Nothing
		// is passed to the base class here.
		mSwiperController.setAmount(amount_d, amount_c, curencyCode, type);
	}

	@Override
	public void releaseCSwiper() {
		LogUtil.printError("==releaseCSwiper==", "releaseCSwiper");
		// Releasing does exactly what stopping does: disconnect Bluetooth, then stop the
		// controller.
		stopCSwiper();
	}

	public void stopCSwiper() {
		// With no controller the call does nothing. Otherwise Bluetooth is disconnected before the
		// controller is stopped.
		if (null != mSwiperController) {
			disconnectBT();
			mSwiperController.stopCSwiper();
		}
	}

	public void disconnectBT() {
		LogUtil.printError("==disconnectBT==", "disconnectBT");
		mSwiperController.disconnectBT();
	}

	@Override	
	public int getDeviceType() {
		// Fixed device type code that this adapter always reports.
		return 8224;
	}

}
