/*
 * Forwards every ICommunication call to one backend that init picks from the string in param[0]:
 * audio, classic Bluetooth, BLE or USB. init must run first. Until it has picked a backend,
 * cancel, disConnect, connect and callMethod return false, and transCommand returns
 * NOT_INIT_ERROR. Each init call first disconnects and drops the current backend, so at most one
 * is held at a time.
 */
package com.cylalix.device.inter;

import android.content.Context;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.audio.manage.AudioManager_ICBC;
import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.tyblelib.DeviceBLEApi;
import com.cylalix.usb.manage.USBManage;

public class AndroidDeviceApi<T,V,D> implements ICommunication<Boolean, Context, Object> {

	private ICommunication<Boolean, Context, Object> target = null;

	private Context context = null;
	
	private static int NOT_INIT_ERROR = -15;
	
	@Override
	public boolean cancel() {
		if (target != null) {
			return target.cancel();
		} else {
			return false;
		}
	}

	@Override
	public boolean disConnect() {
		if (target != null) {
			return target.disConnect();
		} else {
			return false;
		}
	}

	public Object getDelegate(){
		return target;
	}
	
	@Override
	public Object callMethod(Object[] args) {
		if (target != null) {
			return target.callMethod(args);
		} else {
			// Returns Boolean false, not null, when there is no backend.
			return false;
		}
	}

	@Override
	public int transCommand(byte[] input, int inputLength, byte[] output, long timeOut) {
		if (target != null) {
			return target.transCommand(input, inputLength, output, timeOut);
		} else {
			return NOT_INIT_ERROR;
		}

	}

	@Override
	public Boolean init(Context context, Object... param) {
		// The old backend is closed before a new one is chosen. If the new choice fails, target
		// stays null.
		if (target != null) {
			target.disConnect();
			target = null;
		}
		// The context is kept even when param is missing and no backend is picked.
		this.context = context;
		if (param == null || param.length == 0) {
			return false;
		}

		if ("AudioDevice".equals(param[0])) {
			if (param.length >= 2) {
				Object type = param[1];
				// Only the exact value ICBC_DRIVER selects the ICBC audio manager. Any other or
				// absent second entry falls through to the generic one below.
				if (type != null && type.equals("ICBC_DRIVER")) {
					target = new AudioManager_ICBC();
				}
			}
			if (target == null) {
				target = new AudioManager<T, V, D>();
			}
			// Audio and BLE backends get an empty string. Bluetooth and USB get the caller's whole
			// param array, type string included.
			return target.init(context, "");

		} else if ("BlueToothDevice".equals(param[0])) {
			target = new BlueToothManage<T, V, D>();
			return target.init(context, param);
			
		} else if ("BleDevice".equals(param[0])) {
			int apiLevel = android.os.Build.VERSION.SDK_INT;
		    String release = android.os.Build.VERSION.RELEASE;
		    System.out.println("检测到Android SDK版本号:"+apiLevel+ "\n系统版本:" + release);
		    // BLE needs API level 18. On older systems target stays null, so later calls give the
		    // not-initialised results.
		    if (apiLevel < 18) {
		    	System.out.println("当前系统版本不支持BLE");
		    	return false;
		    }
			target = new DeviceBLEApi();
			return target.init(context, "");
			
		} else if("USBDevice".equals(param[0])){
			target = new USBManage<T, V, D>();
			return target.init(context, param);
		}

		return false;
	}

	@Override
	public boolean connect(Object param) {
		if (target != null) {
			return target.connect(param);
		} else {
			return false;
		}
	}
	
	public static void main(String[] args){
	}

}
