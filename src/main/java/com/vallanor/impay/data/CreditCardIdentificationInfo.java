/*
 * A read-only identification record: id, account number, real name, bank id and name, state and
 * fail cause, all exposed by getters only. The fields are filled from outside the class's API, and
 * unset fields read as null.
 */
package com.vallanor.impay.data;

/**
 * 信用卡认证记录(CreditCardIdentificationListQuery)的一条: identificationState "S" 成功, "F" 失败
 * (原因在 identificationFailCause), "P" 审核中.
 */
public class CreditCardIdentificationInfo {
	private String id;
	private String accountNo;
	private String realName;
	private String bankId;
	private String bankName;
	private String identificationState;
	private String identificationFailCause;

	public String getId() {
		return id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getRealName() {
		return realName;
	}

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getIdentificationState() {
		return identificationState;
	}

	public String getIdentificationFailCause() {
		return identificationFailCause;
	}
}
