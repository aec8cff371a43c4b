// Stand-in for the ST (jfb) mPOS reader's classic Bluetooth link (vendor transport, absent): opens the RFCOMM socket to the reader, which answers the 55 AA … CC 33 frames the host sends, with the card a run presents through present(...).
package com.dralero.mpos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dralero.command.CorresponseCommand;
import com.dralero.mpos.protocol.HandleProtocol;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.StringUtil;
import com.dralero.mpos.util.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

public class ImprovedBluetoothDevice {

	private static final Object lock = new Object();
	/** The card put to the reader by present(...), taken by the swipe wait in progress or the next one. */
	private static String[] presented;

	private final BluetoothDevice device;

	/**
	 * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM,
	 * the chip's field 55 TLV in hex (null for a magnetic-stripe card) and the PIN the holder keys
	 * in (null: confirmed without a PIN).
	 */
	public static void present(String pan, String track2, String track3, String expiry, String icField55, String pin) {
		synchronized (lock) {
			presented = new String[]{pan, track2, track3, expiry, icField55, pin};
		}
	}

	public ImprovedBluetoothDevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothSocket createRfcommSocket(int channel) throws IOException {
		return open(channel);
	}

	public BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
		return open(channel);
	}

	/**
	 * The reader listens on channel 6. The socket is the host's own (here Robolectric's, whose far
	 * ends are two pipes): the reader takes what the host writes and feeds its answers back.
	 */
	private BluetoothSocket open(int channel) throws IOException {
		if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.getAddress()) || channel != 6) {
			throw new IOException("no reader on channel " + channel);
		}
		try {
			Class<?> shadowApi = Class.forName("org.robolectric.shadow.api.Shadow");
			BluetoothSocket socket = (BluetoothSocket) shadowApi.getMethod("newInstanceOf", Class.class).invoke(null, BluetoothSocket.class);
			Object far = shadowApi.getMethod("extract", Object.class).invoke(null, socket);
			PipedOutputStream toHost = (PipedOutputStream) far.getClass().getMethod("getInputStreamFeeder").invoke(far);
			Reader reader = new Reader(socket, device.getAddress(), toHost);
			far.getClass().getMethod("setOutputStream", PipedOutputStream.class).invoke(far, reader.fromHost);
			reader.start();
			return socket;
		} catch (Exception e) {
			throw new IOException("no reader link on this host", e);
		}
	}

	/** The reader: one thread that reads the host's frames, waits for cards and writes every answer. */
	private static class Reader extends Thread {
		private final BluetoothSocket socket;
		private final String digits;
		private final PipedOutputStream toHost;
		private final ByteArrayOutputStream received = new ByteArrayOutputStream();
		private final HandleProtocol protocol = new HandleProtocol();
		/** What the host writes lands in received. */
		final PipedOutputStream fromHost = new PipedOutputStream() {
			@Override
			public void write(int b) {
				synchronized (received) {
					received.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				synchronized (received) {
					received.write(b, off, len);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};

		private int lastPid;
		/** Swipe wait in progress: when it ends (ms), 0 when none. */
		private long swipeUntil;
		/** The card in the reader: pan, track2, track3, expiry (YYMM), field 55 (hex), PIN. */
		private String[] card;
		private byte[] random = new byte[4];
		private String amount = "000000000000";
		/** Field 55 of the chip's first pass. */
		private String field55 = "";
		private String hostResult = "";

		Reader(BluetoothSocket socket, String address, PipedOutputStream toHost) {
			this.socket = socket;
			this.digits = address.replace(":", "");
			this.toHost = toHost;
			setName("ST-reader " + address);
			setDaemon(true);
		}

		@Override
		public void run() {
			boolean wasConnected = false;
			long openUntil = System.currentTimeMillis() + 30000;
			try {
				while (true) {
					if (socket.isConnected()) {
						wasConnected = true;
					} else if (wasConnected || System.currentTimeMillis() > openUntil) {
						return;
					}
					byte[] frame = nextFrame();
					if (frame != null) {
						handle(frame);
					} else {
						checkSwipe();
						Thread.sleep(20);
					}
				}
			} catch (Exception e) {
				// the link is gone: the host's read ends with a broken pipe
			}
		}

		/** One whole frame from what the host wrote, or null. */
		private byte[] nextFrame() {
			synchronized (received) {
				byte[] b = received.toByteArray();
				int start = 0;
				while (start + 1 < b.length && !((b[start] & 0xFF) == 0x55 && (b[start + 1] & 0xFF) == 0xAA)) {
					start++;
				}
				if (b.length - start < 6) {
					return null;
				}
				int dataLen = ((b[start + 5] & 0xFF) << 8) | (b[start + 4] & 0xFF);
				int end = start + dataLen + 9;
				if (end > b.length) {
					return null;
				}
				received.reset();
				received.write(b, end, b.length - end);
				return Arrays.copyOfRange(b, start, end);
			}
		}

		private void handle(byte[] f) throws IOException {
			int pid = f[3] & 0xFF;
			lastPid = pid;
			byte[] cmd = {f[6], f[7]};
			int dataLen = ((f[5] & 0xFF) << 8) | (f[4] & 0xFF);
			byte lrc = 0;
			for (int i = 2; i < f.length - 3; i++) {
				lrc ^= f[i];
			}
			if (f[2] != 0x51 || lrc != f[f.length - 3]) {
				error(pid, cmd, 0x0B);
				return;
			}
			byte[] p = Arrays.copyOfRange(f, 8, 8 + dataLen - 2);
			if (is(cmd, CorresponseCommand.CMD_READ_VERSION)) {
				answer(pid, cmd, version());
			} else if (is(cmd, CorresponseCommand.CMD_RESET_OPERATE)) {
				swipeUntil = 0;
				answer(pid, cmd, null);
			} else if (is(cmd, CorresponseCommand.CMD_SWIPE_CARD_DUKPT)) {
				random = Arrays.copyOfRange(p, 43, 47);
				amount = HexUtil.toString(Arrays.copyOfRange(p, 47, 53));
				card = null;
				hostResult = "";
				swipeUntil = System.currentTimeMillis() + (p[10] & 0xFF) * 1000L;
				answer(pid, cmd, null);
			} else if (is(cmd, CorresponseCommand.CMD_READ_TDB_DATA_DUKPT)) {
				if (card == null || card[1] == null) {
					error(pid, cmd, 0x07);
				} else {
					answer(pid, cmd, stripe());
				}
			} else if (is(cmd, CorresponseCommand.CMD_START_INPUT_PIN_DUKPT)) {
				if (card == null) {
					error(pid, cmd, 0x07);
					return;
				}
				random = Arrays.copyOfRange(p, 11, 15);
				answer(pid, cmd, null);
				// the holder keys in the PIN (0) or confirms without one (1)
				report(CorresponseCommand.CMD_INPUT_PIN_RESAULT, card[5] != null ? 0 : 1);
			} else if (is(cmd, CorresponseCommand.CMD_READ_PINBLOCK_DUKPT)) {
				if (card == null || card[5] == null) {
					error(pid, cmd, 0x07);
				} else {
					answer(pid, cmd, cat(random8(), new byte[]{(byte) card[5].length()}, pinBlock()));
				}
			} else if (is(cmd, CorresponseCommand.CMD_EXECUTE_PBOC)) {
				answer(pid, cmd, null);
				report(CorresponseCommand.CMD_REPORT_PBOC, card != null && card[4] != null ? firstPass(HexUtil.toString(p)) : 0x07);
			} else if (is(cmd, CorresponseCommand.CMD_READ_PBOC_RESULT)) {
				if (card == null || card[4] == null) {
					error(pid, cmd, 0x07);
				} else {
					answer(pid, cmd, chipResult());
				}
			} else if (is(cmd, CorresponseCommand.CMD_EXECUTE_PBOC_SECOND_AUTH)) {
				Map<String, String> host = TlvUtil.tlvToMap(HexUtil.toString(p));
				hostResult = "3030".equals(host.get("8A")) ? "01" : "02";
				answer(pid, cmd, null);
				report(CorresponseCommand.CMD_REPORT_PBOC_SECOND_AUTH, card != null && card[4] != null ? 0 : 0x07);
			} else if (is(cmd, CorresponseCommand.CMD_READ_PBOC_SECOND_AUTH)) {
				// no issuer scripts; then DF75: 01 approved by the card, 02 declined
				byte[] result = StringUtil.hexStr2Bytes("DF7501" + hostResult);
				answer(pid, cmd, cat(new byte[]{0, (byte) result.length}, result));
				card = null;
			} else if (is(cmd, CorresponseCommand.CMD_END_PBOC)) {
				card = null;
				answer(pid, cmd, null);
			} else {
				error(pid, cmd, 0x0A);
			}
		}

		/** During a swipe wait: a presented card is taken (5 chip, 0 stripe), else the wait times out (3). */
		private void checkSwipe() throws IOException {
			if (swipeUntil == 0) {
				return;
			}
			synchronized (lock) {
				if (presented != null) {
					card = presented;
					presented = null;
				}
			}
			if (card != null) {
				swipeUntil = 0;
				report(CorresponseCommand.CMD_SWIPE_CARD_RESAULT, card[4] != null ? 5 : 0);
			} else if (System.currentTimeMillis() > swipeUntil) {
				swipeUntil = 0;
				report(CorresponseCommand.CMD_SWIPE_CARD_RESAULT, 3);
			}
		}

		/**
		 * The chip's first pass: the presented field 55 with the terminal's tags from the request
		 * (amount, other amount, type) and the reader's unpredictable number laid over it.
		 */
		private int firstPass(String terminalTlv) {
			Map<String, String> emv = TlvUtil.tlvToMap(card[4]);
			Map<String, String> term = TlvUtil.tlvToMap(terminalTlv);
			for (String t : new String[]{"9F02", "9F03", "9C"}) {
				if (term.get(t) != null) {
					emv.put(t, term.get(t));
				}
			}
			emv.put("9F37", HexUtil.toString(random));
			field55 = HexUtil.toString(TlvUtil.mapToTlv(emv));
			return 0;
		}

		/** KSN 36, random 8, PAN 10, expiry 2, name 26, swipe type, track 1/2/3 lengths, tracks 2+3, MAC 8. */
		private byte[] stripe() {
			String t2 = card[1];
			String t3 = card[2] == null ? "" : card[2];
			byte[] tracks = cat(bcd(t2), bcd(t3));
			byte[] head = cat(ksn(), random8(), pad(bcd(card[0]), 10), bcd(card[3]), name(),
					new byte[]{0, (byte) 0xFF, (byte) t2.length(), (byte) t3.length(), (byte) tracks.length});
			return cat(head, tracks, mac(tracks));
		}

		/** Result 01, MAC 8, random 8, KSN 36, PAN 10, expiry 2, name 26, track 2, field 55 (2-byte length). */
		private byte[] chipResult() {
			byte[] t2 = bcd(card[1] == null ? "" : card[1]);
			byte[] f55 = StringUtil.hexStr2Bytes(field55);
			return cat(new byte[]{1}, mac(f55), random8(), ksn(), pad(bcd(card[0]), 10), bcd(card[3]), name(),
					new byte[]{(byte) t2.length}, t2, new byte[]{(byte) (f55.length >> 8), (byte) f55.length}, f55);
		}

		/** SN 32, personalised 01, hardware and software version, KSN 36, product, vendor, model 8, modules 8. */
		private byte[] version() {
			byte[] sn = Arrays.copyOf(("ST" + digits).getBytes(), 32);
			return cat(sn, new byte[]{1, 0x01, 0x00, 0x01, 0x00}, ksn(), new byte[]{0x00, 0x01, 0x01},
					"ST-MPOS ".getBytes(), new byte[8]);
		}

		/** The reader's key serial number (hex): its address digits, zeros to 36 characters. */
		private byte[] ksn() {
			StringBuilder s = new StringBuilder(digits);
			while (s.length() < 36) {
				s.append('0');
			}
			return s.toString().getBytes();
		}

		/** The host's 4 random bytes and 4 of the reader's own. */
		private byte[] random8() {
			byte[] own = new byte[4];
			new SecureRandom().nextBytes(own);
			return cat(random, own);
		}

		private static byte[] name() {
			byte[] n = new byte[26];
			Arrays.fill(n, (byte) 0x20);
			return n;
		}

		/** PIN block, ISO 9564 format 0 (the PIN field XOR the last 12 PAN digits before the check digit). */
		private byte[] pinBlock() {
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
			byte[] a = StringUtil.hexStr2Bytes(pinField.toString());
			byte[] b = StringUtil.hexStr2Bytes(panField.substring(panField.length() - 16));
			for (int i = 0; i < 8; i++) {
				a[i] ^= b[i];
			}
			return a;
		}

		/** MAC: the data XOR-folded into 8 bytes (the reader's key stays in the reader). */
		private static byte[] mac(byte[] data) {
			byte[] m = new byte[8];
			for (int i = 0; i < data.length; i++) {
				m[i % 8] ^= data[i];
			}
			return m;
		}

		/** Digits (and '=' as D) packed two to a byte, an odd one padded with F. */
		private static byte[] bcd(String s) {
			s = s.replace('=', 'D');
			return StringUtil.hexStr2Bytes(s.length() % 2 == 0 ? s : s + "F");
		}

		private static byte[] pad(byte[] b, int len) {
			byte[] out = new byte[len];
			Arrays.fill(out, (byte) 0xFF);
			System.arraycopy(b, 0, out, 0, Math.min(b.length, len));
			return out;
		}

		private static byte[] cat(byte[]... parts) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (byte[] b : parts) {
				out.write(b, 0, b.length);
			}
			return out.toByteArray();
		}

		private static boolean is(byte[] cmd, byte[] c) {
			return cmd[0] == c[0] && cmd[1] == c[1];
		}

		private void answer(int pid, byte[] cmd, byte[] data) throws IOException {
			send(protocol.packResponse((byte) pid, cmd, (byte) 0x41, (byte) 0, data));
		}

		private void error(int pid, byte[] cmd, int state) throws IOException {
			send(protocol.packResponse((byte) pid, cmd, (byte) 0x45, (byte) state, null));
		}

		/** A report carries the package id after the last request's, as the host counts it. */
		private void report(byte[] cmd, int event) throws IOException {
			lastPid = lastPid >= 0xFF ? 1 : lastPid + 1;
			send(protocol.packProtocol((byte) lastPid, cmd, new byte[]{(byte) event}));
		}

		private void send(byte[] frame) throws IOException {
			toHost.write(frame);
			toHost.flush();
		}
	}
}
