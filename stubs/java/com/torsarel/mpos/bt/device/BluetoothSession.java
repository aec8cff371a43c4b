// Stand-in for the YF (Yifeng) mPOS reader at the far end of the Bluetooth session (vendor device SDK core, absent): answers the host's packets as the reader would, with the card a run presents through present(...).
package com.torsarel.mpos.bt.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.torsarel.mpos.AbstractDeviceComm;
import com.torsarel.mpos.DeviceDecoder;
import com.torsarel.mpos.DevicePackage;
import com.torsarel.mpos.ErrorCode;
import com.torsarel.mpos.YFMPos;
import com.torsarel.mpos.tlv.TLVCollection;
import com.torsarel.mpos.tlv.support.BERTLV;
import com.torsarel.mpos.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class BluetoothSession {

	private static final Object lock = new Object();
	/** The card put to the reader by present(...), taken by the card wait in progress or the next one. */
	private static String[] presented;

	private final Handler handler;
	private final DeviceDecoder decoder;
	private volatile boolean connected;
	private String address = "";
	/** Counts card waits: a wait whose number is no longer current has been cancelled. */
	private int waitNo;
	/** The card in the reader: pan, track2, track3, expiry (YYMM), field 55 (hex), PIN. */
	private String[] card;
	private byte[] random = new byte[4];
	/** The terminal tags of the current chip transaction (amount, type). */
	private TLVCollection terminalTags = new TLVCollection();

	/**
	 * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM,
	 * the chip's field 55 TLV in hex (null for a magnetic-stripe card) and the PIN the holder keys
	 * in (null: confirmed without a PIN).
	 */
	public static void present(String pan, String track2, String track3, String expiry, String icField55, String pin) {
		synchronized (lock) {
			presented = new String[]{pan, track2, track3, expiry, icField55, pin};
			lock.notifyAll();
		}
	}

	public BluetoothSession(Handler handler, DeviceDecoder decoder) {
		this.handler = handler;
		this.decoder = decoder;
	}

	/** Opens the link: the handler gets 1 when it is up, 0 when it fails. */
	public void open(BluetoothDevice device) {
		if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
			handler.obtainMessage(0).sendToTarget();
			return;
		}
		address = device.getAddress();
		connected = true;
		handler.obtainMessage(1).sendToTarget();
	}

	public boolean connected() {
		return connected;
	}

	/** Closes the link: a card wait ends, the handler gets 2. */
	public void close() {
		boolean was = connected;
		connected = false;
		synchronized (lock) {
			waitNo++;
			lock.notifyAll();
		}
		if (was) {
			handler.obtainMessage(2).sendToTarget();
		}
	}

	/** A packet from the host to the reader; false when the link is down or the frame is bad. */
	public boolean write(byte[] data) {
		if (!connected) {
			return false;
		}
		DevicePackage pack = DevicePackage.unpack(data, 0, data.length);
		if (pack == null) {
			return false;
		}
		if (pack.getPackType() != DevicePackage.PackageType.SYN.getType()) {
			return true; // the host acknowledges a report
		}
		byte[] body = pack.getBody() == null ? new byte[0] : pack.getBody();
		switch (pack.getCmd()) {
			case 0x0304:
				openReadCard(pack, body);
				break;
			case 0x0305:
				answer(pack, readMagnetic());
				break;
			case 0x0503:
				startPboc(pack, body);
				break;
			case 0x0505:
				answer(pack, readIc());
				break;
			case 0x0509:
				answer(pack, null);
				break;
			case 0x0404:
				answer(pack, null);
				// the PIN was keyed in with the card: 0 entered, 1 none
				report(pack, 0x0402, new byte[]{(byte) (card != null && card[5] != null ? 0 : 1)});
				break;
			case 0x0405:
				answer(pack, pinBlock());
				break;
			case YFMPos.CMD_GET_DEVICE_DATA:
				answer(pack, deviceData(body));
				break;
			case YFMPos.CMD_ONLINE_DATA:
				answer(pack, onlineData(body));
				break;
			case YFMPos.CMD_RESET:
				stopWait();
				card = null;
				answer(pack, null);
				break;
			case AbstractDeviceComm.CMD_CANCEL:
				stopWait();
				break;
			default:
				error(pack, ErrorCode.UNKNOWN);
		}
		return true;
	}

	/**
	 * Waits (on a thread of its own) for a presented card up to the timeout in body[0] seconds,
	 * then reports 0302: 00 stripe, 05 chip, 03 timeout, 04 cancelled.
	 */
	private void openReadCard(final DevicePackage pack, byte[] body) {
		final int seconds = body.length > 0 ? body[0] & 0xFF : 60;
		final int no;
		synchronized (lock) {
			no = ++waitNo;
		}
		card = null;
		answer(pack, null);
		new Thread() {
			public void run() {
				long end = System.currentTimeMillis() + seconds * 1000L;
				byte state;
				synchronized (lock) {
					while (presented == null && no == waitNo) {
						long left = end - System.currentTimeMillis();
						if (left <= 0) {
							break;
						}
						try {
							lock.wait(left);
						} catch (InterruptedException e) {
							return;
						}
					}
					if (!connected) {
						return;
					}
					if (no != waitNo) {
						state = 0x04;
					} else if (presented == null) {
						state = 0x03;
					} else {
						card = presented;
						presented = null;
						new SecureRandom().nextBytes(random);
						state = (byte) (card[4] != null ? 0x05 : 0x00);
					}
				}
				report(pack, 0x0302, new byte[]{state});
			}
		}.start();
	}

	private void stopWait() {
		synchronized (lock) {
			waitNo++;
			lock.notifyAll();
		}
	}

	/** 0503 carries the terminal tags; the chip's first pass is reported in 0504: 00 done, 07 failed. */
	private void startPboc(DevicePackage pack, byte[] body) {
		terminalTags = new TLVCollection();
		terminalTags.decode(BERTLV.class, body, 0, body.length);
		answer(pack, null);
		report(pack, 0x0504, new byte[]{(byte) (card != null && card[4] != null ? 0x00 : 0x07)});
	}

	/** Stripe data: status, random at 15-18, length at 23, card data from 24, 8-byte MAC. */
	private byte[] readMagnetic() {
		if (card == null || card[1] == null) {
			return null;
		}
		byte[] enc = cardData(card[1], card[2]);
		byte[] data = new byte[24 + enc.length + 8];
		System.arraycopy(random, 0, data, 15, 4);
		data[23] = (byte) enc.length;
		System.arraycopy(enc, 0, data, 24, enc.length);
		System.arraycopy(mac(enc), 0, data, 24 + enc.length, 8);
		return data;
	}

	/**
	 * Chip data: status, random at 7-10, length at 15, card data from 16, 8-byte MAC, then field 55
	 * with the terminal's amount and type and the reader's unpredictable number (9F37) laid over.
	 */
	private byte[] readIc() {
		if (card == null || card[4] == null) {
			return null;
		}
		byte[] enc = cardData(card[1], null);
		ByteArrayOutputStream f55 = new ByteArrayOutputStream();
		byte[] field55 = ByteUtils.hexToByte(card[4]);
		int[] terminal = {0x9F02, 0x9F03, 0x9C};
		TLVCollection out = new TLVCollection();
		for (int tag : terminal) {
			if (terminalTags.getValue(tag) != null) {
				out.add(new BERTLV(tag, (byte[]) terminalTags.getValue(tag)));
			}
		}
		out.add(new BERTLV(0x9F37, random));
		int[] next = new int[1];
		int i = 0;
		BERTLV tlv;
		while ((tlv = BERTLV.parse(field55, i, field55.length, next)) != null) {
			i = next[0];
			if (out.getValue(tlv.getTag()) == null) {
				out.add(tlv);
			}
		}
		out.encode(f55);
		byte[] icc = f55.toByteArray();
		byte[] data = new byte[16 + enc.length + 8 + icc.length];
		System.arraycopy(random, 0, data, 7, 4);
		data[15] = (byte) enc.length;
		System.arraycopy(enc, 0, data, 16, enc.length);
		System.arraycopy(mac(enc), 0, data, 16 + enc.length, 8);
		System.arraycopy(icc, 0, data, 24 + enc.length, icc.length);
		return data;
	}

	/** Card data: expiry (2 BCD), PAN digit count, PAN (BCD), name length (0), track 1-3 lengths, tracks 2 and 3. */
	private byte[] cardData(String track2, String track3) {
		String t2 = track2 == null ? "" : track2;
		String t3 = track3 == null ? "" : track3;
		String pan = card[0];
		byte[] panBcd = ByteUtils.hexToByte(pan.length() % 2 == 0 ? pan : pan + "F");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] expiry = ByteUtils.hexToByte(card[3]);
		out.write(expiry, 0, 2);
		out.write(pan.length());
		out.write(panBcd, 0, panBcd.length);
		out.write(0);
		out.write(0);
		out.write(t2.length());
		out.write(t3.length());
		byte[] tracks;
		try {
			tracks = (t2 + t3).getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			tracks = (t2 + t3).getBytes();
		}
		out.write(tracks, 0, tracks.length);
		return out.toByteArray();
	}

	/** PIN block, ISO 9564 format 0 (the PIN field XOR the last 12 PAN digits before the check digit). */
	private byte[] pinBlock() {
		if (card == null || card[5] == null) {
			return null;
		}
		String pin = card[5];
		StringBuilder pinField = new StringBuilder("0" + pin.length() + pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		String pan = card[0];
		String panField = "0000" + pan.substring(Math.max(0, pan.length() - 13), pan.length() - 1);
		while (panField.length() < 16) {
			panField = "0" + panField;
		}
		byte[] a = ByteUtils.hexToByte(pinField.toString());
		byte[] b = ByteUtils.hexToByte(panField.substring(panField.length() - 16));
		byte[] data = new byte[9];
		for (int i = 0; i < 8; i++) {
			data[i + 1] = (byte) (a[i] ^ b[i]);
		}
		return data;
	}

	/** 9FFF the KSN, 9FFE the PSAM number, both hex from the reader's address; 2-byte little-endian length first. */
	private byte[] deviceData(byte[] body) {
		int tag = body.length < 2 ? 0 : ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
		String digits = address.replace(":", "");
		String value = tag == 0x9FFF ? digits + "00000000" : tag == 0x9FFE ? "50" + digits.substring(digits.length() / 2) : "";
		byte[] text = value.getBytes();
		byte[] data = new byte[2 + text.length];
		data[0] = (byte) text.length;
		data[1] = (byte) (text.length >> 8);
		System.arraycopy(text, 0, data, 2, text.length);
		return data;
	}

	/**
	 * The issuer's answer for the chip's second pass: DF75 01 (approved) when the authorisation
	 * response code 8A is "00", else 02; the card leaves the reader.
	 */
	private byte[] onlineData(byte[] body) {
		TLVCollection host = new TLVCollection();
		host.decode(BERTLV.class, body, 0, body.length);
		byte[] code = (byte[]) host.getValue(0x8A);
		boolean approved = code != null && code.length == 2 && code[0] == 0x30 && code[1] == 0x30;
		card = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TLVCollection result = new TLVCollection();
		result.add(new BERTLV(0xDF75, (byte) (approved ? 0x01 : 0x02)));
		result.encode(out);
		return out.toByteArray();
	}

	/** MAC over the card data: XOR-folded into 8 bytes (the reader's key stays in the reader). */
	private static byte[] mac(byte[] data) {
		byte[] m = new byte[8];
		for (int i = 0; i < data.length; i++) {
			m[i % 8] ^= data[i];
		}
		return m;
	}

	/** The answer to a request: ACK_SUCC with the body, or ACK_ERROR "swipe failed" when there is no card to read. */
	private void answer(DevicePackage pack, byte[] body) {
		int cmd = pack.getCmd();
		boolean needsCard = cmd == 0x0305 || cmd == 0x0505 || cmd == 0x0405;
		if (needsCard && body == null) {
			error(pack, ErrorCode.SWIPER_FAIL);
			return;
		}
		decoder.decode(new DevicePackage(DevicePackage.PackageType.ACK_SUCC.getType(), pack.getIndex(), cmd, body).getPackData());
	}

	private void error(DevicePackage pack, ErrorCode code) {
		decoder.decode(new DevicePackage(DevicePackage.PackageType.ACK_ERROR.getType(), pack.getIndex(), pack.getCmd(),
				new byte[]{(byte) code.getCode()}).getPackData());
	}

	/** A report of the reader's own, numbered after the request it follows. */
	private void report(DevicePackage pack, int cmd, byte[] body) {
		if (connected) {
			decoder.decode(new DevicePackage(DevicePackage.PackageType.SYN.getType(), (byte) (pack.getIndex() + 1), cmd, body).getPackData());
		}
	}
}
