/*
 * Wraps one CommandController for a card reader: the constructor creates it with the caller's
 * listener, and each method issues one reader command and returns its result.
 */
package com.vallanor.impay.utils;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommandStateChangedListener;

/**
 * 点付宝(FSK)刷卡器命令：取 KSN、刷卡并在刷卡器上输密码、打印。
 */
public class cmdtest {
	// 刷卡等待时间(秒)
	private static final int SWIPE_TIMEOUT = 60;
	public CommandController cmdctrl;

	public cmdtest(Context context, CommandStateChangedListener listener) {
		cmdctrl = new CommandController(context, listener);
	}

	/** PSAM 卡号与终端号；刷卡器无应答时为 null */
	public CommandReturn getKSN() {
		return cmdctrl.Get_PsamNo();
	}

	/**
	 * 刷卡取卡号与密码：返回 PSAM 卡号、终端号、磁道、密码、MAC 依次拼成的十六进制串；失败返回 ""。
	 */
	public String getcardpsw(byte[] random, byte[] appendData, String amount) {
		// The reader waits up to SWIPE_TIMEOUT seconds for a swipe; a null reply or any nonzero
		// Return_Result yields "".
		CommandReturn ret = cmdctrl.Get_CardTrackPin(random, appendData, amount, SWIPE_TIMEOUT);
		if (ret == null || ret.Return_Result != 0) {
			return "";
		}
		// The five fields are joined with no separator, so whoever reads the string can only split
		// it by each field's length.
		return hex(ret.Return_PSAMNo) + hex(ret.Return_TerSerialNo) + hex(ret.Return_PSAMTrack)
				+ hex(ret.Return_PSAMPIN) + hex(ret.Return_PSAMMAC);
	}

	public void printData(String data) {
		cmdctrl.Print(data);
	}

	private static String hex(byte[] b) {
		return Util.BinToHex(b, 0, b.length);
	}
}
