// Stands for the Itron reader SDK's Bluetooth controller (com.itron.protol.android, SDK absent): blocking commands answered by the reader (ItronDevice) with the card a run presents.
package com.itron.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BLECommandController {
	private static BLECommandController instance;
	private CommunicationListener listener;
	private boolean connected;
	private int cardType;

	public static BLECommandController GetInstance(Context context, CommunicationListener listener) {
		if (instance == null) {
			instance = new BLECommandController();
		}
		instance.listener = listener;
		return instance;
	}

	public void setConectStyle(boolean style) {
	}

	public Object getTerminalType() {
		return connected ? ItronDevice.TERMINAL_SERIAL : null;
	}

	/** Ends a command in progress. */
	public void comm_reset() {
		ItronDevice.cancel();
	}

	/** 0 when the link to the reader at mac is up. */
	public int openDevice(String mac) {
		connected = BluetoothAdapter.checkBluetoothAddress(mac);
		return connected ? 0 : -1;
	}

	public CommandReturn Get_ExtPsamNo() {
		CommandReturn ret = new CommandReturn();
		if (connected) {
			ret.Return_Result = 0;
			ret.Return_PSAMNo = ItronDevice.bcd(ItronDevice.PSAM_NO, 8);
			ret.Return_TerSerialNo = ItronDevice.bcd(ItronDevice.TERMINAL_SERIAL, 8);
		}
		return ret;
	}

	/**
	 * Waits (timeout seconds) for a card and reads it: 0 with the card's data; 10 when cancelled
	 * by comm_reset; 14 (and onTimeout) when no card came; -1 without a link.
	 */
	public CommandReturn statEmvSwiper(int a, int b, int c, int d, byte[] control, byte[] random, String money,
			byte[] appendData, int timeOut, TransactionInfo info) {
		CommandReturn ret = new CommandReturn();
		if (!connected) {
			listener.onError(-1, "设备未连接");
			return ret;
		}
		listener.onWaitingOper();
		String[] card = ItronDevice.waitCard(timeOut);
		if (card == null) {
			if (ItronDevice.wasCancelled()) {
				ret.Return_Result = 10;
			} else {
				ret.Return_Result = 14;
				listener.onTimeout();
			}
			return ret;
		}
		if (card[4] != null) {
			listener.onICWaitingOper();
		}
		if (card[0] == null || (card[1] == null && card[4] == null)) {
			ret.Return_Result = 4;
			listener.onError(4, "读卡失败");
			return ret;
		}
		if (card[5] != null) {
			listener.onWaitingPin();
		}
		ret = ItronDevice.readCard(card, random, appendData);
		cardType = ret.CardType;
		return ret;
	}

	public CommandReturn Get_MAC(int keyIndex, int mode, byte[] random, byte[] data) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = connected ? 0 : -1;
		ret.CardType = cardType;
		ret.Return_PSAMMAC = ItronDevice.mac(ItronDevice.concat(random, data), 8);
		return ret;
	}

	public void closeDevice() {
		comm_reset();
		connected = false;
	}

	public void release() {
		listener = null;
	}
}
