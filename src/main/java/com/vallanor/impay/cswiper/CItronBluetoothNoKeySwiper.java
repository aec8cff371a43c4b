/*
 * Reuses CItronBluetoothSwiper's connection and swipe handling unchanged and passes every
 * constructor argument through; only the reported device type differs.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;

/**
 * 无键盘的 Itron 蓝牙刷卡器(8217)：连接与刷卡同 CItronBluetoothSwiper，密码由 App 输入框取得，
 * 刷卡器不送密码。
 */
public class CItronBluetoothNoKeySwiper extends CItronBluetoothSwiper {

	public CItronBluetoothNoKeySwiper(Context ctx, CommandType commType, CSwiperStateListener listener,
			int deviceType) {
		super(ctx, commType, listener, deviceType);
	}

	@Override
	public int getDeviceType() {
		// A fixed code, whatever deviceType was passed to the constructor.
		return 8217;
	}
}
