/*
 * Builds the raw byte parameter blocks sent with device operations: MAC calculation, text entry,
 * amount entry, PIN entry and card swipe. Each static builder checks its inputs and then writes
 * its fields in a fixed order using a running offset. Every variable-length field is preceded by a
 * length byte. Bad input gives null, and some builders also print a console message or set
 * HXPos.errMsg. An instance only pairs a type byte with such a block.
 */
package com.syberex.sdk;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OpPara {
	byte mType;
	byte[] mParam;
	
	/**
	 * The array reference is kept, not copied, so later writes to the caller's array change this
	 * object's parameters.
	 */
	public OpPara(byte type, byte[] param)
	{
		mType = type;
		mParam = param;
	}
	
	/**
	 * 
	 * @param keyPara 密钥参数
	 * @param paddata 必须为8字节
	 * @return keyPara len paddata
	 */
	public static byte[]  NewCalMac(byte keyPara,byte[] paddata)
	{
		int pos = 0;
		byte[] params = new byte[paddata.length + 2];
		// Only an 8-byte pad block is accepted, which gives a 10-byte result: the key parameter, a
		// length byte of 8, then the block.
		if(paddata != null && paddata.length != 8)
		{
			return null;
		}
		params[pos++] = keyPara;
		params[pos++] = (byte) paddata.length;
		if(paddata != null)
		{
			System.arraycopy(paddata, 0, params, 2, paddata.length);
			pos += paddata.length;
		}
		return params;
	}
	
	/**
	 * 
	 * @param inputHint 输入的提示信息
	 * @return Param
	 * 
	 */
	public static byte[] NewUserInputParam(byte timeout,byte maxLen,byte minLen,boolean autoConfirm,
			boolean gdlen,String inputHint)
	{
		byte hz[]= null;
		byte params[] = null;
		if(timeout == 0)
		{
			return null;
		}
		try {
			// GB2312 takes two bytes per Chinese character, so the 16-byte limit below allows
			// eight characters.
			hz = inputHint == null ? new byte[0] : inputHint.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		if(hz.length > 16)
		{
			HXPos.errMsg = "提示信息超过一行8个汉字";
			return null;
		}
		// Five flag and limit bytes plus the hint-length byte make 6. For example, a
		// four-character Chinese hint adds 8 bytes, giving a 14-byte block.
		int  paramslen = inputHint == null ? 6 : (hz.length + 6);
		params = new byte[paramslen];
		int start = 0;
		params[start] = timeout;
		params[start + 1] = maxLen;
		params[start + 2] = minLen;
		params[start + 3] = autoConfirm?(byte)1:(byte)0;
		params[start + 4] = gdlen?(byte)1:(byte)0;
		start = start + 5;
		if(inputHint != null)
		{
			params[start] =(byte) hz.length;
			start ++;
			System.arraycopy(hz, 0, params, start, hz.length);
			start += hz.length;
		}else{
			params[start] = 0;//inputhint.len = 0
			start ++ ;
		}
		return params;
	}
	/**
	 * 
	 * @param timeout 超时时间
	 * @param currency 币种代码
	 * @return param
	 */
	public static byte[] NewInputMeonyParam(byte timeout,byte currency)
	{
		byte[] param = null;
		// A zero timeout only prints a message and returns null. Otherwise the block is exactly
		// the timeout followed by the currency code.
		if(timeout == 0)
		{
			System.out.println("超时时间不能为0");
		}else{
			param = new byte[2];
			param[0] = timeout;
			param[1] = currency;
		}
		return param;
	}
	
	public static byte[] NewInputPassParam(byte timeout,byte keyIndex,byte randomNumber[],byte flag,byte[] moneyData,byte[] pan)
	{
		byte param[] = null;
		int pos = 0;
		if(timeout == 0)
		{
			System.out.println("超时时间不能为0");
		}else{
			int randomNumberLen = randomNumber == null ? 0 : randomNumber.length;
			// A random number, when given, must be 3 or 8 bytes long, and amount data may be at
			// most 12 bytes. Anything else returns null.
			if(randomNumber != null && (randomNumber.length != 3 && randomNumber.length != 8))
			{
				return null;
			}
			int moneyDatalen = moneyData == null ? 0 : moneyData.length;
			if(moneyData != null)
			{
				if(moneyData.length > 12)
				{
					return null;
				}
			}
			// 13 is the five fixed bytes (timeout, key index, random length, flag, amount length)
			// plus an 8-byte PAN slot, which stays zero-filled when pan is null. For example, an
			// 8-byte random number and a 12-byte amount give 33 bytes.
			param = new byte[13+randomNumberLen+moneyDatalen];
			param[pos++] = timeout;
			param[pos++] = keyIndex;
			param[pos++] = (byte) randomNumberLen;
			if(randomNumber != null)
			{
				System.arraycopy(randomNumber, 0, param, pos, randomNumberLen);
				pos += randomNumberLen;
			}
			param[pos++] = flag;
			param[pos++] = (byte) moneyDatalen;
			if(moneyData != null)
			{
				System.arraycopy(moneyData, 0, param, pos, moneyDatalen);
				pos += moneyDatalen;
			}
			if(pan != null)
			{
				// A PAN of any length other than 8 discards the whole block.
				if(pan.length != 8 )
				{
					param = null;
					return param;
				}
				System.arraycopy(pan, 0, param, pos, 8);
				pos += 8;
			}
		}
		return param;
	}
	/**
	 * 转刷卡数据获取仓库
	 * @param timeout
	 * @param keyIndex
	 * @param randomNumber
	 * @param bIgnorePwd
	 * @param bChoieseApp
	 * @param bConfirmOperate 金额输入后是否需要确认键
	 * @param moneyData 交易金额
	 * @param domain45  附加数据(十六进制)
	 * @param dazhuanshuaidesflag  打转刷的方式
	 * @return param
	 */
	public static byte[] NewSwipeCardOpParam(byte timeout,byte keyIndex,byte randomNumber[],boolean bIgnorePwd,boolean bChoieseApp,boolean bConfirmOperate,byte[] moneyData,byte dazhuanshuaidesflag,String domain45)
	{
		byte param[] = null;
		int pos = 0;

		if(timeout == 0)
		{
			System.out.println("超时时间不能为0");
		}else{
			int randomNumberLen = randomNumber == null ? 0 : randomNumber.length;
			if(randomNumber != null && (randomNumber.length != 3 && randomNumber.length != 8))
			{
				System.out.println("随机数长度只能为3或者8");
				return null;
			}
			int moneyDatalen = moneyData == null ? 1 : (moneyData.length + 1);
			
			// The buffer has 100 spare bytes for the timestamp, the trailing bytes and the
			// domain45 data. It is cut down to the bytes actually written at the end.
			param = new byte[6+randomNumberLen+moneyDatalen + 1 + 100];
			param[pos++] = timeout;
			param[pos++] = keyIndex;
			param[pos++] = (byte) randomNumberLen;
			if(randomNumberLen > 0 )
			{
				System.arraycopy(randomNumber, 0, param, pos, randomNumber.length);
				pos += randomNumber.length;
			}
			param[pos++] = bIgnorePwd ? (byte)0x01:(byte)0x00;
			param[pos++] = bChoieseApp ? (byte)0x01:(byte)0x00;
			param[pos++] = bConfirmOperate ? (byte)0x01:(byte)0x00;
			if(moneyData != null)
			{
				param[pos++] = (byte) moneyData.length;
				System.arraycopy(moneyData, 0, param, pos, moneyData.length) ;
				pos += moneyData.length;
			}else{
				param[pos++] = 0x00;
			}
			
			param[pos++] = dazhuanshuaidesflag;
			
			// The current local time in yyMMddHHmmss form is exactly 12 digits, copied as text
			// characters rather than BCD.
			Date da = new Date();
			SimpleDateFormat df1 = new SimpleDateFormat("yyMMddHHmmss"); 
			String snow = df1.format(da);
			System.arraycopy(snow.getBytes(), 0, param, pos, 12);
			pos += 12;
			
			param[pos++] = 0x00;
			if(domain45 == null)
			{
				param[pos++] = 0x00;
			}else
			{
				if(domain45.length() < 2)
				{
					param[pos++] = 0x00;
				}else{
					// Each byte takes two hex characters, so "9F0102" gives length 3 and 3 bytes.
					// A string shorter than 2 characters is sent as length 0.
					int l = domain45.length() / 2;
					param[pos++] = (byte) l;
					System.arraycopy(Util.HexToBin(domain45), 0, param, pos, l);
					pos += l;
				}
			}
			// Trimming to pos drops the unused spare bytes, so callers get only the written
			// fields.
			byte[] result = new byte[pos];
			System.arraycopy(param, 0, result, 0, pos);
			param = result;
		}
		return param;
	}
}
