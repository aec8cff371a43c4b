/*
 * Holds a single card-info string, set and read through a plain setter and getter.
 */
package com.vallanor.impay.cswiper;

/**
 * 读卡器一次刷卡解码的结果
 */
public class CswiperDecodeResult {

	private String cardInfo;

	public String getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}
}
