// Stands for the Itron audio-jack swiper SDK (com.itron.cswiper4, SDK absent): reads the card a run presents to the reader (ItronDevice.present) and tells its listener as the reader would.
package com.itron.cswiper4;

import android.content.Context;
import android.media.AudioManager;

import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.ItronDevice;
import com.itron.protol.android.TransactionInfo;

public class CSwiper {
	private static CSwiper instance;
	private Context context;
	private CSwiperStateChangedListener listener;
	/** The chip card whose transaction waits for the host's answer. */
	private String[] pendingIc;

	/** The terminal's kind: deviceType 0 or above takes the EMV read, below 0 stripe only. */
	public static class TerminalType {
		public int deviceType;
	}

	public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.context = context;
		instance.listener = listener;
		return instance;
	}

	/** The reader is present while it sits in the headset jack. */
	public boolean isDevicePresent() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.isWiredHeadsetOn();
	}

	public TerminalType getTerminalType() {
		TerminalType t = new TerminalType();
		t.deviceType = isDevicePresent() ? 1 : -1;
		return t;
	}

	/** Terminal serial and PSAM number; null with no reader. */
	public String getKSN() {
		if (!isDevicePresent()) {
			listener.onNoDeviceDetected();
			return null;
		}
		return ItronDevice.TERMINAL_SERIAL + ItronDevice.PSAM_NO;
	}

	/** Stripe-only read. */
	public void startCSwiper(int mode, byte[] random, byte[] appendData, int timeout) {
		read(random, appendData, timeout, false);
	}

	/** EMV read: a chip card's field 55 comes with the decode, and waits for secondIssuance. */
	public void statEmvSwiper(byte mode, byte[] control, byte[] random, String amount, byte[] appendData,
			int timeout, TransactionInfo info) {
		read(random, appendData, timeout, true);
	}

	private void read(final byte[] random, final byte[] appendData, final int timeout, final boolean emv) {
		if (!isDevicePresent()) {
			listener.onNoDeviceDetected();
			return;
		}
		final CSwiperStateChangedListener l = listener;
		l.onWaitingForCardSwipe();
		new Thread() {
			@Override
			public void run() {
				String[] card = ItronDevice.waitCard(timeout);
				if (card == null) {
					if (ItronDevice.wasCancelled()) {
						l.onInterrupted();
					} else {
						l.onTimeout();
					}
					return;
				}
				boolean ic = emv && card[4] != null;
				if (ic) {
					l.EmvOperationWaitiing();
				} else {
					l.onCardSwipeDetected();
				}
				l.onDecodingStart();
				if (card[0] == null || (card[1] == null && !ic)) {
					l.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
					return;
				}
				if (!ic) {
					card[4] = null;
				}
				CommandReturn r = ItronDevice.readCard(card, random, appendData);
				byte[] track = r.Return_PSAMTrack;
				String pan = card[0];
				String masked = pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
				pendingIc = ic ? card : null;
				l.onDecodeCompleted("", ItronDevice.TERMINAL_SERIAL + ItronDevice.PSAM_NO,
						Util.BinToHex(track, 0, track.length - 4), 0, card[1] == null ? 0 : card[1].length(),
						card[2] == null ? 0 : card[2].length(), Util.BinToHex(random, 0, random.length), masked,
						pan, card[3] == null ? "" : card[3], "", Util.BinToHex(r.Return_PSAMMAC, 0, 8), r.CardType,
						r.Return_PSAMPIN, r.emvDataInfo);
			}
		}.start();
	}

	/** The host's answer ("00" approves) completes the chip card; the reader gives back its result data. */
	public void secondIssuance(String responseCode, byte[] data) {
		String[] card = pendingIc;
		pendingIc = null;
		if (card == null) {
			return;
		}
		boolean approved = "00".equals(responseCode);
		byte[] tc = ItronDevice.concat(Util.HexToBin(card[4]), Util.HexToBin(approved ? "8A023030" : "8A023035"));
		listener.onICResponse(approved ? 0 : 1, data, tc);
	}

	public void stopCSwiper() {
		ItronDevice.cancel();
	}

	public void deleteCSwiper() {
		stopCSwiper();
		pendingIc = null;
	}
}
