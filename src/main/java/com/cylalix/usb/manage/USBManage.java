/*
 * Manages one USB card-reader connection through a lazily created singleton. init stores the VID
 * and PID filters and a listener, then builds a USBUtil whose callbacks arrive in MyUSBHandler.
 * That handler asks for permission when a device is found, connects on success, and passes open,
 * denial, detach and card events to the listener. Commands go through the static utils object, so
 * init must run before connect, transCommand, reset or cancel.
 */
package com.cylalix.usb.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.usb.util.OnOpenListener;
import com.cylalix.usb.util.OnOpenListenerNothing;
import com.cylalix.audio.manage.util.ReflectUtils;
import com.cylalix.usb.util.USBConnHandler;
import com.cylalix.usb.util.USBUtil;
import com.cylalix.usbsdk.USBApi;
import com.cylalix.usbsdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class USBManage<T, V, D> implements USBManageInterface<Boolean, Context, Object> {

	private int[] VID;// 设备VID
	private int[] PID;// 设备PID

	private Context mContext;

	private static USBManageInterface instance = null;

	private OnOpenListener listener;
	public static USBUtil utils = null;

	private String path = null;

	private static final String LOG_TAG = "USBManage";

	public static USBManageInterface getInstance() {
		if (instance == null) {
			instance = new USBManage();
		}
		return instance;
	}

	/**
	 * Deletes and recreates the file at path2 and writes reqData into it ten times in a row;
	 * errors are only logged.
	 */
	private void writelog(String path2, byte[] reqData) {
		File file = new File(path2);
		if (file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			FileOutputStream out = null;
			try {
				file.createNewFile();
				out = new FileOutputStream(file);
				for (int i = 0; i < 10; i++) {
					out.write(reqData);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "create file error!" + e.getMessage());
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Boolean init(Context context, Object... params) {
		boolean ret = false;
		try {
			Log.d("usblistener", "start listen usb : initUSB");
			this.mContext = context;
			path = "data/data/" + this.mContext.getPackageName();
			// params[1] and params[2] are read before the null check, so a null params array
			// throws here and init returns false.
			VID = (int[]) params[1];
			PID = (int[]) params[2];

			// A listener is taken only when exactly four parameters are given; otherwise an
			// OnOpenListenerNothing is installed, so listener is set either way.
			if (params != null && params.length == 4) {
				listener = (OnOpenListener) params[3];
			} else {
				listener = new OnOpenListenerNothing();
			}
			ret = this.listenUSBDevice(context);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return ret;
	}

	public boolean listenUSBDevice(Context context) {
		try {
			Log.d("usblistener", "start listen usb : listenUSBDevice");
			// Each call replaces the shared static utils, so a second init discards the reference
			// to the earlier USBUtil.
			utils = new USBUtil(mContext, new MyUSBHandler(), VID, PID);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean unListenUSBDevice() {
		return this.utils.unRegisterReceiver();
	}

	@Override
	public boolean connect(Object device) {
		return this.utils.connect((UsbDevice) device);
	}

	@Override
	public boolean disConnect() {
		boolean ret = false;
		// listener.onClosed fires only when USBUtil reports that the disconnect succeeded.
		if (utils.disConnect()) {
			ret = true;
			listener.onClosed();
		}
		return ret;
	}

	@Override
	public boolean cancel() {
		boolean ret = false;
		byte[] sets = new byte[300];
		USBApi.mtimeout = 0;// 终止任务
		long currentTime = SystemClock.elapsedRealtime();
		// The loop spins for about 1000 ms of elapsed real time and blocks the calling thread
		// before the empty request is sent.
		while (SystemClock.elapsedRealtime() - currentTime <= 1000) {

		}

		int rmsg = utils.transCommand(null, 0, sets, 3000, true);
		Log.d(LOG_TAG, "cancel return" + Utils.bytesToHexString(sets, rmsg));
		// Success needs a reply of exactly 10 bytes whose first byte is 0x81.
		ret = (rmsg == 10 && Utils.bytesToHexString(sets, 1).equals("81")) ? true : false;
		return ret;
	}

	public boolean reset() {
		boolean ret = false;
		String s = "";
		if (utils.deviceConnected) {
			try {
				int intLength = 0;
				byte[] b = new byte[300];
				byte[] c = new byte[300];
				// The result is true only when power-on and then power-off both return a positive
				// length. Both replies are logged as one hex string.
				intLength = USBManage.utils.powerOnIcc(b, 3000);
				if (intLength > 0) {
					s = Utils.bytesToHexString(b, intLength);
					int intLength1 = USBManage.utils.powerOffIcc(c, 3000);
					if (intLength1 > 0) {
						ret = true;
						s += Utils.bytesToHexString(c, intLength1);
						ret = true;
					}
				}
				Log.d(LOG_TAG, "复位信息：" + s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public int transCommand(byte[] sendMsg, int irealSendLen, byte[] recMsg, long outTime) {
		long starttime = SystemClock.elapsedRealtime();
		// Each command is also written to the log file unless the first VID equals 0xa625.
		if (VID != null && VID[0] != 0xa625) {
			writelog(path, sendMsg);
		}
		int len = utils.transCommand(sendMsg, irealSendLen, recMsg, outTime, false);
		long endtime = SystemClock.elapsedRealtime();
		return len;
	}

	@Override
	public Object callMethod(Object[] params) {
		Object result = null;
		// params must hold exactly a method name, a target, an argument array and a parameter-type
		// array; any other shape returns null without a call.
		if (params != null && params.length == 4) {
			String method = (String) params[0];
			try {
				result = ReflectUtils.callMethod(method, params[1], (Object[]) params[2], (Class<?>[]) params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	class MyUSBHandler extends USBConnHandler {

		@Override
		public void onUSBDevice_ConnectSuccess() {
			// connect reuses the device that USBUtil stored, and the listener hears onOpened only
			// when that connect succeeds.
			if (connect(utils.mUsbDevice)) {
				listener.onOpened();
				utils.usbConnected = true;
				Toast.makeText(mContext, "USB连接成功", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onUSBDevice_ConnectFail() {
			listener.onDenied();
			utils.deviceConnected = false;
			utils.usbConnected = false;
			Toast.makeText(mContext, "没有USB权限，连接失败", Toast.LENGTH_LONG).show();

		}

		@Override
		public void onUSBDevice_Found(UsbDevice usbDevice) {
			// A found device only triggers a permission request; no connection is made here.
			utils.getUsbDevicePermission(usbDevice);
		}

		@Override
		public void onUSBDevice_Disconnect() {
			listener.onDetached();
			utils.deviceConnected = false;
			utils.usbConnected = false;
			Toast.makeText(mContext, "USB设备连接断开", Toast.LENGTH_LONG).show();
			// The flags are cleared before disConnect, which may also fire listener.onClosed after
			// onDetached.
			disConnect();
		}

		@Override
		public void onCardOn() {
			listener.onCardOn();
		}

		@Override
		public void onCardOff() {
			listener.onCardOff();
		}

	}
}
