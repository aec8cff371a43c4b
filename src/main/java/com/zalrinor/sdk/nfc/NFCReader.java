package com.zalrinor.sdk.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.zalrinor.ext.Card;
import com.zalrinor.ext.NFCPay;
import com.zalrinor.util.AmountData;
import com.zalrinor.util.AmountEncryptor;
import com.zalrinor.util.CardInfoEncryptor;
import com.zalrinor.util.CardInfoPacker;
import com.zalrinor.util.RandomHex;
import com.zalrinor.util.TlvParser;
import com.zalrinor.util.TrackEncryptor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * the nfc core
 * 
 */
public final class NFCReader {
	private NfcAdapter nfcAdapter = null;
	private IntentFilter[] intentFilters = null;
	private String appSelectApdus = "";
	/**
	 * Static, so the last tag read is what close(), connect(), setTO() and trans() act on.
	 */
	private static IsoDep isoDep = null;
	private static NFCReader instance = null;

	/**
	 * Flg is 3 for a balance read and 2 for a trade, as passed by readBalance and readTrade.
	 */
	public native String icTrd(int Flg, byte[] amount, byte[] ts, byte[] apduTrd);

	private NFCReader() {
		// Loads the native library once, when the singleton is first created.
		System.loadLibrary("NFC01");
	}

	/**
	 * 构造函数单例模式
	 * 
	 * @return
	 */
	public static synchronized NFCReader getInstance() {
		if (instance == null) {
			instance = new NFCReader();
		}
		return instance;
	}

	/**
	 * read balance
	 * 
	 * @param tag
	 * @return
	 */
	private String readBalance(Tag tag, String ts) {
		String result = "";
		if (tag != null) { // ic
			// An empty result is returned when the tag lacks IsoDep.
			isoDep = IsoDep.get(tag);
			if (isoDep != null) {

				// Balance reads pass an all-zero 12-digit amount.
				result = icTrd(3, padToBytes("000000000000", '0', "Right"),
						padToBytes(ts, '0', "Right"), padToBytes(appSelectApdus, '0', "Right"));
			}
		}
		return result;
	}

	/**
	 * make a trade
	 * 
	 * @param tag
	 * @param amount
	 * @param ts
	 * @return
	 */
	private String readTrade(Tag tag, String amount, String ts) {

		String result = "";

		if (tag != null) { // ic
			isoDep = IsoDep.get(tag);
			if (isoDep != null) {

				result = icTrd(2, padToBytes(amount, '0', "Right"),
						padToBytes(ts, '0', "Right"),
						padToBytes(appSelectApdus, '0', "Right"));

			}
		}
		return result;
	}

	/**
	 * str to bytes
	 * 
	 * @param strsrc
	 * @param fillBy
	 * @param direction
	 * @return
	 */
	public static byte[] padToBytes(String strsrc, char fillBy, String direction) {
		String str = "";
		// Odd lengths get one fill char on the given side, e.g. "ABC" with '0' and "Right" gives
		// "ABC0", which becomes bytes AB C0. Even lengths ignore direction. An odd length with any
		// direction other than Left or Right returns null.
		if ((strsrc.length() % 2) == 1) {
			if (direction.equalsIgnoreCase("Left")) {
				str += fillBy;
				str += strsrc;
			} else if (direction.equalsIgnoreCase("Right")) {
				str += strsrc;
				str += fillBy;
			} else {
				return null;
			}
		} else {
			str += strsrc;
		}

		char[] chars = str.toUpperCase(Locale.US).toCharArray();
		byte[] bytes = new byte[chars.length / 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = Character.digit(chars[i * 2], 16) << 4
					| Character.digit(chars[i * 2 + 1], 16);
			bytes[i] = (byte) (v > 0x7F ? v - 0x100 : v);
		}
		return bytes;
	}

	/**
	 * set foreground
	 * 
	 * @param activity
	 */
	private void enableForegroundDispatch(Activity activity) {

		if (nfcAdapter != null && intentFilters != null) {

			// SINGLE_TOP delivers the tag intent to the running activity rather than starting a
			// new one.
			Intent intent = new Intent(activity, activity.getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(activity,
					0, intent, 0);

			// Only tags offering IsoDep are dispatched.
			nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
					intentFilters, new String[][] { new String[] { IsoDep.class
							.getName() } });
		}
	}

	public static void close() {
		try {
			if (isoDep != null && isoDep.isConnected()) {
				isoDep.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int connect() {
		// Returns 1 only when connect() did not throw, and 0 when there is no tag or the connect
		// failed.
		int reset = 0;
		try {
			if (isoDep != null) {
				isoDep.connect();
				reset = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reset;
	}

	public static void setTO(int to) {
		if (isoDep != null) {
			isoDep.setTimeout(to);
		}
	}

	public static byte[] trans(byte[] cmd) {
		byte[] result = null;
		try {
			// Any failure, including no tag yet, yields null rather than an exception.
			result = isoDep.transceive(cmd);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * -1 error 1 NFC disabled 0 success
	 * 
	 * @param context
	 * @param isClose
	 * @return
	 */
	public int enableNfc(Context context, boolean isClose) {

		try {
			if (intentFilters == null) {
				intentFilters = new IntentFilter[] { new IntentFilter(
						NfcAdapter.ACTION_TECH_DISCOVERED, "*/*") };
			}

			if (nfcAdapter == null) {
				nfcAdapter = NfcAdapter.getDefaultAdapter(context);
			}

			// context is cast to Activity here, so a non-Activity context throws
			// ClassCastException.
			if (nfcAdapter != null) {
				nfcAdapter.setOnNdefPushCompleteCallback(
						new NdefPushListener(this), (Activity) context);
			}

			// Returns -1 when the device has no adapter and 1 when NFC is off. Foreground dispatch
			// is enabled only when the result is 0 and isClose is true.
			if (nfcAdapter == null || intentFilters == null) {
				return -1;
			} else {

				if (nfcAdapter != null) {
					if (!nfcAdapter.isEnabled()) {
						return 1;
					}
				}
			}
		} catch (IntentFilter.MalformedMimeTypeException e) {
			return -1;
		}
		
		if (isClose) {
			enableForegroundDispatch((Activity) context);
		}
		return 0;
	}

	/**
	 * method to read card
	 * 
	 * @param tag
	 * @param orderId
	 * @param amount
	 * @param transLog	流水号
	 * @param ctrl	付款类型
	 * @return card information, or null if the card could not be read
	 */
	public Card readCard(Tag tag, String orderId, String amount, String transLog, NFCPay.PayType ctrl) {
		String result = "";
		// sub app info
		appSelectApdus = "00E0DF0008A000000333010101DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000000100000DF210600000010000000E0DF0008A000000333010102DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000000100000DF210600000010000000E0DF0008A000000333010103DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000000100000DF210600000010000000E0DF0008A000000333010106DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000000100000DF2106000000100000";

		Card nfcBean = new Card();
		nfcBean.setOrderId(orderId);
		nfcBean.setAmount(amount);
		nfcBean.setPayType(ctrl);
		nfcBean.setTransLog(transLog);

		try {
			// The 12-digit local timestamp, e.g. 250101120000, is passed to the card as ts.
			String ts = new SimpleDateFormat("yyMMddHHmmss", Locale.US)
					.format(Calendar.getInstance().getTime());

			if (NFCPay.PayType.BALANCE.equals(ctrl)) {
				result = readBalance(tag, ts);
			} else if (NFCPay.PayType.TRADE.equals(ctrl)) {
				result = readTrade(tag, amount, ts);
			}
			
			// Anything of two characters or fewer counts as a failed read, so null is returned.
			if ( null == result || result.equals("") || result.length() <= 2) return null;

			// read card information
			String code = result.substring(2, result.length());
			String cardN57 = TlvParser.getValue("57", code);
			// Tag 57 is split at the first 'D'. The card number comes before it and four
			// characters follow it as the expiry. If there is no 'D', substring throws and
			// readCard returns null.
			int signIndex = cardN57.indexOf("D");
			String cardNo = cardN57.substring(0, signIndex);
			String cardExp = cardN57.substring(signIndex + 1, signIndex + 5);

			// get cardInfo
			String randomA = RandomHex.generate();
			// Each encryption uses a fresh random value, which is appended to its output or packed
			// alongside it.
			String sMabc = TrackEncryptor.encrypt(cardN57, null, TrackEncryptor.deriveKey(randomA, transLog, "YOUR_KEY_HEX"));
			String randomB = RandomHex.generate();
			String sMobc = CardInfoEncryptor.deriveKey(randomB, transLog, "YOUR_KEY_HEX");
			String cardInfo = CardInfoEncryptor.encrypt(CardInfoEncryptor.combine(sMabc, "F02111000001000304881100000100030488", orderId, randomA), sMobc);

			// get amount info
			String amountResult = code;
			// The amount block uses the same flag values as the native call, with zero amount for
			// balance.
			if (NFCPay.PayType.BALANCE.equals(ctrl)) {
				amountResult = AmountData.build(3, code, "000000000000", transLog);
			} else if (NFCPay.PayType.TRADE.equals(ctrl)) {
				amountResult = AmountData.build(2, code, amount, transLog);
			}
			String randomC = RandomHex.generate();
			String amoutInfo = AmountEncryptor.encrypt(amountResult, AmountEncryptor.deriveKey(randomC, transLog, "YOUR_KEY_HEX"));

			// set cardInfo
			String info = new CardInfoPacker(
					"", "NF00").pack("", "F02111000001000304881100000100030488", sMabc, 0, 24, 0, randomA, cardNo, cardExp, "", -1,
							(new StringBuilder(String.valueOf(cardInfo))).append(randomB).toString(), 
							(new StringBuilder(String.valueOf(amoutInfo))).append(randomC).toString());
			

				nfcBean.setCardNo(cardNo);
				nfcBean.setKsn("F02111000001000304881100000100030488");
				nfcBean.setCardInfo(info);
			
		} catch (Exception e) {
			return null;
		}
		
		return nfcBean;
	}

	/**
	 * Cancel NFC deployment
	 * 
	 * @param activity
	 */
	public void disableForegroundDispatch(Activity activity) {
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(activity);
		}
	}
}
