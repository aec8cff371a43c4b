package com.dralero.mpos.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密与MAC计算（DES/3DES, ECB, 无填充）
 */
public class EncryptUtil {

	/**
	 * 双倍长密钥(16字节，K1K2K1)3DES加密，data为8字节的整数倍
	 */
	public static byte[] TDES_DOUBLE(byte[] data, byte[] key) {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * ECB MAC：数据补0到8的倍数后逐块异或，结果再用密钥加密，得8字节
	 */
	public static byte[] MAC_ECB(byte[] mab, byte[] key) {
		return TDES_DOUBLE(xorBlocks(mab), key);
	}

	/**
	 * 银联ECB MAC：逐块异或得8字节，转16位十六进制字符，前8字节加密后与后8字节异或，
	 * 再加密，结果转十六进制取前8个字符(的ASCII)为MAC
	 */
	public static byte[] MAC_UnionPay_ECB(byte[] mab, byte[] key) {
		byte[] hex = HexUtil.toString(xorBlocks(mab)).getBytes();
		byte[] left = TDES_DOUBLE(ByteUtil.cut(hex, 0, 8), key);
		byte[] right = ByteUtil.cut(hex, 8, 8);
		for (int i = 0; i < 8; i++) {
			left[i] ^= right[i];
		}
		byte[] enc = TDES_DOUBLE(left, key);
		return ByteUtil.cut(HexUtil.toString(enc).getBytes(), 0, 8);
	}

	private static byte[] xorBlocks(byte[] mab) {
		byte[] block = new byte[8];
		for (int i = 0; i < mab.length; i++) {
			block[i % 8] ^= mab[i];
		}
		return block;
	}

	/**
	 * 8字节密钥按单DES，16字节按K1K2K1，24字节按K1K2K3
	 */
	static byte[] crypt(int mode, byte[] data, byte[] key) {
		try {
			byte[] k = key;
			if (key.length == 8) {
				k = ByteUtil.append(ByteUtil.append(key, key), key);
			} else if (key.length == 16) {
				k = ByteUtil.append(key, ByteUtil.cut(key, 0, 8));
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
