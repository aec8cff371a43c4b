/*
 * Adapts a vendor card-swiper controller to the app's CSwiperAdapter interface. Calls from the app
 * go through to a CShxySwiper, and the vendor's state callbacks come back through the inner
 * PosStateListener, which relays them to the app's CSwiperStateListener. Some callbacks are
 * renamed on the way: a finished KSN read is reported as a detection, and a missing device is
 * reported as a detection error. connectCSwiper asks the device for its KSN, and startCSwiper sets
 * the amount and transaction type before it starts the swipe.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.calrodex.cardswiper.CSHXYSwiperController;
import com.calrodex.cardswiper.CShxySwiper;

/**
 * 享源刷卡器驱动封装
 */
public class CXiangyuanSwiper extends CSwiperAdapter {

	/**
	 * Vendor controller that calls are delegated to. It is declared as the vendor's own
	 * CSwiperAdapter type, not this package's.
	 */
	private com.calrodex.cardswiper.CSwiperAdapter cSwiper;
	private Context context;
	/**
	 * App listener that every relayed callback is sent to. The relay reads this field each time a
	 * callback fires.
	 */
	CSwiperStateListener listener;
	/**
	 * Relays vendor events one by one to the app listener. onError only logs, and some events are
	 * mapped to app callbacks with different names.
	 */
	class PosStateListener implements com.calrodex.cardswiper.CSwiperStateListener {

		@Override
		public void onCardSwipeDetected() {
			listener.onCardSwipeDetected();
		}

		@Override
		public void onDecodeCompleted(final String formatID, final String ksn,
				String ter_sn, String encryptedTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber,
				String maskedPAN, String expiryDate, String cardHolderName,
				String cardMAC, String icData, boolean isIC) {

			// The vendor's ksn argument is not passed on. ter_sn fills the slot after formatID, -1
			// goes in the slot after cardHolderName, and an empty string goes last.
			listener.onDecodeCompleted(formatID, ter_sn, encryptedTracks,
					track1Length, track2Length, track3Length, randomNumber,
					maskedPAN, expiryDate, cardHolderName, -1, cardMAC, icData,
					isIC, "");
		}

		@Override
		public void onDecodeError() {
			listener.onDecodeError();
		}

		@Override
		public void onDecodingStart() {
			listener.onDecodingStart();
		}

		@Override
		public void onDetectIcc() {
			listener.onDetectIcc();
		}

		@Override
		public void onDetectStart() {
			LogUtil.printInfo("xaingyuan onDetectStart");
			listener.onDetectStart();
		}

		@Override
		public void onDetecteError() {
			// A vendor detection error reaches the app as a decode error.
			listener.onDecodeError();
		}

		@Override
		public void onDetected() {
			listener.onDetected();
		}

		@Override
		public void onDevicePlugged() {
			listener.onDevicePlugged();
		}

		@Override
		public void onDeviceUnplugged() {
			listener.onDeviceUnplugged();
		}

		@Override
		public void onError(int arg0, String arg1) {
			LogUtil.printError(getClass().getSimpleName(), "arg0:" + arg0
					+ " arg1:" + arg1);
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printInfo("====onGetKsnCompleted====:" + ksn);
			// The KSN itself is not passed on; the app only learns through onDetected that the
			// device answered. This is the reply to the getKSN call made in connectCSwiper.
			listener.onDetected();
		}

		@Override
		public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
			listener.onICResponse(arg0, arg1, arg2);
		}

		@Override
		public void onInterrupted() {
			listener.onInterrupted();
		}

		@Override
		public void onNoDeviceDetected() {
			// When no device is found, the app receives its detection-error callback.
			listener.onDetecteError();
		}
		
		@Override
		public void onTimeout() {
			listener.onTimeout();
		}

		@Override
		public void onWaitingForCardSwipe() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onWaitingForDevice() {
			listener.onWaitingForDevice();
		}

	}

	public CXiangyuanSwiper(Context context, CSwiperStateListener listener,
			Handler mHandler) {
		this.context = context;
		// The listener is stored before the vendor controller is built, because every relayed
		// callback dereferences this field.
		this.listener = listener;
		PosStateListener stateListener = new PosStateListener();
		cSwiper = new CShxySwiper(context, stateListener, mHandler);

	}

	@Override
	public void connectCSwiper() {
		super.connectCSwiper();
		LogUtil.printInfo(getClass().getSimpleName(),
				"connectCSwiper CXiangyuanSwiper");
		// The reply arrives as onGetKsnCompleted, which the relay turns into onDetected for the
		// app.
		cSwiper.getKSN();
	}

	@Override
	public int getDeviceType() {
		return 8208;
	}

	@Override
	public void getKSN() {
		cSwiper.getKSN();
	}
	@Override
	public String getKsn() {
		return cSwiper.getKsn();
	}
	@Override
	public boolean isDevicePresent() {
		return false;
	}

	@Override
	public void releaseCSwiper() {
		super.releaseCSwiper();
		cSwiper.releaseCSwiper();
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appendData,
			String arrayControl) {
		return cSwiper.startCSwiperEx(random, appendData, arrayControl);
	}

	@Override
	public void writeBackICData(String arrayReponse, byte[] ic_data) {
		super.writeBackICData(arrayReponse, ic_data);
		LogUtil.printError("responseCode:" + arrayReponse + " writeBackICData length:"
				+ (ic_data == null ? 0 : ic_data.length));
		// A null ic_data is logged as length 0, but it is still handed to the vendor unchanged.
		cSwiper.sendOnlineProcessResult(arrayReponse, ic_data);
	}

	@Override
	public void startCSwiper(String amt, String account, PayInfo mPayInfo) {
		super.startCSwiper(amt, account);
		LogUtil.printError(getClass().getSimpleName(),
				"startCSwiper CXiangyuanSwiper");
		try {
			// Blocks the calling thread for 500 ms before the amount is set. If the thread is
			// interrupted, the stack trace is printed and the method carries on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// mPayInfo must not be null, since getDoAction is called on it. A balance query sends
		// amount "0" as an inquiry. Any other action sends the formatted real amount as a goods
		// sale. Both branches pass the same currency code string.
		if("BankCardBalance".equals(mPayInfo.getDoAction())){
			cSwiper.setAmount("0", "cashbackAmount", "0156",
					CSHXYSwiperController.TransactionType.TRANSTYPE_INQUIRY);
		}else{
			String str=MoneyEncoder.MoneyFormat(mPayInfo.getRealAmt());
			LogUtil.printInfo(getClass().getSimpleName(),"money:"+str);
			cSwiper.setAmount(MoneyEncoder.MoneyFormat(mPayInfo.getRealAmt()), "cashbackAmount", "0156",
					CSHXYSwiperController.TransactionType.TRANSTYPE_GOODS);
		}
		// The swipe starts only after setAmount, so the device already holds the amount and
		// transaction type.
		cSwiper.startCSwiper(amt, account);
	}
}
