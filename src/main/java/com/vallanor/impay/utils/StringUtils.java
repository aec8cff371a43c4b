/*
 * String checks and formatting: blank and empty tests, Chinese-name and mobile-number patterns, an
 * amount ceiling and bank-account masking.
 */
package com.vallanor.impay.utils;

/**
 * 字符串工具类
 */

public class StringUtils {
	
	public static boolean isBlank(String str) {
		if(str==null||"".equals(str)){
			return true;
		}else{
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Only space, tab, CR and LF count as blank.
				if (c!=' '&&c!='\t'&&c!='\r'&&c!='\n') {
					return false;
				}
			}
		}

		return true;
	
	}

	// 校验姓名
	public boolean checkChineseName(String str, int length) {
		// Needs two or more CJK characters, optionally split by one middle dot, which the length
		// limit also counts.
		if (str.matches("[\u4e00-\u9fa5]+[·]?[\u4e00-\u9fa5]+$")) {
			if (str.length() <= length)
				return true;// 符合的
			return false;
		} else {
			return false;
		}
	}
	
	// 校验姓名
	public static boolean checkChineseName(String str) {
		if (str.matches("[\u4e00-\u9fa5]+[·]?[\u4e00-\u9fa5]+$")) {
			return true;// 符合的
		}else {
			return false;
		}
	}
	
	//校验输入金额
	public static boolean checkTransAmount(String extra) {
		if(!extra.equals("")){
			try {
				// "12,000,000" gives 2,000,000 > 0, so false; text that fails to parse falls
				// through to true.
				double num= Double.parseDouble(extra.replace("￥", "").replace(",", ""))-10000000;
				if(num>0){
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	//处理银行账号显示，6位加4位
	public static String disposeBankAccount(String str) {
		String s = str;
		// A 16-digit number keeps the first 6 digits, then 6 asterisks, then the last 4.
		if(s.length()>10){
			int count = s.length() - 10;
			s = s.substring(0,6);
			for(int i=0;i<count;i++){
				s = s + "*";
			}
			s = s + str.substring(str.length() - 4, str.length());
		}
		return s;
	}

	//校验手机号：11位，1开头，第二位3-9
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	//null 或 "" 为空
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

}
