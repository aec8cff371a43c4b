// Stands for the Dspread QPOS reader SDK's service (com.dspread.xpos, core absent): tells its listener what the reader does with the card a run presents through present(...).
package com.dspread.xpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class QPOSService {

	/** The kind of transaction the reader is set up for. */
	public enum TransactionType {
		GOODS, INQUIRY
	}

	public enum CommunicationMode {
		AUDIO, BLUETOOTH_2Mode
	}

	public enum DoTradeResult {
		NONE, MCR, ICC, BAD_SWIPE, NO_RESPONSE, NOT_ICC
	}

	public enum Error {
		TIMEOUT, CMD_TIMEOUT, DEVICE_RESET, UNKNOWN
	}

	public enum TransactionResult {
		APPROVED, DECLINED, CANCEL
	}

	public enum EmvOption {
		START
	}

	public enum Display {
		PLEASE_WAIT
	}

	public enum UpdateInformationResult {
		UPDATE_SUCCESS, UPDATE_FAIL
	}

	public interface QPOSServiceListener {
		void onRequestSetAmount();
		void onRequestBatchData(String tlv);
		void onQposInfoResult(Hashtable<String, String> posInfoData);
		void onQposIdResult(Hashtable<String, String> posId);
		void onRequestTransactionResult(TransactionResult result);
		void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);
		void onBluetoothBondTimeout();
		void onRequestOnlineProcess(String tlv);
		void onRequestTime();
		void onRequestDisplay(Display displayMsg);
		void onError(Error errorState);
		void onGetCardNoResult(String cardNo);
		void onGetPosComm(int mode, String amount, String posId);
		void onLcdShowCustomDisplay(boolean result);
		void onRequestCalculateMac(String mac);
		void onRequestFinalConfirm();
		void onRequestIsServerConnected();
		void onRequestNoQposDetected();
		void onRequestQposConnected();
		void onRequestQposDisconnected();
		void onRequestSelectEmvApp(ArrayList<String> appList);
		void onRequestSetPin();
		void onRequestSignatureResult(byte[] data);
		void onRequestTransactionLog(String log);
		void onRequestUpdateWorkKeyResult(UpdateInformationResult result);
		void onRequestWaitingUser();
		void onReturnApduResult(boolean result, String apdu, int length);
		void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> results);
		void onReturnCustomConfigResult(boolean result, String config);
		void onReturnDownloadRsaPublicKey(HashMap<String, String> key);
		void onReturnGetPinResult(Hashtable<String, String> result);
		void onReturnPowerOffIccResult(boolean result);
		void onReturnPowerOnIccResult(boolean result, String ksn, String atr, int atrLength);
		void onReturnReversalData(String tlv);
		void onReturnSetMasterKeyResult(boolean result);
		void onReturnSetSleepTimeResult(boolean result);
		void onReturniccCashBack(Hashtable<String, String> result);
		void onUpdatePosFirmwareResult(UpdateInformationResult result);
		void onBluetoothBondFailed();
		void onBluetoothBonded();
		void onBluetoothBonding();
		void onPinKey_TDES_Result(String result);
		void onUpdateMasterKeyResult(boolean result, Hashtable<String, String> data);
		void onCbcMacResult(String result);
		void onConfirmAmountResult(boolean result);
		void onEmvICCExceptionData(String tlv);
		void onGetInputAmountResult(boolean result, String amount);
		void onReadBusinessCardResult(boolean result, String data);
		void onReturnNFCApduResult(boolean result, String apdu, int length);
		void onReturnPowerOffNFCResult(boolean result);
		void onReturnPowerOnNFCResult(boolean result, String ksn, String atr, int atrLength);
		void onSetParamsResult(boolean result, Hashtable<String, Object> data);
		void onWriteBusinessCardResult(boolean result);
	}

	/** Keys of the online-process TLV, in tag order C0, C1, ... */
	private static final String[] ONLINE_KEYS = {"posId", "psamId", "trackblock", "track1Length", "track2Length",
			"track3Length", "trackRandomNumber", "macblock", "maskedPAN", "expiryDate", "cardholderName", "formatID",
			"iccdata", "pinblock", "iccOrMcr"};

	private static final Object lock = new Object();
	/** The card put to the reader by present(...): pan, track2, track3, expiry, field 55, PIN. */
	private static String[] presented;
	private static QPOSService instance;

	private CommunicationMode mode;
	private Handler handler;
	private QPOSServiceListener listener;
	private String address;
	private boolean connected;
	private boolean waiting;
	/** Counts the reads doTrade starts and resetQPOS stops: a read that is no longer the latest gives up. */
	private int reads;
	private String amount = "";
	private TransactionType transactionType = TransactionType.GOODS;
	private String random = "";
	/** The chip card in the reader while its EMV flow runs. */
	private String[] card;
	private String pinBlock;

	/**
	 * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM,
	 * the chip's field 55 in hex (null for a stripe card) and the PIN keyed on the reader (null:
	 * the reader asks the app for it through onRequestSetPin).
	 */
	public static void present(String pan, String track2, String track3, String expiry, String icField55, String pin) {
		synchronized (lock) {
			presented = new String[]{pan, track2, track3, expiry, icField55, pin};
			lock.notifyAll();
		}
	}

	public static QPOSService getInstance(CommunicationMode mode) {
		if (instance == null) {
			instance = new QPOSService();
		}
		instance.mode = mode;
		return instance;
	}

	public void setConext(Context context) {
	}

	public void setAutomaticDisconnect(boolean automaticDisconnect) {
	}

	public void initListener(Handler handler, QPOSServiceListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	/** Pairs with the reader at the address; the reader answers when its link is up. */
	public boolean connectBluetoothDevice(int timeout, String address) {
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			post(new Runnable() {
				public void run() {
					listener.onRequestNoQposDetected();
				}
			});
			return false;
		}
		this.address = address;
		connected = true;
		post(new Runnable() {
			public void run() {
				listener.onBluetoothBonding();
				listener.onBluetoothBonded();
				listener.onRequestQposConnected();
			}
		});
		return true;
	}

	/** The audio reader is on the line once the headset jack holds it. */
	public void openAudio() {
		address = "00:00:00:00:00:00";
		connected = true;
		post(new Runnable() {
			public void run() {
				listener.onRequestQposConnected();
			}
		});
	}

	public void closeAudio() {
		disconnectBT();
	}

	public void getQposId() {
		if (!connected) {
			noReader();
			return;
		}
		final Hashtable<String, String> id = new Hashtable<String, String>();
		id.put("posId", posId());
		id.put("psamId", psamId());
		post(new Runnable() {
			public void run() {
				listener.onQposIdResult(id);
			}
		});
	}

	/** Asked before the link is up, the reader answers once it is connected. */
	public void getQposInfo() {
		final Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("isSupportedTrack1", "false");
		info.put("isSupportedTrack2", "true");
		info.put("isSupportedTrack3", "true");
		info.put("updateWorkKeyFlag", "false");
		info.put("batteryLevel", "4.0V");
		post(new Runnable() {
			public void run() {
				if (connected) {
					listener.onQposInfoResult(info);
				}
			}
		});
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
		this.amount = amount;
		this.transactionType = type;
	}

	/**
	 * Starts a read: the reader asks for the amount, then waits (timeout in seconds) for a card and
	 * reports it.
	 */
	public void doTrade(String subTime, String random, String extra, int keyIndex, final int timeout) {
		if (!connected) {
			noReader();
			return;
		}
		this.random = random == null ? "" : random;
		post(new Runnable() {
			public void run() {
				listener.onRequestSetAmount();
				listener.onRequestWaitingUser();
			}
		});
		final int number;
		synchronized (lock) {
			waiting = true;
			number = ++reads;
			lock.notifyAll();
		}
		new Thread() {
			@Override
			public void run() {
				readCard(timeout, number);
			}
		}.start();
	}

	private void readCard(int timeout, int number) {
		final String[] read;
		long end = System.currentTimeMillis() + Math.max(timeout, 1) * 1000L;
		synchronized (lock) {
			try {
				while (presented == null && connected && number == reads) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						post(new Runnable() {
							public void run() {
								listener.onError(Error.TIMEOUT);
							}
						});
						return;
					}
					lock.wait(left);
				}
			} catch (InterruptedException e) {
				return;
			} finally {
				if (number == reads) {
					waiting = false;
				}
			}
			if (!connected || number != reads) {
				return;
			}
			read = presented;
			presented = null;
		}
		if (read[4] != null) {
			card = read;
			post(new Runnable() {
				public void run() {
					listener.onDoTradeResult(DoTradeResult.ICC, null);
				}
			});
		} else if (read[0] == null || read[1] == null) {
			post(new Runnable() {
				public void run() {
					listener.onDoTradeResult(DoTradeResult.BAD_SWIPE, null);
				}
			});
		} else {
			post(new Runnable() {
				public void run() {
					if (read[5] == null) {
						card = read;
						pinBlock = null;
						listener.onRequestSetPin();
					}
					listener.onDoTradeResult(DoTradeResult.MCR, cardData(read, read[5] != null ? pinBlock(read[5], read[0]) : pinBlock));
				}
			});
		}
	}

	/** Runs the chip's EMV flow: time, PIN, then the online request with the card's data. */
	public void doEmvApp(EmvOption option) {
		final String[] read = card;
		if (read == null) {
			return;
		}
		post(new Runnable() {
			public void run() {
				listener.onRequestTime();
				if (read[5] == null) {
					pinBlock = null;
					listener.onRequestSetPin();
				}
				Hashtable<String, String> data = cardData(read, read[5] != null ? pinBlock(read[5], read[0]) : pinBlock);
				data.put("iccdata", read[4]);
				data.put("iccOrMcr", "true");
				StringBuilder tlv = new StringBuilder();
				for (int i = 0; i < ONLINE_KEYS.length; i++) {
					String v = data.get(ONLINE_KEYS[i]);
					if (v != null) {
						byte[] b = v.getBytes();
						tlv.append(String.format("%02X%04X", 0xC0 + i, b.length)).append(hex(b));
					}
				}
				listener.onRequestOnlineProcess(tlv.toString());
			}
		});
	}

	public void selectEmvApp(int index) {
	}

	/** Reads back what the reader put into its online-process TLV. */
	public Hashtable<String, String> anlysEmvIccData(String tlv) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		int i = 0;
		while (tlv != null && i + 6 <= tlv.length()) {
			int tag = Integer.parseInt(tlv.substring(i, i + 2), 16) - 0xC0;
			int len = Integer.parseInt(tlv.substring(i + 2, i + 6), 16);
			String value = new String(bytes(tlv.substring(i + 6, i + 6 + len * 2)));
			if (tag >= 0 && tag < ONLINE_KEYS.length) {
				data.put(ONLINE_KEYS[tag], value);
			}
			i += 6 + len * 2;
		}
		return data;
	}

	public void sendTime(String terminalTime) {
	}

	/** The PIN the app gives for the card in the reader. */
	public void sendPin(String pin) {
		if (card != null) {
			pinBlock = pinBlock(pin, card[0]);
		}
	}

	public void finalConfirm(boolean confirm) {
	}

	public void isServerConnected(boolean connected) {
	}

	/** The host's answer (tag 8A "00" approves) completes the chip card's transaction. */
	public void sendOnlineProcessResult(String tlv) {
		final String[] read = card;
		card = null;
		if (read == null) {
			return;
		}
		final boolean approved = tlv != null && tlv.startsWith("8A023030");
		post(new Runnable() {
			public void run() {
				listener.onRequestFinalConfirm();
				if (approved) {
					listener.onRequestBatchData(read[4] + "8A023030");
					listener.onRequestTransactionResult(TransactionResult.APPROVED);
				} else {
					listener.onReturnReversalData(read[4]);
					listener.onRequestTransactionResult(TransactionResult.DECLINED);
				}
			}
		});
	}

	/** Stops a read in progress; the reader reports the trade cancelled. */
	public void resetQPOS() {
		card = null;
		synchronized (lock) {
			if (!waiting) {
				return;
			}
			waiting = false;
			reads++;
			lock.notifyAll();
		}
		post(new Runnable() {
			public void run() {
				listener.onRequestTransactionResult(TransactionResult.CANCEL);
			}
		});
	}

	public void disconnectBT() {
		if (!connected) {
			return;
		}
		resetQPOS();
		synchronized (lock) {
			connected = false;
			lock.notifyAll();
		}
		post(new Runnable() {
			public void run() {
				listener.onRequestQposDisconnected();
			}
		});
	}

	public void onDestroy() {
		listener = null;
		handler = null;
	}

	private void noReader() {
		post(new Runnable() {
			public void run() {
				listener.onRequestNoQposDetected();
			}
		});
	}

	private void post(final Runnable r) {
		final QPOSServiceListener l = listener;
		Runnable call = new Runnable() {
			public void run() {
				if (l != null && l == listener) {
					r.run();
				}
			}
		};
		if (handler != null) {
			handler.post(call);
		} else {
			call.run();
		}
	}

	private Hashtable<String, String> cardData(String[] read, String pin) {
		String t2 = read[1] == null ? "" : read[1];
		String t3 = read[2] == null ? "" : read[2];
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("formatID", "30");
		data.put("posId", posId());
		data.put("psamId", psamId());
		data.put("trackblock", hex((t2 + t3).getBytes()));
		data.put("track1Length", "0");
		data.put("track2Length", String.valueOf(t2.length()));
		data.put("track3Length", String.valueOf(t3.length()));
		data.put("trackRandomNumber", random);
		data.put("macblock", hex(mac((amount + transactionType + t2).getBytes())));
		data.put("maskedPAN", read[0]);
		data.put("expiryDate", read[3] == null ? "" : read[3]);
		data.put("cardholderName", "");
		data.put("pinblock", pin == null ? "" : pin);
		return data;
	}

	/** The reader's serial number: its link address digits, 20 long. */
	private String posId() {
		String id = address.replace(":", "");
		return (id + "00000000").substring(0, 20);
	}

	/** The reader's PSAM number (mode 1 audio, 2 Bluetooth). */
	private String psamId() {
		return String.format("%016d", mode == CommunicationMode.AUDIO ? 1 : 2);
	}

	/** ISO 9564 format 0 block (PIN field XOR the 12 PAN digits before the check digit), in clear. */
	private static String pinBlock(String pin, String pan) {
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

	/** The data XOR-folded into 8 bytes (the reader's MAC key stays in the reader). */
	private static byte[] mac(byte[] data) {
		byte[] m = new byte[8];
		for (int i = 0; data != null && i < data.length; i++) {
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

	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
