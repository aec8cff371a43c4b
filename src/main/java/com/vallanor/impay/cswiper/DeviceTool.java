/*
 * Static lookup tables for swiper device types, keyed either by a short lowercase code or by an
 * integer type number. The types array and hashDeviceTypes cover the same 12 codes. Every number
 * in hashDeviceTypes has a display name in deviceTypeMap and an upper-case tag in
 * deviceTypeParameter. A code can therefore be turned into a number and then into either string.
 * filterBlueToothName checks a Bluetooth device name against the prefix expected for some of these
 * numbers.
 */
package com.vallanor.impay.cswiper;

import com.vallanor.impay.utils.LogUtil;

import java.util.HashMap;

public class DeviceTool {
	// 终端类型
	public static String[] types = new String[] { "cz", "ca", "ea", "iz", "iy",
			"mz", "ia", "ma", "my", "ms", "mt","mf" };

	public static HashMap<String, Integer> hashDeviceTypes = new HashMap<String, Integer>() {
		{
			put("cz", 8197);
			put("ca", 8193);
			put("ea", 8196);
			put("iz", 8198);
			put("iy", 8199);
			put("mz", 8200);
			put("ia", 8201);
			put("ma", 8209);
			put("my", 8210);
			put("ms", 8226);
			put("mt", 8212);
			put("mf", 8213);
		}

	};

	/**
	 * 8193 and 8201 share one display name here; deviceTypeParameter tells them apart as CA and
	 * IA.
	 */
	public static HashMap<Integer, String> deviceTypeMap = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(8197, "CZ型刷卡器");
			put(8193, "CA/IA型刷卡器");
			put(8196, "EA型刷卡器");
			put(8198, "IZ型刷卡器");
			put(8199, "IY型刷卡器");
			put(8200, "MZ型刷卡器");
			put(8201, "CA/IA型刷卡器");
			put(8210, "MY型刷卡器");
			put(8209, "MA型刷卡器");
			put(8226, "MS型刷卡器");
			put(8212, "MT型刷卡器");
			put(8213, "MF型刷卡器");
		}

	};

	public static String getDeviceName(int deviceType) {
		// Returns null for any number not in the map. Examples are 8208 and 8225, the types
		// reported by CXiangyuanSwiper and HXSwiper.
		String s = deviceTypeMap.get(deviceType);
		LogUtil.printError("device type:" + deviceType + "  device name:" + s);
		return s;
	}

	// 设备类型名称参数
	public static HashMap<Integer, String> deviceTypeParameter = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(8197, "CZ");
			put(8193, "CA");
			put(8196, "EA");
			put(8198, "IZ");
			put(8199, "IY");
			put(8200, "MZ");
			put(8201, "IA");
			put(8209, "MA");
			put(8210, "MY");
			put(8226, "MS");
			put(8212, "MT");
			put(8213, "MF");
		}

	};

	/**
	 * Lists only four of the twelve type numbers, in a fixed order.
	 */
	public static int[] swiperTypeOrders = new int[] {
			8193,
			8199,
			8197,
			8198 };

	/**
	 * 过滤蓝牙名称
	 */
	public boolean filterBlueToothName(int deviceType, String bluetoothName) {
		LogUtil.printError("bluetooth name:" + bluetoothName);
		// A null name gives false, the same result as a matching prefix.
		if (bluetoothName == null) {
			return false;
		}
		LogUtil.printError("device name:" + bluetoothName);

		// Returns false when the name starts with a prefix listed for deviceType, and true
		// otherwise. A type with no case, such as 8193, gives true for any non-null name. Example:
		// 8209 with "JF01" or "MA01" gives false, while 8209 with "MY01" gives true.
		switch (deviceType) {
		case 8209:
			if (bluetoothName.startsWith("JF")) {
				return false;
			} else if (bluetoothName.startsWith("MA"))
				return false;
			break;
		case 8210:
			if (bluetoothName.startsWith("MY"))
				return false;
			break;
		case 8212:
			if (bluetoothName.startsWith("MT"))
				return false;
			break;
		case 8213:
			if (bluetoothName.startsWith("MF"))
				return false;
			break;
		case 8226:
			if (bluetoothName.startsWith("MS"))
				return false;
			break;
		case 8200:
			if (bluetoothName.startsWith("MPOS"))
				return false;
			break;
		default:
			break;
		}
		return true;
	}
}
