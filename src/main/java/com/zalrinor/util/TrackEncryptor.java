/*
 * Encrypts hex data with 3DES under a hex key and returns uppercase hex. Data is padded with F to
 * whole 8-byte blocks. ECB is used when no IV is given, and CBC otherwise. deriveKey makes a
 * 16-byte process key by encrypting random plus transLog twice, once as it is and once with every
 * hex digit inverted, and keeping 8 bytes of each result. AmountEncryptor and CardInfoEncryptor
 * reuse both methods, and toHex is also used by RandomHex and CardInfoEncryptor.
 */
package com.zalrinor.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 磁道数据加密：3DES，数据为十六进制，不足8字节倍数时补F
 */
public final class TrackEncryptor {

	/**
	 * 过程密钥：用主密钥 keyHex 对（随机数 + 流水号）做3DES加密，得16字节密钥
	 */
	public static String deriveKey(String random, String transLog, String keyHex) throws Exception {
		String data = random + transLog;
		// The left half is the first 16 hex characters (8 bytes) of the plain encryption, and the
		// right half comes from the inverted data. Example: data "0F" is inverted to "F0".
		String left = encrypt(data, null, keyHex).substring(0, 16);
		String right = encrypt(invert(data), null, keyHex).substring(0, 16);
		return left + right;
	}

	/**
	 * 3DES加密，iv 为 null 时用ECB，否则用CBC；结果为大写十六进制
	 */
	public static String encrypt(String data, String iv, String keyHex) throws Exception {
		// A 32-character (16-byte) key becomes 24 bytes by repeating its first 8 bytes, in the
		// form K1 K2 K1. Keys of other lengths pass through as they are.
		byte[] key = toBytes(keyHex.length() == 32 ? keyHex + keyHex.substring(0, 16) : keyHex);
		Cipher cipher;
		if (iv == null) {
			cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		} else {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(toBytes(iv)));
		}
		// NoPadding needs whole blocks, so F is added until the length is a multiple of 16 hex
		// characters: 20 characters become 32.
		while (data.length() % 16 != 0) {
			data += "F";
		}
		return toHex(cipher.doFinal(toBytes(data)));
	}

	private static String invert(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i++) {
			// Each hex digit d is replaced by 15 - d: "3A" becomes "C5".
			sb.append(Integer.toHexString(15 - Character.digit(hex.charAt(i), 16)).toUpperCase());
		}
		return sb.toString();
	}

	static byte[] toBytes(String hex) {
		// Odd-length input gets a trailing F: "ABC" becomes "ABCF", which gives {0xAB, 0xCF}.
		if (hex.length() % 2 == 1) {
			hex += "F";
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
