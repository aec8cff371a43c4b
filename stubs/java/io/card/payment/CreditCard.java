// Stand-in for card.io's scan result (io.card.payment.CreditCard): the card number read by CardIOActivity.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {
	public final String cardNumber;

	public CreditCard(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/** The number in groups of four, as card.io shows it. */
	public String getFormattedCardNumber() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < cardNumber.length(); i += 4) {
			if (i > 0) {
				out.append(' ');
			}
			out.append(cardNumber, i, Math.min(i + 4, cardNumber.length()));
		}
		return out.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
	}

	public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel source) {
			return new CreditCard(source.readString());
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
