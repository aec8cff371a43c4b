package com.zalrinor.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.zalrinor.sdk.nfc.NFCReader;

/**
 * the core class
 *
 */
public final class NFCPay {
   
	/**
	 * Single shared instance created lazily in getInstance().
	 */
	private static NFCPay mNfcPay;
	// is it has been executed successfully
	private boolean isPayComplete = true;
	
	/**
	 * operate type
	 *
	 */
	public enum PayType {

		/**
		 * check the balance
		 */
		BALANCE(0),
		/**
		 * make a trade
		 */
		TRADE(1);

		int type = -1;

		private PayType(int type) {
			this.type = type;
		}

		public int getPayType() {
			return type;
		}
	}

	/**
	 * read card callback
	 * <p>
	 * it will use the method result(Card) and all the sub classes must implement
	 * </p>
	 * 
	 */
	public interface ReadCardCallback {
		/**
		 * the callback method, when read card success, the card object will set to param, otherwise it returns null
		 * 
		 * @param card
		 */
		public void result(Card card);
	}
	

	private NFCPay() {
	}

	/**
	 * get instance of NFCPay
	 * @return
	 */
	public static synchronized NFCPay getInstance() {
		if (mNfcPay == null) {
			mNfcPay = new NFCPay();
		}
		return mNfcPay;
	}


	/**
	 * make a trade by nfc
	 * 
	 * @param intent
	 * @param orderId
	 *         unique trade record number
	 * @param amount
	 *         12 characters, high-order 0 padding, such as the trading amount is 6 yuan, the parameters should be 000000000600
	 * @param transLogNo
	 *         transaction serial number, 6 characters
	 * @param callback
	 * @param type
	 *         BALANCE or TRADE
	 */
	public synchronized void NfcTrade(Intent intent, String orderId, String amount, String transLogNo,
                       ReadCardCallback callback, PayType type) {
		
		// Only tech-discovered intents carrying a Tag lead to a card read; all others are ignored.
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			/*
			 * Parcelable 实现序列化功能，既可以将数据序列化到内存中，亦可以将序列化后的内容读取出来
			 */
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Log.e("isPayComplete", isPayComplete + "0");
			if (tag != null) {
				Log.e("isPayComplete", isPayComplete + "1");
				// if not do
				if (!isPayComplete) {
					Log.e("isPayComplete", isPayComplete + "2");
					isPayComplete = true;

					Card card = NFCReader.getInstance().readCard(tag, orderId, amount, transLogNo, type);
					if (card == null) {
						isPayComplete = false;
					}
					
					callback.result(card);
				}
			}
		}
	}

	/**
	 * turns off the foreground dispatch
	 * 
	 * @param context
	 */
	public void disableNFC(Context context) {
		NFCReader.getInstance().disableForegroundDispatch((Activity) context);
	}

	/**
	 * 是否支持NFC
	 * 
	 * @param context
	 * @return 是true 不是false
	 */
	public boolean isSupportNfc(Context context) {
		// Passes false, so no dispatch is enabled. This returns true even when NFC is present but
		// switched off (code 1).
		return -1 != NFCReader.getInstance().enableNfc(context, false);
	}

	/**
	 * when close activity , call it
	 * 当关闭画面时，调用
	 * 
	 * @param activity
	 */
	public void onDisableDispatch1(Activity activity) {
		NFCReader.getInstance().disableForegroundDispatch(activity);
	}

	/**
	 * start NFC
	 * 
	 * @param context
	 */
	public void openNfc(Context context) {
		// context must be an Activity. Both failure branches cast it and finish it.
		int code = NFCReader.getInstance().enableNfc(context, true);
		// -1 is not support NFC
		// 1 is not open NFC
		if (-1 == code) {
			Toast.makeText(context,
					"您的手机不支持NFC功能,请选择其他方式支付!", Toast.LENGTH_SHORT).show();
			((Activity) context).finish();
		} else if (1 == code) {
			context.startActivity(new Intent(
					Settings.ACTION_NFC_SETTINGS));
			((Activity) context).finish();
		}
	}

	/**
	 * reset variable isPayComplete = false
	 */
	public void reset() {
		// Must be called before each trade, since NfcTrade only reads while this flag is false.
		isPayComplete = false;
	}
}
