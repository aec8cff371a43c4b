/*
 * Adapts a JHLSwiperController to the app's CSwiperAdapter API for this reader, in the same way
 * CBJ2Swiper does. A listener registered in the constructor logs device events and forwards them
 * to the app's CSwiperStateListener, with both timeouts sent as onTimeout. Commands use fixed
 * values: 30000 ms, currency "156" and transaction type 3. Unlike CBJ2Swiper, a completed decode
 * does not call setPin; the extra track argument is simply discarded.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.util.Log;

import com.vallanor.impay.utils.LogUtil;
import com.jf.template.impl.CSwiperStateChangedListener;
import com.jhl.controller.JHLSwiperController;

public class CBJSwiper extends CSwiperAdapter {

	/**
	 * Built by a field initializer before the constructor runs, so it is ready for registration;
	 * mListener is assigned before registration, and every forwarding call relies on it.
	 */
	CSwiperStateChangedListener cSwiperStatusListener = new CSwiperStateChangedListener() {

		@Override
		public void onAudioDetectStart() {
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printError("onBluetoothBounding");
			mListener.onBluetoothBounding();
		}

		@Override
		public void onAudioDetected() {
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printError("onBluetoothBounded");
			// Forwards the bonded state first and then asks the device for its info.
			mListener.onBluetoothBounded();
			// 调标准接口， 获得设备信息
			controller.getDeviceInfo();
		}

		@Override
		public void onConnectTimeout() {
			LogUtil.printError("onConnectTimeout");
			mListener.onTimeout();
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printError("onWaitingForCardSwipe");
			mListener.onWaitingForCardSwipe();
		}

		@Override
		public void onDetectTrack() {
			// Track detection and decoding start are logged only; the app hears nothing until
			// completion or error.
			LogUtil.printError("onDetectTrack");
		}

		@Override
		public void onDetectIC() {
			LogUtil.printError("onDetectIC");
			mListener.onDetectIcc();
		}

		@Override
		public void onDecodingStart() {
			LogUtil.printError("onDecodingStart");
		}

		@Override
		public void onDecodeError(int errorFlag) {
			LogUtil.printError("onDecodeError");
			mListener.onDecodeError();
		}

		@Override
		public void onSwipeCardTimeout() {
			LogUtil.printError("onSwipeCardTimeout");
			mListener.onTimeout();
		}

		@Override
		public void onDecodeCompleted(String rsaEncTracks, String ksn,
									  String encTracks, int track1Length, int track2Length,
									  int track3Length, String randomNumber2, String maskedPAN,
									  String expiryDate, String cardHolderName, String serviceCode,
									  String track1Aes, String track2Aes, boolean isNFCDevice, String enpintracks,String track1DataWay) {
			LogUtil.printError("onDecodeCompleted");

			// serviceCode and enpintracks are not forwarded; -1 is sent in serviceCode's position.
			mListener.onDecodeCompleted(rsaEncTracks, ksn, encTracks,
					track1Length, track2Length, track3Length, randomNumber2,
					maskedPAN, expiryDate, cardHolderName, -1, track1Aes,
					track2Aes, isNFCDevice,track1DataWay);
		}

		@Override
		public void onICResponse(int returnCode, byte[] iccResponseData,
								 byte[] PAN) {
		}

		@Override
		public void onError(int code, String message) {
			LogUtil.printError("onError");
			// Each device error is reported as onError and then also as onDecodeError.
			mListener.onError(code, message);
			mListener.onDecodeError();
		}

		@Override
		public void onInterrupted() {
			LogUtil.printError("onInterrupted");
			mListener.onInterrupted();

		}

		@Override
		public void onTradeCancel() {
			LogUtil.printError("onTradeCancel");
			mListener.onTradeCancel();
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printError("onGetKsnCompleted");
			mListener.onGetKsnCompleted(ksn);
		}
	};
	// 刷卡器状态监听
	private CSwiperStateListener mListener;

	private JHLSwiperController controller;

	public CBJSwiper(Context mContext, CSwiperStateListener listerner) {
		LogUtil.printError("CBJSwiper");
		this.mListener = listerner;
		// The listener is set right after obtaining the controller so no callback is missed.
		controller = JHLSwiperController.getInstance(mContext);
		controller.setCSwiperStateChangedListener(cSwiperStatusListener);
	}

	@Override
	public boolean connectBlueToothCSwiper(String btMacId) {
		LogUtil.printError("connectBlueToothCSwiper");
		// Fixed 30000 ms timeout. The outcome comes back through callbacks, so true only means the
		// request was issued.
		controller.onConnectBluetooth(30000, btMacId);
		return true;
	}

	@Override
	public void setAmount(String amount3, String amount9, String transType,
						  int keyIndex) {
		LogUtil.printError("setAmount");
		super.setAmount(amount3, amount9, transType, keyIndex);
		// The transType argument goes only to super; the device gets currency "156".
		controller.setAmount(amount3, amount9, "156", keyIndex);
	}

	@Override
	public void startCSwiper(int transType, byte[] random, byte[] amount,
							 int timeout) {
		LogUtil.printError("startCSwiper");
		Log.e("BJ---startCSwiper=,转值为:",byteArray2HexString1(random)+"="+byteArray2HexString1(amount));
		// The transType and timeout parameters are replaced by 3 and 30000.
		controller.onStartCSwiper(3, random, amount, 30000);
	}
	/**
	 * Each byte becomes two lowercase hex digits, zero-padded by the +0x100 trick: 0x05 gives
	 * "105", then "05". An empty array gives "".
	 */
	public static String byteArray2HexString1(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length);
		String sTmp;

		for (byte aByte : bytes) {
			sTmp = Integer.toString((0xFF & aByte) + 0x100, 16);
			sb.append(sTmp.substring(1));
		}
		return sb.toString();
	}
	@Override
	public void releaseCSwiper() {
		super.releaseCSwiper();
		// Disconnecting is asynchronous, so release returns before the link is closed.
		disconnectBT();

	}


	@Override
	public int getDeviceType() {
		// Same device type code as CBJ2Swiper.
		return 8227;

	}

	@Override
	public void stopCSwiper(){
		LogUtil.printError("stopCSwiper");
		// Runs on its own thread so a blocking stop in the controller does not hold the caller.
		new Thread(new Runnable() {

			@Override
			public void run() {
				controller.stopCSwiper();
			}
		}).start();
	}

	@Override
	public String getKsn() {
		// Always null; see onGetKsnCompleted for the KSN.
		return null;
	}

	@Override
	public void disconnectBT() {
		LogUtil.printError("disconnectBT");
		new Thread(new Runnable() {

			@Override
			public void run() {
				controller.disconnectBT();
			}
		}).start();

	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] amount, String cardNumber) {
		return null;
	}

	@Override
	public void getKSN() {

	}

	@Override
	public boolean isDevicePresent() {
		// Always false regardless of connection state.
		return false;
	}

}
