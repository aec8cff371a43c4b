/*
 * Waits for a report packet from the MPOS using the shared reader of a CorresponseUtil.
 * getReportResult advances the shared packageId, sets isReport so setTimeout can flag a user
 * reset, and reads for (time + 3) seconds. It then unpacks the packet against the expected command
 * and id and rewrites cBuffer as a three-byte code on timeout or reset.
 */
package com.dralero.command;

import com.dralero.mpos.bluetooth.BluetoothIO;
import com.dralero.mpos.protocol.HandleProtocol;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;

public class ReportResult {

	private CorresponseUtil util;

	private String TAG = "ReportController";

	public static boolean isReport = false;

	public ReportResult(CorresponseUtil util) {

		this.util = util;
	}

	/**
	 * Returns false when Bluetooth is not connected; otherwise it returns true only if ret ends as
	 * 0 and cBuffer[1] is nonzero. Cmd must hold at least two bytes.
	 */
	public boolean getReportResult(final byte[] Cmd, final int time) {

		HandleProtocol handle = new HandleProtocol();

		// 增加包ID
		++CorresponseUtil.packageId;

		// 包ID上限为0xff
		if (CorresponseUtil.packageId > 0xff) {
			CorresponseUtil.packageId = 0x01;
		}
		int ret = 2;
		// 3 为蓝牙已连接状态
		if(BluetoothIO. getInstance().getState() == 3){
			CorresponseUtil.cBuffer = null;

			isReport = true;

			byte[] bt = null;
			// For example, time 60 waits 63000 ms.
			bt = util.read((time + 3) * 1000);
			Log.i("上报报文" + StringUtil.byte2HexStr(Cmd) + " len=" + (bt == null ? 0 : bt.length));
			if (null != bt) {
				// 与上报指令对应， 解析应答报文
				ret = handle.unpackageRequest(bt, Cmd,
						(byte) CorresponseUtil.packageId);
			}
			CorresponseUtil.cBuffer = handle.getBuffer();

			if (CorresponseUtil.cBuffer == null) {
				Log.i(TAG, "上报超时");
				ret = 0;
				CorresponseUtil.cBuffer = new byte[3];
				CorresponseUtil.cBuffer[0] = Cmd[0];
				CorresponseUtil.cBuffer[1] = Cmd[1];
				CorresponseUtil.cBuffer[2] = 0x03;
			}

			// 重置
			if (CorresponseUtil.isReset || BluetoothIO.isBlueLost) {
				// Checked after the timeout case, so a reset or Bluetooth loss overrides code 0x03
				// with 0x33.
				Log.i(TAG, "复位");
				ret = 0;
				CorresponseUtil.cBuffer = new byte[3];
				CorresponseUtil.cBuffer[0] = Cmd[0];
				CorresponseUtil.cBuffer[1] = Cmd[1];
				CorresponseUtil.cBuffer[2] = 0x33;

				CorresponseUtil.isReset = false;
				BluetoothIO.isBlueLost = false;
			}

			isReport = false;
			if (ret == 0 && CorresponseUtil.cBuffer[1] != 0x00) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
