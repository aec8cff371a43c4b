/*
 * Turns text into a reversible character string and back. UTF-8 bytes become uppercase hex, and
 * each hex character is shifted up by dot code points; decrypt undoes the shift, parses the hex
 * and decodes UTF-8. encryption joins ten fields with underscores and encodes them with shift 3,
 * and main shows a round trip with shift 5.
 */
package com.vallanor.impay.utils;

public class AESDecrypt {
	
	/**
	 * Example with dot 3: "A" is byte 0x41, hex "41", shifted to "74". Any exception is printed
	 * and null is returned.
	 */
	public static String encrypt(String data, int dot) {  
		try {  
			byte[] byteContent = data.getBytes("UTF-8");
			String hexStr = parseByte2HexStr(byteContent);
			String decryStr = "";
			for(int i = 0; i < hexStr.length(); i++) {
				decryStr = decryStr+(char)(hexStr.charAt(i)+dot);
			}
			return decryStr;

		} catch (Exception e) {  
			e.printStackTrace();  
		}

		try {
			return null;
		} catch (Exception e2){
		}
		return null;  
	}

	/**
	 * Needs the same dot as encrypt. "74" shifted down is "41", parsed to 0x41, giving "A"; the
	 * result is trimmed. Empty input, or a non-hex character after the shift, throws inside and
	 * returns null.
	 */
	public static String decrypt(String enData, int dot) {  
		try {
			String decryStr = "";
			for(int i = 0; i < enData.length(); i++) {
				decryStr = decryStr+(char)(enData.charAt(i)-dot);
			}
			byte[] temp = parseHexStr2Byte(decryStr.toString());
			String decryName = new String(temp, "UTF-8");
			
			return decryName.trim();
			
		} catch (Exception e) {  
			e.printStackTrace();  
		}

		try {
			return null;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return null;  
	}
	
	public static String parseByte2HexStr(byte buf[]) {  
		StringBuffer sb = new StringBuffer();  
		for (int i = 0; i < buf.length; i++) {  
			// Masking with 0xFF maps negative bytes to 0–255, so -1 gives "ff"; a one-digit value
			// such as 0x0A is padded to "0A".
			String hex = Integer.toHexString(buf[i] & 0xFF);  
			if (hex.length() == 1) {  
				hex = '0' + hex;
			}  
			sb.append(hex.toUpperCase());
		}
		return sb.toString();  
	}  

	public static byte[] parseHexStr2Byte(String hexStr) {  
		if (hexStr.length() < 1)  
				return null;  
		// For an odd length the count rounds down, so the last character is dropped.
		byte[] result =  new byte[hexStr.length()/2];
		for (int i = 0; i < hexStr.length()/2; i++) {  
		    int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);  
		    int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);  
		    result[i] = (byte) (high * 16 + low);  
   
		}
		return result;  
	}  

	
			
  
		public static void main(String[] args) {  	
			
			String name = "张三";
			String idNum = "110101199001010000";
			String phone = "13800000000";
			String bankName = "平安银行";
			String bankId = "307584007998";
			String bankShort = "ZS";
			String bankCardNo = "6200000000000000000";
			String companyName = "合作单位名称";
			String dot = "00301";
			String url = "url";
			
			
			int Key = 0x05;
			
			String data = name+"_"+idNum+"_"+phone+"_"+bankName+"_"+bankId+"_"+bankShort+"_"+bankCardNo+"_"+companyName+"_"+dot+"_"+url;  
			System.out.println("加密前："+data);  
			String enData = encrypt(data, Key);  
			System.out.println("密文："+enData);  
			String deData = decrypt(enData,Key);  
			System.out.println("明文："+deData);  	
			
  
		}  

		public static String encryption(String name, String idNum, String phone, String bankName, String bankId, String bankShort, String bankCardNo, String companyName, String dot, String url) {
			
			int Key = 0x03;
			
			String data = name+"_"+idNum+"_"+phone+"_"+bankName+"_"+bankId+"_"+bankShort+"_"+bankCardNo+"_"+companyName+"_"+dot+"_"+url;
			return encrypt(data, Key);  
		}
}
