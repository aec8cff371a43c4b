package com.dralero.mpos.util;

import javax.crypto.Cipher;

/**
 * 解密（DES/3DES, ECB, 无填充）
 */
public class DecryptUtil {

	/**
	 * 双倍长密钥(16字节，K1K2K1)3DES解密，data为8字节的整数倍
	 */
	public static byte[] TDES_DOUBLE(byte[] data, byte[] key) {
		return EncryptUtil.crypt(Cipher.DECRYPT_MODE, data, key);
	}
}
