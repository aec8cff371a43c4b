/*
 * Hands both key derivation and ECB encryption (null IV) to TrackEncryptor, so amount data uses
 * exactly the same scheme as track data.
 */
package com.zalrinor.util;

/**
 * 金额信息加密：过程密钥与加密同磁道加密
 */
public final class AmountEncryptor {

	public static String deriveKey(String random, String transLog, String keyHex) throws Exception {
		return TrackEncryptor.deriveKey(random, transLog, keyHex);
	}

	public static String encrypt(String data, String key) throws Exception {
		return TrackEncryptor.encrypt(data, null, key);
	}
}
