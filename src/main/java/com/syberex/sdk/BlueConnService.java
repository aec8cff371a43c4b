/*
 * Started service that on each start sets communication mode 1 and calls closeRec on HXPos. It
 * then connects to BlueConn.PosDevice when findBondedPos returns true, or logs otherwise.
 * START_NOT_STICKY keeps the system from restarting it.
 */
package com.syberex.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台连接蓝牙POS的服务(HXPos.Start(3)): 不弹扫描对话框, 直接连接已配对的POS
 */
public class BlueConnService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HXPos.getObj().setCommMode(1);
		HXPos.getObj().closeRec();
		BlueConn.getObj().setWnd(this);
		if (BlueConn.getObj().findBondedPos()) {
			BlueConn.getObj().StartConnectWithBlueMacAddr(BlueConn.PosDevice.getAddress());
		} else {
			HXPos.logcat("没有已配对的蓝牙POS");
		}
		return START_NOT_STICKY;
	}
}
