// Stands for the Dspread QPOS reader SDK's service (com.dspread.xpos), whose core is absent; members come as callers need them.
package com.dspread.xpos;

public class QPOSService {

	/** The kind of transaction the reader is set up for. */
	public enum TransactionType {
		GOODS, INQUIRY
	}
}
