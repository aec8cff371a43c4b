/*
 * A Serializable, getter-only record for one card query. Flags and amounts are kept as strings, so
 * callers compare against "1" and parse the fee and limits themselves. The fee and the two limits
 * use different units, so they must be converted before they are compared.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 信用卡信息查询(QueryCreditCardInfo2)的一条: isCredit "1" 为可还款的信用卡, isLargeBank "1" 需填身份证,
 * 手续费(元/笔)、单笔还款上下限(分)、说明与到账时间.
 */
public class CreditCardQueryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String isCredit;
	private String institutionName;
	private String isLargeBank;
	private String fee;
	private String minRefundLimit;
	private String maxRefundLimit;
	private String remark;
	private String recordedDate;

	public String getIsCredit() {
		return isCredit;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public String getIsLargeBank() {
		return isLargeBank;
	}

	public String getFee() {
		return fee;
	}

	public String getMinRefundLimit() {
		return minRefundLimit;
	}

	public String getMaxRefundLimit() {
		return maxRefundLimit;
	}

	public String getRemark() {
		return remark;
	}

	public String getRecordedDate() {
		return recordedDate;
	}
}
