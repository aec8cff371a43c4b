/*
 * Parses the credit card string saved on the device into CreditCardInfo objects, one per
 * |-separated entry.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.CreditCardInfo;

import java.util.ArrayList;

/**
 * 本地保存的信用卡列表解析类. 格式: "卡号,姓名|卡号,姓名|...".
 */
public class CreditCardListResponse {
	private ArrayList<CreditCardInfo> creditCardInfoList = new ArrayList<CreditCardInfo>();

	public ArrayList<CreditCardInfo> getCreditCardInfoList() {
		return creditCardInfoList;
	}

	public int getCreditCardCount() {
		return creditCardInfoList.size();
	}

	/**
	 * Empty entries are skipped; an entry without a name keeps a null name.
	 */
	public void parserCardInfoList(String result) {
		// Reset first, so null input leaves an empty list and no card from an earlier call
		// remains.
		creditCardInfoList = new ArrayList<CreditCardInfo>();
		if (result == null) {
			return;
		}
		// split drops trailing empty strings, and the check below skips inner empty entries. For
		// example, "6222,A||6223|" gives two cards.
		String[] cards = result.split("\\|");
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].length() == 0) {
				continue;
			}
			// The limit of 2 keeps any further commas in the name: "6222,A,B" gives card 6222 and
			// name "A,B".
			String[] fields = cards[i].split(",", 2);
			CreditCardInfo info = new CreditCardInfo();
			info.setCardId(fields[0]);
			if (fields.length > 1) {
				info.setRealName(fields[1]);
			}
			creditCardInfoList.add(info);
		}
	}
}
