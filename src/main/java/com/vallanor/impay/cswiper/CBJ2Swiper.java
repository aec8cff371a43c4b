/*
 * Adapts a JHLSwiperController to the app's CSwiperAdapter API. The constructor registers an
 * anonymous listener that logs each device event and forwards most of them to the app's
 * CSwiperStateListener, mapping names as it goes: both timeouts become onTimeout and onDetectIC
 * becomes onDetectIcc. Commands travel the other way with fixed values: 30000 ms timeouts,
 * currency "156" and transaction type 3. Stop and disconnect each run on a new thread. getKsn,
 * startCSwiperEx and isDevicePresent answer null or false without contacting the device.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.util.Log;

import com.vallanor.impay.utils.LogUtil;
import com.jf.template.impl.CSwiperStateChangedListener;
import com.jhl.controller.JHLSwiperController;

public class CBJ2Swiper extends CSwiperAdapter {

	/**
	 * Field initializers run before the constructor body, so this listener exists by the time it
	 * is registered; its callbacks use mListener, which the constructor assigns before
	 * registering.
	 */
	CSwiperStateChangedListener cSwiperStatusListener = new CSwiperStateChangedListener() {

		@Override
		public void onAudioDetectStart() {
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printError("onBluetoothBounding");
			// Bounding and bounded are forwarded one-to-one; once bonded, the device is asked for
			// its info.
			mListener.onBluetoothBounding();
		}

		@Override
		public void onAudioDetected() {
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printError("onBluetoothBounded");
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
			// errorFlag is not passed on; the app only learns that decoding failed.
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
				String track1Aes, String track2Aes, boolean isNFCDevice, String enencTracks2_4,String track1DataWay) {
			LogUtil.printError("onDecodeCompleted");
			// enencTracks2_4 goes only to setPin. The forwarded call keeps the other values, sends
			// -1 where serviceCode would go, and drops serviceCode.
			setPin(enencTracks2_4);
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
			// A device error reaches the app twice, first as onError with its code, then as
			// onDecodeError.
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

	public CBJ2Swiper(Context context, CSwiperStateListener listerner) {
		LogUtil.printError("CBJ2Swiper");
		this.mListener = listerner;
		// The listener must be set after obtaining the controller, since all device results arrive
		// only through it.
		controller = JHLSwiperController.getInstance(context);
		controller.setCSwiperStateChangedListener(cSwiperStatusListener);
	}

	@Override
	public boolean connectBlueToothCSwiper(String btMacId) {
		LogUtil.printError("connectBlueToothCSwiper");
		// The connection timeout is fixed at 30000 ms. The result arrives later through
		// onBluetoothBounded or onConnectTimeout, which is why true is returned at once.
		controller.onConnectBluetooth(30000, btMacId);
		return true;
	}

	@Override
	public void setAmount(String amount3, String amount9, String transType,
			int keyIndex) {
		LogUtil.printError("setAmount");
		super.setAmount(amount3, amount9, transType, keyIndex);
		// The device receives "156" where the caller's transType was, while super still gets the
		// caller's values.
		controller.setAmount(amount3, amount9, "156", keyIndex);
	}

	@Override
	public void startCSwiper(int transType, byte[] random, byte[] amount,
			int timeout) {
		LogUtil.printError("startCSwiper");
		Log.e("BJ2---startCSwiper=,转值为:",byteArray2HexString1(random)+"="+byteArray2HexString1(amount));
		// The caller's transType and timeout are ignored; the device always gets type 3 and 30000
		// ms.
		controller.onStartCSwiper(3, random, amount, 30000);
	}
   /**
    * Adding 0x100 always makes a three-digit hex string, so dropping the first digit leaves two
    * lowercase zero-padded digits: 0x0A gives 266, "10a", "0a"; byte -1 gives 511, "1ff", "ff".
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
		// The adapter's own release runs first, then the Bluetooth link is dropped on a background
		// thread.
		disconnectBT();

	}

	@Override
	public int getDeviceType() {
		return 8227;

	}
	
	@Override
	public void stopCSwiper(){
		LogUtil.printError("stopCSwiper");
		// The stop runs on a new thread so the caller is not blocked; nothing orders it against a
		// disconnect thread started by disconnectBT.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				controller.stopCSwiper();
			}
		}).start();
	}

	@Override
	public String getKsn() {
		// The KSN is delivered only through onGetKsnCompleted, not by this method.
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
		// Always false; presence is not queried from the device.
		return false;
	}

}
