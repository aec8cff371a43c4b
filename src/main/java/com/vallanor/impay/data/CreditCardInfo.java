/*
 * Serializable bean for one credit card and its holder: pay method, card number, expiry, ID
 * document type and number, names and a due day. All fields are Strings and all start null,
 * whether or not they are written with an explicit null, and the accessors store and return values
 * unchanged.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class CreditCardInfo implements Serializable {
	/**
	 * 信用卡信息实体类
	 */
	private static final long serialVersionUID = 1L;
	private String payMethod = null;  //支付方式
	private String personName = null;
	private String cardNum = null;
	private String expireDate = null;
	private String idType = null;
	private String idNum = null;
	private String cardId;
	private String realName;
	private String lastDay=null;//到期日
	/**
	 * Despite its name, this setter fills personName, which is the field that getPersonName reads
	 * back.
	 */
	public void setPersonNum(String personName) {
		this.personName = personName;
	}
	public String getPersonName() {
		return personName;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setIdType(String idType) {
		this.idType = idType;
	}
	public String getIdType() {
		return idType;
	}
	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}
	public String getIdNum() {
		return idNum;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	public String getCardId() {
		return cardId;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getRealName() {
		return realName;
	}
	public String getLastDay() {
		return lastDay;
	}
	public void setLastDay(String lastDay) {
		this.lastDay = lastDay;
	}
	
	public String getPayMethod() {
		return payMethod;
	}
	
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	
}
