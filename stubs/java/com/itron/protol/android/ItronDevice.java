// Stand-in for the Itron reader itself (the hardware behind the absent SDK classes): holds the card a run presents through present(...) and answers the SDK's commands from it.
package com.itron.protol.android;

public class ItronDevice {

	private static final Object lock = new Object();
	/** The card put to the reader: pan, track2, track3, expiry (YYMM), field 55 (hex), PIN keyed on the reader. */
	private static String[] presented;
	private static boolean waiting;
	private static boolean cancelled;

	/** The reader's own numbers: PSAM card and terminal serial (BCD). */
	public static final String PSAM_NO = "8600000000000001";
	public static final String TERMINAL_SERIAL = "5101000000000001";

	/**
	 * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM,
	 * the chip's field 55 in hex (null for a stripe card) and the PIN keyed on the reader (null on
	 * a reader without keypad).
	 */
	public static void present(String pan, String track2, String track3, String expiry, String icField55, String pin) {
		synchronized (lock) {
			presented = new String[]{pan, track2, track3, expiry, icField55, pin};
			lock.notifyAll();
		}
	}

	/** Waits up to timeout seconds for a card; null when the wait runs out or is cancelled. */
	public static String[] waitCard(int timeout) {
		long end = System.currentTimeMillis() + Math.max(timeout, 1) * 1000L;
		synchronized (lock) {
			cancelled = false;
			waiting = true;
			try {
				while (presented == null && !cancelled) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						return null;
					}
					lock.wait(left);
				}
				if (cancelled) {
					return null;
				}
				String[] card = presented;
				presented = null;
				return card;
			} catch (InterruptedException e) {
				cancelled = true;
				return null;
			} finally {
				waiting = false;
			}
		}
	}

	public static boolean wasCancelled() {
		return cancelled;
	}

	/** Ends a wait in progress. */
	public static void cancel() {
		synchronized (lock) {
			if (waiting) {
				cancelled = true;
				lock.notifyAll();
			}
		}
	}

	/**
	 * Reads the presented card into the answer the reader gives: tracks (track 2 in 24 bytes, track
	 * 3, then a 4-byte check), PIN block, MAC over the track and append data.
	 */
	public static CommandReturn readCard(String[] card, byte[] random, byte[] appendData) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = 0;
		ret.CardType = card[4] != null ? 1 : 0;
		ret.Return_PSAMNo = bcd(PSAM_NO, 8);
		ret.Return_TerSerialNo = bcd(TERMINAL_SERIAL, 8);
		ret.Return_ENCCardNo = card[0].getBytes();
		ret.Return_PAN = bcd(card[0], (card[0].length() + 1) / 2);
		byte[] t2 = bcd(card[1] == null ? "" : card[1].replace('=', 'D'), 24);
		String t3s = card[2] == null ? "" : card[2].replace('=', 'D');
		byte[] t3 = bcd(t3s, (t3s.length() + 1) / 2);
		byte[] track = new byte[t2.length + t3.length + 4];
		System.arraycopy(t2, 0, track, 0, t2.length);
		System.arraycopy(t3, 0, track, t2.length, t3.length);
		byte[] check = mac(track, 4);
		System.arraycopy(check, 0, track, t2.length + t3.length, 4);
		ret.Return_PSAMTrack = track;
		ret.Return_PSAMPIN = card[5] == null ? new byte[0] : bcd(pinBlock(card[5], card[0]), 8);
		ret.Return_RecvData = appendData == null ? new byte[0] : appendData;
		ret.Return_PSAMMAC = mac(concat(track, appendData), 8);
		ret.cardexpiryDate = card[3] == null ? null : bcd(card[3], 2);
		ret.emvDataInfo = card[4] == null ? null : bcd(card[4], card[4].length() / 2);
		return ret;
	}

	/** The reader's MAC over data (XOR folded; its MAC key stays in the reader). */
	public static byte[] mac(byte[] data, int len) {
		byte[] m = new byte[len];
		for (int i = 0; data != null && i < data.length; i++) {
			m[i % len] ^= data[i];
		}
		return m;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + (b == null ? 0 : b.length)];
		System.arraycopy(a, 0, c, 0, a.length);
		if (b != null) {
			System.arraycopy(b, 0, c, a.length, b.length);
		}
		return c;
	}

	/** Hex/BCD digits packed into len bytes, padded with F. */
	public static byte[] bcd(String digits, int len) {
		StringBuilder s = new StringBuilder(digits);
		while (s.length() < len * 2) {
			s.append('F');
		}
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** ISO 9564 format 0 block (PIN field XOR the 12 PAN digits before the check digit), in clear. */
	public static String pinBlock(String pin, String pan) {
		String p = "0" + pin.length() + pin;
		while (p.length() < 16) {
			p += "F";
		}
		String a = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(Integer.toHexString(Character.digit(p.charAt(i), 16) ^ Character.digit(a.charAt(i), 16)).toUpperCase());
		}
		return sb.toString();
	}
}
