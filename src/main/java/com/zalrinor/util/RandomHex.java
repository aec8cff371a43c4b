/*
 * Returns eight bytes from one shared SecureRandom as 16 uppercase hex characters.
 */
package com.zalrinor.util;

import java.security.SecureRandom;

/**
 * 随机数：8字节，16位十六进制
 */
public final class RandomHex {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generate() {
		byte[] data = new byte[8];
		RANDOM.nextBytes(data);
		return TrackEncryptor.toHex(data);
	}
}
