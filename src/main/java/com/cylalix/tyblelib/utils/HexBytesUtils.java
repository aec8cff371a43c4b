/*
 * Converts between hex strings and byte arrays, and appends a two-byte checksum to a byte frame.
 * hexStringToBytes and str2bytes parse text into bytes, while both bytesToHexString overloads
 * format bytes as lowercase hex. appendCrc returns a new array with the checksum placed after the
 * data.
 */
package com.cylalix.tyblelib.utils;

import android.util.Log;

import java.util.Locale;

public class HexBytesUtils {
	private static final String HEX_CHARS = "0123456789ABCDEF";
	private static String TAG = HexBytesUtils.class.getSimpleName();

	private static byte hexCharToByte(char c) {
		// Gives -1 for a character outside the table, so hexStringToBytes rejects such characters
		// before it calls this.
		return (byte) HEX_CHARS.indexOf(c);
	}

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.isEmpty()) {
			return null;
		}
		// Uppercasing lets lowercase input match the uppercase table.
		hexString = hexString.toUpperCase(Locale.getDefault());
		// Halving drops an odd trailing character: it is still validated but never converted.
		int length = hexString.length() >> 1;
		char[] hexChars = hexString.toCharArray();
		Log.i(TAG, "hexString.length() : " + hexString.length());
		for (int i = 0; i < hexString.length(); i++) {
			if (HEX_CHARS.indexOf(hexChars[i]) == -1) {
				return null;
			}
		}
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) ((hexCharToByte(hexChars[pos]) << 4) | hexCharToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Description: 获取CRC校验码
	 * 
	 * @param bytes
	 *            需要校验的字节流
	 * @return 原数据后追加两个字节校验码（低字节在前）
	 */
	public static byte[] appendCrc(byte[] bytes, int count) {
		byte[] result = null;
		if (bytes == null || count > bytes.length || count < 1) {
			return null;

		}
		// Starts at 0xFFFF and folds in each of the first count bytes; the char type keeps the
		// running value to 16 bits.
		char wCrc = 0xffff;
		for (int i = 0; i < count; i++) {
			byte chChar = (byte) (bytes[i] ^ (byte) (wCrc & 0x00ff));
			chChar = (byte) (chChar ^ (chChar << 4));
			int chTemp = chChar & 0xff;
			wCrc = (char) (wCrc >> 8 ^ (chTemp << 8) ^ (chTemp << 3) ^ (chTemp >> 4));
		}
		result = new byte[count + 2];
		System.arraycopy(bytes, 0, result, 0, count);
		// Low byte first, so a checksum of 0x1234 is appended as 0x34, 0x12.
		result[count] = (byte) (wCrc & 0x00ff);
		result[count + 1] = (byte) ((wCrc >> 8) & 0xff);
		return result;
	}
	
	/**
	 * 
	 * @Function:bytesToHexString 
	 * @Description: 字节流转换为16进制字符串
	 * @param data
	 * @return String
	 */
	public static String bytesToHexString(byte[] data){  
        String result;
		if (data == null) {
			result = "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (byte b : data) {
				// Pads single-digit values, so byte 0x05 gives "05" and -1 gives "ff".
				if ((b & 0xff) < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b & 0xff));
			}
			result = sb.toString();
		}
		return result;
    } 
	
	/**
	 * 
	 * @Function:bytesToHexString 
	 * @Description: 字节流转换为16进制字符串
	 * @param data
	 * @return String
	 */
	public static String bytesToHexString(byte[] data, int size){  
        StringBuilder sb = new StringBuilder("");  
        // size must not exceed data.length. Unlike the one-argument version, null input gives
        // null, not an empty string.
        if(data == null || data.length <= 0 || size <= 0){  
            return null;  
        }  
        for(int i = 0 ; i < size ; i++){  
            String temp = Integer.toHexString((int)data[i]&0xFF);  
            if(temp.length() < 2){  
                sb.append(0);  
            }
            sb.append(temp);
        }
        return sb.toString();  
    } 
	
	/**
	 * 字符串转换为byte[]
	 * @Function:str2bytes
	 * @Return byte[]
	 */
	public static byte[] str2bytes(String source){
		byte[] bytes = null;
		// Odd or empty input gives null, and a non-hex pair makes Integer.parseInt throw
		// NumberFormatException. For example, "0aFF" gives {0x0A, -1}.
		if(source == null || source.length() == 0 || source.length()%2!=0){
			return bytes;
		}
		bytes = new byte[source.length()/2];
		StringBuffer sb = new StringBuffer(source);
		for(int i = 0 ; i < sb.length()-1 ; i = i + 2){
			String status = source.substring(i, i + 2);
			bytes[i/2] = (byte)Integer.parseInt(status, 16);
		}
		return bytes;
	}

}
