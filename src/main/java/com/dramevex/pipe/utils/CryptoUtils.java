package com.dramevex.pipe.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date, time and digest of a request: transDate (yyyyMMdd), transTime (HHmmss) and the sign (MD5,
 * 32 lower-case hex digits).
 */
public class CryptoUtils {

	private static CryptoUtils instance;

	public static synchronized CryptoUtils getInstance() {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	public String getTransDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	public String getTransTime() {
		return new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
	}

	public String EncodeDigest(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
