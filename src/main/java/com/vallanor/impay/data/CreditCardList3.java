/*
 * A read-only bound-card entry: index, account number, holder name, bank id and name, verification
 * code and card source. All are strings exposed by getters with no setters, and unset fields are
 * null.
 */
package com.vallanor.impay.data;

/**
 * 已绑定信用卡列表(GetBankCardList3)的一条: cardSource "auth" 为认证过的卡.
 */
public class CreditCardList3 {
	private String cardIdx;
	private String accountNo;
	private String name;
	private String bankId;
	private String bankName;
	private String verificationCode;
	private String cardSource;

	public String getCardIdx() {
		return cardIdx;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getName() {
		return name;
	}

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public String getCardSource() {
		return cardSource;
	}
}
