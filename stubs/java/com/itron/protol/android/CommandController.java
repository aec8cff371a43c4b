// Stands for the Itron reader SDK's FSK audio command controller (com.itron.protol.android, SDK absent): blocking commands answered by the reader (ItronDevice) on the headset jack.
package com.itron.protol.android;

import android.content.Context;
import android.media.AudioManager;

public class CommandController {
	private Context context;
	private CommandStateChangedListener listener;
	private boolean open;

	public CommandController(Context context, CommandStateChangedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Opens the FSK link with the reader's check key. */
	public void Init(byte[] checkKey) {
		open = checkKey != null && checkKey.length == 8;
	}

	public void ReleaseDevice() {
		ItronDevice.cancel();
		open = false;
	}

	/** The reader answers while it sits in the headset jack and the link is open. */
	private boolean present() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean present = open && am != null && am.isWiredHeadsetOn();
		if (!present) {
			listener.OnDeviceUnPresent();
		}
		return present;
	}

	/** PSAM and terminal serial numbers; null when no reader answers. */
	public CommandReturn Get_PsamNo() {
		if (!present()) {
			return null;
		}
		listener.OnDevicePresent();
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = 0;
		ret.Return_PSAMNo = ItronDevice.bcd(ItronDevice.PSAM_NO, 8);
		ret.Return_TerSerialNo = ItronDevice.bcd(ItronDevice.TERMINAL_SERIAL, 8);
		listener.onGetKsn(ItronDevice.PSAM_NO);
		return ret;
	}

	/**
	 * Waits (timeout seconds) for a card with the PIN keyed on the reader and reads it; null when
	 * no reader answers, Return_Result 14 (OnTimeout) when no card came, 10 when cancelled.
	 */
	public CommandReturn Get_CardTrackPin(byte[] random, byte[] appendData, String amount, int timeout) {
		if (!present()) {
			return null;
		}
		listener.OnWaitingcard();
		CommandReturn ret = new CommandReturn();
		String[] card = ItronDevice.waitCard(timeout);
		if (card == null) {
			if (ItronDevice.wasCancelled()) {
				ret.Return_Result = 10;
			} else {
				ret.Return_Result = 14;
				listener.OnTimeout();
			}
			return ret;
		}
		if (card[0] == null || card[1] == null) {
			ret.Return_Result = 4;
			listener.onError(4, "读卡失败");
			return ret;
		}
		listener.onGetCardNo(card[0]);
		listener.OnWaitingPin();
		return ItronDevice.readCard(card, random, appendData);
	}

	/** Prints on the reader's printer. */
	public int Print(String data) {
		if (!present()) {
			return -1;
		}
		listener.OnPrinting();
		return 0;
	}
}
