/*
 * Drives a Bluetooth card reader through CHXSwiperController behind the CSwiperAdapter interface.
 * Most calls from the app first run the base class method and then reach the controller. The
 * anonymous hxListener relays vendor events to the app's CSwiperStateListener. After
 * connectBlueToothCSwiper starts a connect on a new thread, the bonded callback requests the KSN,
 * and the result is forwarded through onGetKsnCompleted. Swipe waits, decoded data, interrupts,
 * timeouts and cancels are also forwarded, while several other events are only logged or left
 * empty.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.bbpos.cswiper.CSwiperController;
import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.LogUtil;
import com.hx.sdk.jf.CHXSwiperController;
import com.hx.sdk.jf.CHXSwiperStateChangedListener;
import com.hx.sdk.jf.DecodeResult;

/**
 * HX刷卡器驱动+蓝牙封装
 */
public class HXSwiper extends CSwiperAdapter {
	protected static final String TAG = HXSwiper.class.getSimpleName();
	private CSwiperController cSwiper;
	private Context context;
	private CHXSwiperController chxController;
	private CSwiperStateListener listener;

	/**
	 * Built as a field initializer, before the constructor sets chxController and listener. Its
	 * methods read those fields only when a callback fires.
	 */
	CHXSwiperStateChangedListener hxListener = new CHXSwiperStateChangedListener() {

		@Override
		public void onWaitingForDevice() {

		}

		@Override
		public void onDevicePlugged() {

		}

		@Override
		public void onDeviceUnplugged() {

		}

		@Override
		public void onDetectStart() {

		}

		@Override
		public void onDetected() {

		}

		@Override
		public void onNoDeviceDetected() {

		}

		@Override
		public void onDetecteError() {

		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printInfo("onGetKsnCompleted-->ksn"+ksn);
			listener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onDetectIcc() {
			// Logged only; the app listener receives no IC detection event from this reader.
			LogUtil.printInfo("onDetectIcc");
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onCardSwipeDetected() {

		}

		@Override
		public void onDecodingStart() {
			LogUtil.printInfo("onDecodingStart=result");
		}

		@Override
		public void onDecodeError(DecodeResult result) {
			// Decode errors are logged and are not forwarded to the app listener.
			LogUtil.printInfo("onDecodeError=result->" + result);
		}

		@Override
		public void onInterrupted() {
			LogUtil.printInfo("onInterrupted");
			listener.onInterrupted();
		}

		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			listener.onTimeout();
		}

		@Override
		public void onTradeCancel() {
			LogUtil.printInfo("onTradeCancel");
			listener.onTradeCancel();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardType,
				String cardMAC, String iccData, boolean isIc, String pinblock) {
			LogUtil.printInfo("CWhty Swiper ->onDecodeCompleted");
			LogUtil.printInfo("formatID=" + formatID);
			LogUtil.printInfo("ksn=" + ksn);
			LogUtil.printInfo("track1Length=" + track1Length);
			LogUtil.printInfo("track2Length=" + track2Length);
			LogUtil.printInfo("track3Length=" + track3Length);
			LogUtil.printInfo("randomNumber=" + randomNumber);
			LogUtil.printInfo("maskedPAN=" + maskedPAN);
			LogUtil.printInfo("cardType=" + cardType);
			LogUtil.printInfo("cardMAC=" + cardMAC);
			LogUtil.printInfo("isIcc=" + isIc);

			// -1 goes in the slot after cardHolderName instead of the cardType string, an empty
			// string goes last, and pinblock is not passed on.
			listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length,
					randomNumber, maskedPAN, expiryDate, cardHolderName, -1, cardMAC, iccData, isIc, "");
		}

		@Override
		public void onError(int arg0, String arg1) {
			LogUtil.printInfo("arg0" + arg0);
			LogUtil.printInfo("arg1" + arg1);
		}

		@Override
		public void onICResponse(int paramInt,
				byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
			
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo(TAG,"onBluetoothBounded");
			// Bonding is done, so request the KSN; it returns to the app through
			// onGetKsnCompleted.
			chxController.getCSwiperKsn();
		}

		@Override
		public void onBluetoothBounding() {
			
		}

		@Override
		public void onDetectNoBlueTooth() {
			
		}

	};

	public HXSwiper(Context context, CSwiperStateListener listener) {
		this.context = context;
		this.listener = listener;
		// The controller is created with hxListener, so vendor events reach the listener stored
		// just above.
		chxController = new CHXSwiperController(context, hxListener);
	}

	@Override
	public void setDeviceType(int num) {
		super.setDeviceType(num);
	}

	@Override
	public void setPin(String pin) {
		super.setPin(pin);
	}

	@Override
	public boolean connectBlueToothCSwiper(final String macAddress) {
		// Every call starts a new connect thread without checking whether a device is present. The
		// base result is returned without waiting for the connection.
		new Thread(){
			public void run() {
				 chxController.connectBluetoothDevice(60, macAddress);
			}
		}.start();
		return super.connectBlueToothCSwiper(macAddress);
	}

	@Override
	public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata,
			int timer) {
		super.startCSwiper(ctrlmode, random, appenddata, timer);
		// The vendor receives 0 as the control mode whatever ctrlmode is. random, appenddata and
		// timer pass through unchanged.
		chxController.startCSwiper(0, random, appenddata, timer);
	}

	@Override
	public void stopCSwiper() {
		super.stopCSwiper();
		chxController.stopCSwiper();
	}

	@Override
	public void setAmount(String amount, String cashbackAmount,
			String currencyCode, QPOSService.TransactionType transactionType) {
		super.setAmount(amount, cashbackAmount, currencyCode, transactionType);
		// Inquiry is sent as type 0, purchase as type 1.
		if (transactionType.equals(QPOSService.TransactionType.INQUIRY)) {
			chxController.setAmount(amount, cashbackAmount, currencyCode, 0);
		} else {
			// Any transaction type other than INQUIRY ends up here and is sent as 1.
			chxController.setAmount(amount, cashbackAmount, currencyCode, 1);
		}
	}

	@Override
	public String getKsn() {
		return null;
	}

	@Override
	public void getKSN() {
		// The KSN is not returned here, and getKsn gives null. It arrives later through
		// onGetKsnCompleted.
		chxController.getCSwiperKsn();
	}

	@Override
	public boolean isDevicePresent() {
		return false;
	}

	@Override
	public int getDeviceType() {
		return 8225;
	}

	@Override
	public String startCSwiperEx(byte[] cardType, byte[] bankorderno,
			String mAmt) {
		return null;
	}

	@Override
	public void releaseCSwiper() {
		super.releaseCSwiper();
		// Release stops the swipe but keeps the Bluetooth link; disconnectBT is the call that
		// drops it.
		chxController.stopCSwiper();
	}
	
	@Override
	public void disconnectBT() {
		super.disconnectBT();
		chxController.disconnectBT();
	}

}
