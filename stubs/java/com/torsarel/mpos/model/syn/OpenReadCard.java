// Stand-in for the YF (Yifeng) mPOS SDK's "open card reader" request (vendor device SDK core, absent): body = timeout (s), 9C type, amount (6 BCD, cents), custom data.
package com.torsarel.mpos.model.syn;

import com.torsarel.mpos.model.TrxType;
import com.torsarel.mpos.utils.ByteUtils;
import com.torsarel.mpos.utils.StringUtils;

public class OpenReadCard {
	private byte[] customData;
	private byte timeout;
	private TrxType trxType;
	private double trxMoney;

	public void setCustomData(byte[] customData) {
		this.customData = customData;
	}

	public byte getTimeout() {
		return timeout;
	}

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}

	public TrxType getTrxType() {
		return trxType;
	}

	public void setTrxType(TrxType trxType) {
		this.trxType = trxType;
	}

	public double getTrxMoney() {
		return trxMoney;
	}

	public void setTrxMoney(double trxMoney) {
		this.trxMoney = trxMoney;
	}

	public byte[] encode() {
		int customLength = customData == null ? 0 : customData.length;
		byte[] data = new byte[8 + customLength];
		data[0] = timeout;
		data[1] = trxType == null ? 0 : trxType.getValue();
		long cents = Math.round(trxMoney * 100);
		System.arraycopy(ByteUtils.hexToByte(StringUtils.leftAddZero(cents, 12)), 0, data, 2, 6);
		if (customLength > 0) {
			System.arraycopy(customData, 0, data, 8, customLength);
		}
		return data;
	}
}
