/*
 * Answers permission checks from the authFlag string stored in the SETTINGINFOS preferences; every
 * check reads the preference again, so it follows any later change to that value.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按登录时保存的实名认证状态(SETTINGINFOS authFlag, 见AuthFlagUtil.getStatus)判断用户能做什么.
 */
public class ValidateUtil {

	private static String getAuthFlag(Context con) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		// With no stored flag the value is "0", which passes neither check.
		return sharedPreferences.getString("authFlag", "0");
	}

	/**
	 * 实名认证通过("3","8")或信用卡认证通过("D").
	 */
	public static boolean isAuthRealName(Context con) {
		String authFlag = getAuthFlag(con);
		return "3".equals(authFlag) || "8".equals(authFlag) || "D".equals(authFlag);
	}

	/**
	 * 可以收款和查看余额: 认证已通过.
	 */
	public static boolean isAllowPay(Context con) {
		return isAuthRealName(con);
	}

	/**
	 * 黑名单用户("B", 账户存在安全风险).
	 */
	public static boolean isBlackList(Context con) {
		return "B".equals(getAuthFlag(con));
	}
}
