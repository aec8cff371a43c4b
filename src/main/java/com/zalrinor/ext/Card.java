package com.zalrinor.ext;

import java.io.Serializable;

/**
 * card data read for a payment, with getters and setters
 */
public class Card implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String cardNo = "";
	private String ksn = "";
	private String cardInfo = "";
	private String orderId = "";
	private String amount = "";
	private String transLog = "";
	private NFCPay.PayType payType;

	public Card() {
		super();
	}
	
	/**
	 * Returns the first failed rule as a message, or an empty string when all pass. Fields start
	 * as "" so this works before any setter is called.
	 */
	public String checkValues() {
		if (orderId.equals("")) {
			return "orderId is null";
		} else if (amount.length() != 12) {
			return "amount 12";
		} else if (transLog.length() != 6) {
			return "transLog 6";
		}else{
			return "";
		}
	}

	public String getAmount() {
		return amount;
	}

	public String getCardInfo() {
		return cardInfo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getKsn() {
		return ksn;
	}

	public String getOrderId() {
		return orderId;
	}

	public NFCPay.PayType getPayType() {
		return payType;
	}

	public String getTransLog() {
		return transLog;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayType(NFCPay.PayType payType) {
		this.payType = payType;
	}
	
	public void setTransLog(String transLog) {
		this.transLog = transLog;
	}

    /**
     * Prints cardInfo and ksn along with the other fields.
     */
    @Override
    public String toString() {
        return "Card [cardNo=" + cardNo + ", ksn=" + ksn + ", cardInfo="
				+ cardInfo + ", orderId=" + orderId + ", amount=" + amount
				+ ", transLog=" + transLog + ", payType=" + payType + "]";
    }
}
