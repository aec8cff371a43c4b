/*
 * Derives the key and encrypts through TrackEncryptor in ECB mode, and combine lays out the
 * plaintext.
 */
package com.zalrinor.util;

/**
 * 卡信息加密：过程密钥与加密同磁道加密
 */
public final class CardInfoEncryptor {

	public static String deriveKey(String random, String transLog, String keyHex) throws Exception {
		return TrackEncryptor.deriveKey(random, transLog, keyHex);
	}

	public static String encrypt(String data, String key) throws Exception {
		return TrackEncryptor.encrypt(data, null, key);
	}

	/**
	 * 待加密的卡信息：加密磁道 + KSN + 订单号（ASCII转十六进制）+ 随机数
	 */
	public static String combine(String encTrack, String ksn, String orderId, String random) throws Exception {
		// Only orderId is converted, from its UTF-8 bytes to uppercase hex: "A1" becomes "4131".
		// The other parts are appended unchanged.
		return encTrack + ksn + TrackEncryptor.toHex(orderId.getBytes("UTF-8")) + random;
	}
}
