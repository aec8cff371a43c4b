/*
 * A Serializable, mutable holder for one card entry; all four fields start null and have plain
 * getters and setters. serialVersionUID is fixed at 1, so the serialized form stays compatible
 * while the fields keep their names and types.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 联名卡/预付卡信息(GetUserCardList 的一条): 卡号索引、卡号、卡名称、余额.
 */
public class CardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cardIdx = null; // 卡号索引
	private String cardId = null; // 卡号
	private String cardAliasName = null; // 卡名称
	private String cardBalance = null; // 余额(分)

	public String getCardIdx() {
		return cardIdx;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardAliasName() {
		return cardAliasName;
	}

	public void setCardAliasName(String cardAliasName) {
		this.cardAliasName = cardAliasName;
	}

	public String getCardBalance() {
		return cardBalance;
	}

	public void setCardBalance(String cardBalance) {
		this.cardBalance = cardBalance;
	}

	/**
	 * Resets every field to null so that one instance can be reused for another card.
	 */
	public void clear() {
		cardIdx = null;
		cardId = null;
		cardAliasName = null;
		cardBalance = null;
	}
}
