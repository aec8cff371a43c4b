/*
 * Adapts the vendor CSwiperController to CSwiperStateListener, so the rest of the app sees one set
 * of reader events. connectCSwiper asks for the reader's KSN as a detection probe. A non-blank KSN
 * in onGetKsnCompleted moves state_step from 400 to 403 and reports onDetected. While state_step
 * is still 400, timeouts and no-device events are reported as onDetecteError instead of their own
 * callbacks. stopCSwiper and releaseCSwiper put state_step back to 400, and decode results arrive
 * as a string map that is unpacked into the listener's positional call.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.bbpos.cswiper.CSwiperController;
import com.vallanor.impay.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CBbposSwiper extends CSwiperAdapter {
	private CSwiperController cSwiper;
	private CSwiperStateListener listener;

	// 400 until a KSN has been read, 403 once the reader is detected
	private int state_step = 400;

	/**
	 * new CBbposSwiper.
	 */
	public CBbposSwiper(Context ctx, CSwiperStateListener listener) {
		this.listener = listener;
		// The controller is given the inner CSwiperListener, so every vendor callback can read and
		// change state_step and reach listener.
		cSwiper = CSwiperController.createInstance(ctx, new CSwiperListener());
	}

	/**
	 * 寻找读卡器.
	 */
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper bbpos");
		listener.onDetectStart();
		// This KSN request is what ends detection: onGetKsnCompleted either marks the reader
		// detected or reports a detection error.
		cSwiper.getCSwiperKsn();
		super.connectCSwiper();
	}

	/**
	 * 开始刷卡.
	 */
	public void startCSwiper(String startType, String options) {
		cSwiper.startCSwiper(startType, options);
		super.startCSwiper(startType, options);
	}

	/**
	 * 停止刷卡.
	 */
	public void stopCSwiper() {
		LogUtil.printInfo("enter stopCSwiper bbpos");
		try {
			if (cSwiper != null) {
				// Stop is sent only when the controller is not idle, and state_step is reset only
				// in that branch, so stopping an idle reader keeps 403. Exceptions are printed and
				// swallowed so super.stopCSwiper still runs.
				if (cSwiper.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE) {
					LogUtil.printInfo("stopCSwiper bbpos");
					cSwiper.stopCSwiper();
					state_step = 400;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.stopCSwiper();
	}

	/**
	 * releaseCSwiper.
	 */
	public void releaseCSwiper() {
		LogUtil.printInfo("enter releaseCSwiper bbpos");
		if (cSwiper != null) {
			LogUtil.printInfo("releaseCSwiper bbpos");
			cSwiper.deleteCSwiper();
		}
		// The reset happens even when cSwiper is null, so the next connect always starts in the
		// detection phase.
		state_step = 400;
		super.releaseCSwiper();
	}

	public boolean isDevicePresent() {
		return cSwiper.isDevicePresent();
	}

	public String getKsn() {
		return null;
	}

	@Override
	public void getKSN() {
		cSwiper.getCSwiperKsn();
	}

	public void setDetectDeviceChange(boolean flag) {
		cSwiper.setDetectDeviceChange(flag);
		super.setDetectDeviceChange(flag);
	}

	public String startCSwiperEx(byte[] cmd, byte[] data, String extrainfo) {
		return null;
	}

	class CSwiperListener implements CSwiperController.CSwiperStateChangedListener {

		public void onCardSwipeDetected() {
			listener.onCardSwipeDetected();
		}

		/**
		 * Each local keeps its default when its key is absent from the map. nPanType,
		 * sCardTermSerialNo and bInsertedIcCard are never read from the map, so they are always
		 * passed as -1, empty and false.
		 */
		public void onDecodeCompleted(HashMap<String, String> decodeData) {
			String encTracks = "";
			String ksn = "";
			int track1Length = 0;
			int track2Length = 0;
			int track3Length = 0;
			String randomNumber = "";
			String mac = "";
			String maskedPAN = "";
			String expiryDate = "";
			String cardholderName = "";
			String finalMessage = "";
			int nPanType = -1;
			String sCardTermSerialNo = "";
			boolean bInsertedIcCard = false;

			@SuppressWarnings("rawtypes")
			Iterator it = decodeData.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getKey().equals("encTracks"))
					encTracks = (String) entry.getValue();
				if (entry.getKey().equals("ksn"))
					ksn = (String) entry.getValue();
				// HashMap keys are unique, so each length key is parsed once. For example,
				// "track2Length" mapped to "37" gives 37. A non-numeric value makes
				// Integer.parseInt throw out of this callback before the listener is called.
				if (entry.getKey().equals("track1Length"))
					if (track1Length == 0)
						track1Length = Integer.parseInt((String) entry
								.getValue());
				if (entry.getKey().equals("track2Length"))
					if (track2Length == 0)
						track2Length = Integer.parseInt((String) entry
								.getValue());
				if (entry.getKey().equals("track3Length"))
					if (track3Length == 0)
						track3Length = Integer.parseInt((String) entry
								.getValue());
				if (entry.getKey().equals("randomNumber"))
					randomNumber = (String) entry.getValue();
				if (entry.getKey().equals("mac"))
					mac = (String) entry.getValue();
				if (entry.getKey().equals("maskedPAN"))
					maskedPAN = (String) entry.getValue();
				if (entry.getKey().equals("expiryDate"))
					expiryDate = (String) entry.getValue();
				if (entry.getKey().equals("cardholderName"))
					cardholderName = (String) entry.getValue();
				if (entry.getKey().equals("finalMessage"))
					finalMessage = (String) entry.getValue();
			}

			// finalMessage goes in the first slot, mac follows nPanType, and the last argument is
			// always an empty string.
			listener.onDecodeCompleted(finalMessage, ksn, encTracks,
					track1Length, track2Length, track3Length, randomNumber,
					maskedPAN, expiryDate, cardholderName, nPanType, mac,
					sCardTermSerialNo, bInsertedIcCard, "");
		}

		public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
			listener.onDecodeError();
		}

		public void onWaitingForCardSwipe() {
			listener.onWaitingForCardSwipe();
		}

		public void onDevicePlugged() {
			listener.onDevicePlugged();
		}

		public void onDeviceUnplugged() {
			listener.onDeviceUnplugged();
		}

		public void onError(int errorCode, String message) {
			// Error code -3 is turned into a detection failure with no message. Every other code
			// is passed on with its message.
			if (errorCode == -3) {
				LogUtil.printInfo("bbpos detect error3");
				listener.onDetecteError();
			} else
				listener.onError(errorCode, message);
		}

		public void onInterrupted() {
			listener.onInterrupted();
		}

		public void onNoDeviceDetected() {
			// Before a KSN has been read (step 400), a missing device counts as a failed
			// detection. After that (403), it is reported as onNoDeviceDetected.
			if (state_step == 400) {
				LogUtil.printInfo("bbpos detect error4");
				listener.onDetecteError();
			} else {
				listener.onNoDeviceDetected();
			}
		}

		public void onTimeout() {
			LogUtil.printInfo("onTimeout bbpos");
			if (state_step == 400) {
				LogUtil.printInfo("bbpos detect error2");
				listener.onDetecteError();
			} else {
				listener.onTimeout();
			}
		}

		public void onWaitingForDevice() {
			listener.onWaitingForDevice();
		}

		public void onGetKsnCompleted(String ksn) {
			// isBlank treats null, empty and whitespace-only as blank, and all three give
			// onDetecteError. The step is set before onDetected, so anything the listener triggers
			// already sees 403.
			if (!StringUtils.isBlank(ksn)) {
				LogUtil.printInfo("bbpos ksn=" + ksn);
				state_step = 403;
				listener.onDetected();
			} else {
				LogUtil.printInfo("bbpos detect error");
				listener.onDetecteError();
			}
		}

		/**
		 * The EPB and PIN-entry events are ignored and not forwarded.
		 */
		@Override
		public void onEPBDetected() {
		}

		@Override
		public void onPinEntryDetected(CSwiperController.PINKey pinKey) {
		}

		@Override
		public void onWaitingForPinEntry() {
		}

	}

	@Override
	public int getDeviceType() {
		// Fixed type code returned for this adapter.
		return 8197;
	}

	
}
