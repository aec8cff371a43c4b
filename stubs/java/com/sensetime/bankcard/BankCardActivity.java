// Stand-in for the SenseTime bank-card OCR camera screen (its engine is native): it returns the card that a run presents, result 1 = read, 0 = cancelled.
package com.sensetime.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BankCardActivity extends Activity {
	/** result codes of the scanner (ScanBankCardActivity reads them) */
	private static final int RESULT_READ = 1;
	private static final int RESULT_CANCELLED = 0;

	private static BankCard presentedCard;

	/** The card held before the camera; taken by the next scan. */
	public static void present(BankCard card) {
		presentedCard = card;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BankCard card = presentedCard;
		presentedCard = null;
		if (card == null || card.getNumber() == null || !card.getNumber().matches("\\d{12,19}")) {
			setResult(RESULT_CANCELLED);
		} else {
			setResult(RESULT_READ, new Intent().putExtra("com.sensetime.card.scanResult", card));
		}
		finish();
	}
}
