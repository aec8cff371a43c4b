/*
 * Converts money strings between display form ("￥1,234.56"), fen amounts, and zero-padded 12-digit
 * strings for the server, card reader and IC card. decodeFormat turns fen into yuan and passes the
 * result to EncodeFormat. encodeForSwiper trims the output of encodeToPost. All methods are static
 * and share no state.
 */
package com.vallanor.impay.encoder;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class MoneyEncoder {

	/**
	 * 检查是否符合匹配格式
	 * 
	 * @param money
	 * @return boolean 返回true为符合格式（eg.1,234.00）
	 */
	public static boolean IsEncoded(String money) {
		boolean bRet = false;

		// Only strings that start with "￥" can match. The integer part is checked for digits, with
		// a comma before every group of three digits counted from the right.
		if (money.indexOf("￥") == 0) {
			String strLeft = null;
			int inx = money.indexOf(".");

			if (inx != -1) {
				strLeft = money.substring(1, inx);
			} else {
				strLeft = money.substring(1, money.length());
			}

			int i = 0;

			for (i = 0; i < strLeft.length(); i++) {
				char ch = strLeft.charAt(i);
				if (i == 0) {
					// The first character must be a digit, and a length divisible by 4 is rejected
					// because that position would need a comma; e.g. "1,234" has length 5, so
					// index 1 must be ',' and indexes 2 to 4 must be digits.
					if (ch < 0x30 || ch > 0x39 || strLeft.length() % 4 == 0) {
						return bRet;
					}
				} else {
					if ((strLeft.length() - i) % 4 == 0 ? ch != 0x2C : ch < 0x30 || ch > 0x39)
						return bRet;
				}
			}
			for (; i < strLeft.length(); i++) {
				char ch = strLeft.charAt(i);
				if (ch < 0x30 || ch > 0x39) {
					return bRet;
				}
			}
			bRet = true;
		}
		return bRet;
	}

	public static boolean isCN(String str) {
		boolean isChinese = false;
		try {
			// Each non-ASCII character takes two or more bytes in UTF-8, so a byte count that
			// differs from the character count means at least one such character is present; if
			// the encoding fails, the result stays false.
			byte[] byte_len = str.getBytes("UTF-8");
			if (byte_len.length != str.length()) {
				isChinese = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isChinese;
	}

	/**
	 * 格式化显示为money xxx.xx
	 * 
	 * @param szMoney
	 * @return String
	 */
	public static String decodeFormat(String szMoney) {
		// The input is read as fen, and a point is put before the last two digits: "12345" becomes
		// "123.45" (shown as "￥123.45") and "5" becomes "0.05"; null or empty becomes "0.00".
		if (szMoney == null || "".equals(szMoney)) {
			szMoney = "0.00";
		} else if (szMoney.length() == 0) {
			szMoney = "0.00";
		} else if (szMoney.length() == 1) {
			szMoney = "0.0" + szMoney;
		} else if (szMoney.length() == 2) {
			szMoney = "0." + szMoney;
		} else {
			String temp = szMoney.substring(0, szMoney.length() - 2);
			temp += ".";
			temp += szMoney.substring(szMoney.length() - 2, szMoney.length());
			szMoney = temp;
		}

		return EncodeFormat(szMoney);
	}

	/**
	 * 向后台提交的格式化 去掉逗号，￥
	 * 
	 * @param money
	 * @return String
	 */
	public static String encodeToPost(String money) {
		try {
			money = money.replace("￥", "");
			money = money.replace(",", "");
			money = money.trim();
			// "￥1,234.5" parses to 1234.5, and times 100 gives 123450.0, which "#.00" formats as
			// "123450.00"; cutting three characters and padding gives "000000123450". If parsing
			// throws, the trace is printed and the stripped, unpadded string is returned.
			Double mon = Double.valueOf(money);
			DecimalFormat df = new DecimalFormat("#.00");
			mon = mon * 100;
			money = df.format(mon);
			money = money.substring(0, money.length() - 3); // 去掉小数部分
			int len = money.length();
			int max = 12; // 补0到12位
			String tempStr = "";

			while (len < max) {
				tempStr += "0";
				++len;
			}
			tempStr += money;
			money = tempStr;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return money;
	}

	/**
	 * 向刷卡器提交的格式化 去掉逗号，￥
	 * 
	 * @param money
	 * @return String
	 */
	public static String encodeForSwiper(String money) {
		money = encodeToPost(money);
		//去掉前面的0，至少保留3位
		int len = money.length();
		// Zeros are dropped from the front only while more than three characters remain, so
		// "000000000005" becomes "005" and "000000123450" becomes "123450".
		while (len > 3) {
			String ch = money.substring(0, 1);
			if ("0".equals(ch)) {
				money = money.substring(1, money.length());
				len = money.length();
			} else {
				break;
			}
		}
		return money;
	}

	/**
	 * 向刷卡器设置的金额 去掉12位分值前面的0
	 * eg. "000000012345" 为 "12345"，"000000000000" 为 "0"
	 * 
	 * @param money 以分为单位的金额
	 * @return String
	 */
	public static String MoneyFormat(String money) {
		int inx = 0;
		// Stopping one short of the end keeps the last character, so an all-zero string gives "0";
		// an empty string is returned as is.
		while (inx < money.length() - 1 && money.charAt(inx) == '0') {
			inx++;
		}
		return money.substring(inx);
	}

	/**
	 * 去除格式化提交的格式化 去掉逗号，￥
	 * 
	 * @param money
	 * @return String
	 */
	public static String CleanFormat(String money) {
		String temp = money;
		String left = "";
		//格式化去掉货币符号
		int inx = temp.indexOf("￥");
		while (inx != -1) {
			left = temp.substring(0, inx);
			left += temp.substring(inx + 1, temp.length());
			temp = left;
			inx = temp.indexOf("￥");
		}
		//格式化去掉逗号
		inx = temp.indexOf(",");
		while (inx != -1) {
			left = temp.substring(0, inx);
			left += temp.substring(inx + 1, temp.length());
			temp = left;
			inx = temp.indexOf(",");
		}
		//去除前面的0
		int idx = temp.indexOf("0");
		inx = temp.indexOf(".");
		if (inx != idx + 1) {
			while (idx == 0) {
				temp = temp.substring(1, temp.length());
				idx = temp.indexOf("0");
				inx = temp.indexOf(".");
				if (inx == idx + 1) {
					break;
				}
			}
		}

		return temp;
	}

	/**
	 * 金额格式化显示
	 * 
	 * @param money
	 */
	public static String EncodeFormat(String money) {
		if (money.startsWith("￥")) {
			return money;
		}
		//格式化去掉货币符号
		String temp  = money;
		String left = "";
		int inx = temp.indexOf("￥");
		while (inx != -1) {
			left = temp.substring(0, inx);
			left += temp.substring(inx + 1, temp.length());
			temp = left;
			inx = temp.indexOf("￥");
		}
		//格式化去掉逗号
		inx = temp.indexOf(",");
		while (inx != -1) {
			left = temp.substring(0, inx);
			left += temp.substring(inx + 1, temp.length());
			temp = left;
			inx = temp.indexOf(",");
		}
		//去除前面的0
		int idx = temp.indexOf("0");
		inx = temp.indexOf(".");
		if (inx != -1 && inx == temp.length() - 1) {
			temp = temp.replace(".", "").trim();
		}
		if (inx != -1) {
			if (inx != idx + 1) {
				while (idx == 0) {
					temp = temp.substring(1, temp.length());
					idx = temp.indexOf("0");
					inx = temp.indexOf(".");
					if (inx == idx + 1) {
						break;
					}
				}
			}
		} else {
			// With no point, leading zeros are stripped but one character is kept, so "007"
			// becomes "7" and "000" becomes "0".
			while (idx == 0 && temp.length() > 1) {
				temp = temp.substring(1, temp.length());
				idx = temp.indexOf("0");
			}
		}

		String src = temp;
		String dest = "";
		String mon = "";
		int start = 0;
		int nLen = 0;

		if (src.indexOf(".") == -1) {
			dest = "￥";
			// The leading group holds length % 3 digits, and each later group of three gets a
			// comma before it, except the first when there is no leading group: "1234567" gives
			// "￥1,234,567.00" and "123456" gives "￥123,456.00".
			nLen = src.length() % 3;
			dest += src.substring(start, nLen);
			start = nLen;
			nLen = src.length() / 3;
			for (int i = 0; i < nLen; ++i) {
				if (src.length() % 3 != 0) {
					dest += ",";
				} else {
					if (i != 0) {
						dest += ",";
					}
				}
				dest += src.substring(start, start + 3);
				start += 3;
			}
			dest += ".00";
		} else {
			nLen = src.indexOf(".");
			dest = "￥";
			nLen = src.indexOf(".");
			nLen = src.indexOf(".") % 3;
			dest += src.substring(start, nLen);
			start = nLen;
			nLen = src.indexOf(".") / 3;
			for (int i = 0; i < nLen; ++i) {
				if (src.indexOf(".") % 3 != 0) {
					dest += ",";
				} else {
					if (i != 0) {
						dest += ",";
					}
				}
				dest += src.substring(start, start + 3);
				start += 3;
			}
			// The fraction is copied as it is, and a single fraction digit gets a zero added, so
			// "1234.5" becomes "￥1,234.50".
			dest += src.substring(src.indexOf("."), src.length());
			if (dest.indexOf(".") == dest.length() - 2) {
				dest += "0";
			}
		}
		mon = dest;
		// An empty amount has no digits to group, reaches here as "￥.00", and is shown as "￥0.00".
		if (mon.equals("￥.00")) {
			mon = "￥0.00";
		}

		return mon;
	}

	/**
	 * 向IC卡提交的格式化 去掉逗号，￥和小数点
	 * 
	 * @param money
	 * @return String
	 */
	public static String encodeToIcc(String money) {
		// A null amount gives an empty string with no padding. Otherwise the sign, the commas and
		// the first point are removed and the digits are left-padded to 12, e.g. "1,234.56"
		// becomes "000000123456".
		if (money == null) {
			money = "";
		} else {
			String temp = money;
			String left = null;
			int inx = temp.indexOf("￥");
			while (inx != -1) {
				left = temp.substring(0, inx);
				left += temp.substring(inx + 1, temp.length());
				temp = left;
				inx = temp.indexOf("￥");
			}
			inx = temp.indexOf(",");
			while (inx != -1) {
				left = temp.substring(0, inx);
				left += temp.substring(inx + 1, temp.length());
				temp = left;
				inx = temp.indexOf(",");
			}
			inx = temp.indexOf(".");
			while (inx != -1) {
				left = temp.substring(0, inx);
				left += temp.substring(inx + 1, temp.length());
				temp = left;
				inx = temp.indexOf(",");
			}
			int len = temp.length();
			int max = 12;
			String tempStr = "";

			while (len < max) {
				tempStr += "0";
				++len;
			}
			tempStr += temp;
			money = tempStr;
		}

		return money;
	}
}
