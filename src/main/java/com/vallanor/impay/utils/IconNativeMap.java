/*
 * Maps the simple name of an activity class to its full name in a static table filled once at
 * class load, then resolves the class by reflection on lookup. contains delegates to getActivity,
 * so a name whose class cannot be loaded counts as absent.
 */
package com.vallanor.impay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页图标的本地目标：图标地址 rennemex://名字 里的名字 → 打开的界面（类的简名）
 */
public class IconNativeMap {

	private static final Map<String, String> ACTIVITIES = new HashMap<String, String>();

	static {
		put("com.vallanor.impay.activity.BalanceEnquiryActivity");
		put("com.vallanor.impay.scan.ScanActivity");
		put("com.vallanor.impay.activity.FillUserInfoActivity");
		put("com.vallanor.impay.activity.RecvBankListActivity");
		put("com.vallanor.impay.activity.CreditCardCertListActivity");
		put("com.vallanor.impay.activity.TransferAmountActivity");
		put("com.vallanor.impay.activity.MobileRechargeActivity");
		put("com.vallanor.impay.activity.AlipayQueryOrderActivity");
		put("com.vallanor.impay.activity.AlipayRechargeActivity");
		put("com.vallanor.impay.activity.PublicUtilityPayActivity");
		put("com.vallanor.impay.activity.CreditCardListActivity");
	}

	private static void put(String className) {
		// The key is the text after the last dot, for example ScanActivity; two classes with the
		// same simple name would keep only the later one.
		ACTIVITIES.put(className.substring(className.lastIndexOf('.') + 1), className);
	}

	public static boolean contains(String target) {
		return getActivity(target) != null;
	}

	/** 目标对应的界面类；没有这个目标或界面不在程序里时为 null */
	public static Class<?> getActivity(String target) {
		String className = ACTIVITIES.get(target);
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
