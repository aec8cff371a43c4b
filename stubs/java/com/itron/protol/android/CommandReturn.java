// Stands for the Itron reader SDK's command answer (com.itron.protol.android, SDK absent): result code and the data fields the reader returns.
package com.itron.protol.android;

public class CommandReturn {
	/** 0 success; 10 cancelled; 14 the reader's wait ran out; other values an error. */
	public int Return_Result = -1;
	/** 0 magnetic stripe, 1 chip. */
	public int CardType;
	public byte[] Return_PSAMNo;
	public byte[] Return_TerSerialNo;
	public byte[] Return_ENCCardNo;
	public byte[] Return_PSAMMAC;
	public byte[] Return_PSAMPIN;
	public byte[] Return_PSAMTrack;
	public byte[] Return_RecvData;
	public byte[] Return_PAN;
	public byte[] emvDataInfo;
	public byte[] cardexpiryDate;
}
