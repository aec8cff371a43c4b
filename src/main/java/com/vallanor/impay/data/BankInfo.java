/*
 * Holds one bank card's details as a serializable bean. It covers identifiers for the card, bank,
 * province, city and branch, the account number with its short tail, the holder name and a few
 * free-form markers. Every field is a String that starts null, and its setter and getter store and
 * return the value unchanged, with no checks, trimming or format rules, so any value the caller
 * supplies is kept as is. The class implements Serializable with a fixed serialVersionUID, so an
 * instance can be written out and read back as long as the field set stays compatible.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class BankInfo implements Serializable{	
	/**
	 * 银行卡信息的实体类
	 */
	private static final long serialVersionUID = 1L;
	private String cardIdx ;  //卡号索引
	private String bankId;   // 银行id
	private String bankName; //银行名称 
	private String bankCode; //银行代码
	private String bankProvince;//银行省
	private String bankProvinceId;// 银行省代码
	private String bankCity;  //银行城市 
	private String bankCityId;//银行城市代码 
	private String accountNo;//银行账号
	/**
	 * Kept separately from accountNo, and nothing in this class derives one from the other, so
	 * whoever sets accountNo must also set this to match.
	 */
	private String lastNo;//末尾4位
	private String realName;//卡名称
	private String bankDistributionName;//发卡行名称
	/**
	 * The flag is a plain String here, and the class never checks or compares it.
	 */
	private String flag;//默认标记
	private String bankBranchId;//支行Id
	private String remark;//备注
	private String cardType;//保存银行卡的类型
	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}
	public String getCardIdx() {
		return cardIdx;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankProvince(String bankProvince) {
		this.bankProvince = bankProvince;
	}
	public String getBankProvince() {
		return bankProvince;
	}
	public void setBankProvinceId(String bankProvinceId) {
		this.bankProvinceId = bankProvinceId;
	}
	public String getBankProvinceId() {
		return bankProvinceId;
	}
	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}
	public String getBankCity() {
		return bankCity;
	}
	public void setBankCityId(String bankCityId) {
		this.bankCityId = bankCityId;
	}
	public String getBankCityId() {
		return bankCityId;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setLastNo(String lastNo) {
		this.lastNo = lastNo;
	}
	public String getLastNo() {
		return lastNo;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getRealName() {
		return realName;
	}
	public void setBankDistributionName(String bankDistributionName) {
		this.bankDistributionName = bankDistributionName;
	}
	public String getBankDistributionName() {
		return bankDistributionName;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getFlag() {
		return flag;
	}
	public void setBankBranchId(String bankBranchId) {
		this.bankBranchId = bankBranchId;
	}
	public String getBankBranchId() {
		return bankBranchId;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	
	public String getCardType() {
		return cardType;
	}
	
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	
}
