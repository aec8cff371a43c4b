// Stand-in for the card.io camera scanner screen (io.card.payment, its recogniser is native): it returns the card that a run presents.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CardIOActivity extends Activity {
	public static final String EXTRA_APP_TOKEN = "io.card.payment.appToken";
	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
	public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
	public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

	private static String presentedNumber;

	/** The card held before the camera (its number, digits only); taken by the next scan. */
	public static void present(String cardNumber) {
		presentedNumber = cardNumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String number = presentedNumber;
		presentedNumber = null;
		if (number == null || !number.matches("\\d{12,19}")) {
			// nothing readable before the camera: the user backs out
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, new CreditCard(number)));
		}
		finish();
	}
}
