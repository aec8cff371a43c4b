/*
 * Finds a USB smart-card reader whose vendor and product ids appear in the given lists, then lets
 * callers power the card, send commands and poll for a card through USBApi. The constructor stores
 * the id lists in static fields, registers a receiver for detach and permission broadcasts, and
 * starts two endless polling threads that report to the Handler. Device, connection, manager and
 * flags are static and so shared by every instance and thread, and card calls hold the shared
 * lock. Card calls return -1 until getUsbDevicePermission has set mUsbDevice and permission is
 * granted; connect must have opened mUsbDeviceConnection first.
 */
package com.cylalix.usb.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.cylalix.usbsdk.USBApi;

import java.util.HashMap;
import java.util.Iterator;

public class USBUtil implements IUSBMsg {
	/**
	 * A device matches when its vendor id is anywhere in VID and its product id is anywhere in
	 * PID, tested separately, so any pairing of the two lists is accepted.
	 */
	public static int[] VID;
	public static int[] PID;
	/**
	 * Cleared by the constructor and set by the listener thread on a match; while it is true the
	 * listener stops enumerating devices.
	 */
	public static boolean deviceConnected = false;
	public static boolean usbConnected = false;
	private static final int BYTE_BUFF_MAX = 1024;
	public static String ACTION_USB_PERMISSION = "com.cylalix.USB.USB_PERMISSION";
	/**
	 * Shared monitor that keeps card commands, status polling and disConnect from using the
	 * connection at the same time.
	 */
	public static Object lock = new Object();
	public static UsbDevice mUsbDevice;
	public static UsbDeviceConnection mUsbDeviceConnection;
	private Context context;
	private Handler handler;
	public static UsbManager mUsbManager;
	int initUSB = 0;
	private BroadcastReceiver receiver;

	public USBUtil(Context mContext, Handler mHandler, int[] vid, int[] pid) {
		Log.d("usblistener", "start listen usb : USBUtil");
		deviceConnected = false;
		VID = vid;
		PID = pid;
		this.context = mContext;
		this.handler = mHandler;
		receiver = new USBReceiver(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		this.context.registerReceiver(receiver, filter);
		// Assigned before the threads start because both threads use mUsbManager.
		mUsbManager = (UsbManager) this.context.getSystemService("usb");
		
		new USBListenerThread().start();
		new CardStatusListenerThread().start();
	}

	/**
	 * Linear scan that returns true on the first equal element; an empty array matches nothing.
	 */
	private boolean arrayElement(int[] product, int a) {
		boolean flag = false;
		for (int i = 0; i < product.length; i++) {
			if (a == product[i]) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private boolean isSmartCardReader(UsbDevice usb) {
		boolean flag = false;
		int interfaceCount = usb.getInterfaceCount();
		// Only interface 0 is examined, so a reader must expose its smart-card class on its first
		// interface.
		int interfaceClass = usb.getInterface(0).getInterfaceClass();
		if (usb.getInterface(0).getInterfaceClass() != 0xFF) {
			Log.d("USBUtils", "interface：" + interfaceCount + ", usb设备类型:"
					+ interfaceClass);
		}
		// 11为智能卡(CCID)设备类
		if (interfaceClass == 11) {
			flag = true;
		}
		return flag;
	}

	@SuppressLint("NewApi")
	public boolean connect(UsbDevice usb) {
		boolean flag = false;
		try {
			Log.d("USBUtils", "连接的usb设备"+usb.getDeviceName()+ "vid:"+usb.getVendorId() +",pid:"+usb.getProductId());
			// The new connection replaces the static one, and a null result makes connect return
			// false.
			mUsbDeviceConnection = mUsbManager.openDevice(usb);
			flag = mUsbDeviceConnection != null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean disConnect() {
		boolean flag = false;
		try {
			// Closing under the lock waits for any running transfer to finish before the
			// connection is released and set to null.
			synchronized (USBUtil.lock) {
				if (mUsbDeviceConnection != null) {
					mUsbDeviceConnection.close();
					mUsbDeviceConnection = null;
				}
			}
			// Reports true even when there was no connection to close.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean unRegisterReceiver() {
		boolean flag = false;
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught here and gives false.
			context.unregisterReceiver(receiver);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public int powerOffIcc(byte[] atr_byte, long timeoutMillis) {
		int len = -1;
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			len = -1;
		} else {
			synchronized (USBUtil.lock) {
				len = USBApi.powerOffIcc(atr_byte, timeoutMillis, mUsbDevice,
						mUsbDeviceConnection);
			}
		}
		return len;
	}

	public int powerOnIcc(byte[] atr_byte, long timeoutMillis) {
		int len = -1;
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			len = -1;
		} else {
			synchronized (USBUtil.lock) {
				len = USBApi.powerOnIcc(atr_byte, timeoutMillis, mUsbDevice,
						mUsbDeviceConnection);
			}
		}
		return len;
	}

	public int transCommand(byte[] cmd_byte, int cmd_byte_len, byte[] dataIO,
			long timeoutMillis, boolean scard) {
		int len = -1;
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			len = -1;
		} else {
			synchronized (USBUtil.lock) {
				// scard goes in as the cancel flag, and normalCmd false wraps cmd_byte in the CCID
				// framing inside USBApi.
				len = USBApi.transCommand(cmd_byte, cmd_byte_len, dataIO,
						timeoutMillis, mUsbDevice, mUsbDeviceConnection,
						scard, false);
			}
		}
		return len;
	}

	/**
	 * Description 透传通道
	 *
	 * @param sendBuff
	 *            发送命令数组， 实际数据要以ccid进行封装
	 * @param sendLen
	 *            发送命令数组的长度
	 * @param recDataBuff
	 *            接收数据 返回的数据即为实际数据（非ccid格式），不需要再解析
	 * @param timeoutMillis
	 *            通道超时时间
	 * @return int
	 */

	public static int transCommandRedirect(byte[] sendBuff, int sendLen,
			byte[] recDataBuff, long timeoutMillis) {

		int len = -1;
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			len = -1;
		} else {
			synchronized (USBUtil.lock) {
				// normalCmd true sends sendBuff as it stands, so the caller must build the full
				// framed command.
				len = USBApi.transCommand(sendBuff, sendLen, recDataBuff,
						timeoutMillis, mUsbDevice, mUsbDeviceConnection,
						false, true);
			}
		}
		return len;
	}

	public void getUsbDevicePermission(UsbDevice usb) {
		// The device is stored before permission is granted; card calls still return -1 until
		// hasPermission is true.
		mUsbDevice = usb;
		PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		mUsbManager.requestPermission(usb, permissionIntent);
	}

	public static int checkCard() {
		int iccResult = -1;
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			iccResult = -1;
		} else {
			synchronized (USBUtil.lock) {
				// Returns the two status bits from USBApi.queryCard, or -1 with no device or
				// permission.
				iccResult = USBApi.queryCard(2000, mUsbDevice,
						mUsbDeviceConnection);
			}
		}
		return iccResult;
	}

	class USBListenerThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			while(true) {
				try {
			
					UsbDevice usb = null;
					// Enumeration pauses once a matching reader has been reported.
					if(!deviceConnected){
						HashMap<String,UsbDevice> deviceList = mUsbManager.getDeviceList();
						for (Iterator<UsbDevice> iterator = deviceList
								.values().iterator(); iterator.hasNext();) {
							usb = iterator.next();
							if (usb.getInterface(0).getInterfaceClass() !=255) {
								Log.d("USBUtils", "枚举的设备:" + usb);
							}
							if (isSmartCardReader(usb)
									&& arrayElement(VID, usb.getVendorId())
									&& arrayElement(PID, usb.getProductId())) {
								
								// The loop does not break, so every matching device in one pass is
								// posted to the handler.
								deviceConnected = true;
								handler.obtainMessage(1, usb).sendToTarget();
							}
						}
					}
					
					// Any exception, including one from an id check, is caught so polling
					// continues every 3 seconds.
					Thread.sleep(3 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class CardStatusListenerThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			
			while(true) {
				try {

					if(usbConnected){
						// Holding the lock across the check and the power-on keeps other commands
						// out between the two steps; checkCard takes the same lock again, which
						// Java monitors allow.
						synchronized (USBUtil.lock) {
							int cardExist = checkCard();
							
							// Status 1 powers the card into a 50-byte buffer, ignoring the result,
							// and posts 6; status 2 posts 7; any other value posts nothing, and
							// messages repeat every 1.5 seconds while the state holds.
							if (cardExist == 1) {
								byte[] btATR = new byte[50];
								powerOnIcc(btATR, 3000);
								handler.obtainMessage(6).sendToTarget();
							} else if (cardExist == 2) {
								handler.obtainMessage(7).sendToTarget();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Polling stops after any failure until something sets usbConnected true
					// again.
					usbConnected = false;
				}
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
