/*
 * Serializable holder for the bound terminals and cards that MySwiperResponse fills. Being
 * Serializable, it can be put in an Intent extra or a Bundle.
 */
package com.vallanor.impay.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的刷卡器: 绑定的终端和银行卡(QueryBindTerminalAndCard).
 */
public class MySwiperList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty and is filled in place through getSwiperinfo. There is no setter, so callers
	 * add to the returned list.
	 */
	private ArrayList<SwiperInfo> swiperinfo = new ArrayList<SwiperInfo>();

	public ArrayList<SwiperInfo> getSwiperinfo() {
		return swiperinfo;
	}

	/**
	 * One item per resultBean entry. All four fields are the JSON strings as received, and null
	 * when the key is absent.
	 */
	public static class SwiperInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private String type;// 0：刷卡器；其他：银行卡
		private String terminalId;
		private String cardNo;
		private String bankId;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTerminalId() {
			return terminalId;
		}

		public void setTerminalId(String terminalId) {
			this.terminalId = terminalId;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}
	}
}
