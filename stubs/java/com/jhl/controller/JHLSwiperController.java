// Stands for the JHL Bluetooth reader SDK (com.jhl.controller, SDK absent): tells its listener what the reader does with the card a run presents through present(...).
package com.jhl.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.jf.template.impl.CSwiperStateChangedListener;

public class JHLSwiperController {

	private static final Object lock = new Object();
	/** The card put to the reader: pan, track2, track3, expiry (YYMM), field 55 (hex). */
	private static String[] presented;
	private static JHLSwiperController instance;

	private CSwiperStateChangedListener listener;
	private String address;
	private boolean connected;
	private boolean waiting;
	private boolean stopped;
	private String amount = "";
	/** 536875009 balance query, 536875010 purchase. */
	private int type;

	/**
	 * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM and
	 * the chip's field 55 in hex (null for a stripe card). The reader has no keypad.
	 */
	public static void present(String pan, String track2, String track3, String expiry, String icField55) {
		synchronized (lock) {
			presented = new String[]{pan, track2, track3, expiry, icField55};
			lock.notifyAll();
		}
	}

	public static JHLSwiperController getInstance(Context context) {
		if (instance == null) {
			instance = new JHLSwiperController();
		}
		return instance;
	}

	public void setCSwiperStateChangedListener(CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	/** Pairs with the reader at the address (timeout in ms). */
	public void onConnectBluetooth(int timeout, String address) {
		listener.onBluetoothBounding();
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			listener.onConnectTimeout();
			return;
		}
		this.address = address;
		connected = true;
		listener.onBluetoothBounded();
	}

	/** The reader answers with its KSN (serial): its address digits, 20 long. */
	public void getDeviceInfo() {
		if (!connected) {
			listener.onError(-1, "设备未连接");
			return;
		}
		listener.onGetKsnCompleted(ksn());
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, int type) {
		this.amount = amount;
		this.type = type;
	}

	/** Returns at once; the reader waits (timeout in ms) for a presented card, then reports it. */
	public void onStartCSwiper(int mode, final byte[] random, final byte[] appendData, final int timeout) {
		if (!connected) {
			listener.onError(-1, "设备未连接");
			return;
		}
		synchronized (lock) {
			stopped = false;
			waiting = true;
		}
		listener.onWaitingForCardSwipe();
		new Thread() {
			@Override
			public void run() {
				readCard(random, appendData, timeout);
			}
		}.start();
	}

	private void readCard(byte[] random, byte[] appendData, int timeout) {
		String[] card;
		long end = System.currentTimeMillis() + Math.max(timeout, 1);
		synchronized (lock) {
			try {
				while (presented == null && !stopped && connected) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						listener.onSwipeCardTimeout();
						return;
					}
					lock.wait(left);
				}
			} catch (InterruptedException e) {
				listener.onInterrupted();
				return;
			} finally {
				waiting = false;
			}
			if (stopped || !connected) {
				listener.onTradeCancel();
				return;
			}
			card = presented;
			presented = null;
		}
		boolean ic = card[4] != null;
		if (ic) {
			listener.onDetectIC();
		} else {
			listener.onDetectTrack();
		}
		listener.onDecodingStart();
		if (card[0] == null || (card[1] == null && !ic)) {
			listener.onDecodeError(1);
			return;
		}
		String t2 = card[1] == null ? "" : card[1];
		String t3 = card[2] == null ? "" : card[2];
		String pan = card[0];
		listener.onDecodeCompleted("", ksn(), hex((t2 + t3).getBytes()), 0, t2.length(), t3.length(), hex(random),
				pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4), card[3] == null ? "" : card[3], "",
				"", hex(mac((amount + type + t2 + new String(appendData == null ? new byte[0] : appendData)).getBytes())),
				ic ? card[4] : "", ic, "", "");
	}

	public void stopCSwiper() {
		synchronized (lock) {
			if (waiting) {
				stopped = true;
				lock.notifyAll();
			}
		}
	}

	public void disconnectBT() {
		connected = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private String ksn() {
		return (address.replace(":", "") + "00000000").substring(0, 20);
	}

	/** The data XOR-folded into 8 bytes (the reader's MAC key stays in the reader). */
	private static byte[] mac(byte[] data) {
		byte[] m = new byte[8];
		for (int i = 0; i < data.length; i++) {
			m[i % 8] ^= data[i];
		}
		return m;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; b != null && i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
