/*
 * Process-wide helper that holds a six-digit transaction sequence number and offers date and time
 * stamps, an MD5 hex digest and RSA encryption of password messages. The sequence number lives in
 * the singleton. Callers set it and flag an update, and the next getTransLogNo applies one
 * increment before formatting it. encryptRSA is shared with RSAHelper, which builds the password
 * plaintext through pwdMessage.
 */
package com.vallanor.impay.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * 交易流水号、交易日期时间、签名摘要和密码加密
 */
public class CryptoUtils {

	private static CryptoUtils instance = null;

	/** 交易流水号，六位，循环使用 */
	private long transLogNo = 0;

	/** 为true时，下一次取流水号先加一（只加一次） */
	private boolean transLogUpdate = false;

	private CryptoUtils() {
	}

	public static synchronized CryptoUtils getInstance() {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	public synchronized void setTransLogNo(long transLogNo) {
		this.transLogNo = transLogNo;
	}

	public synchronized void setTransLogUpdate(boolean transLogUpdate) {
		this.transLogUpdate = transLogUpdate;
	}

	/**
	 * 取交易流水号（六位数字）。设置了更新标志时先加一，999999之后回到1
	 */
	public synchronized String getTransLogNo() {
		if (transLogUpdate) {
			transLogNo = transLogNo >= 999999 ? 1 : transLogNo + 1;
			// Clearing the flag limits it to one increment, so later reads return the same number
			// until the flag is set again.
			transLogUpdate = false;
		}
		String log = String.valueOf(transLogNo);
		// Left-pads with zeros, so for example 42 becomes 000042.
		while (log.length() < 6) {
			log = "0" + log;
		}
		return log;
	}

	/** 交易日期 yyyyMMdd */
	public String getTransDate() {
		// A new formatter is built on each call, since SimpleDateFormat is not thread-safe; the
		// device's default locale and time zone apply.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** 交易时间 HHmmss */
	public String getTransTime() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	/**
	 * 摘要：MD5，小写十六进制
	 */
	public String EncodeDigest(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			return ByteUtils.byteArray2HexString(digest).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 十六进制字符（ASCII）转成字节：两个字符一个字节
	 */
	public byte[] bytesToHex(byte[] hexChars) {
		return ByteUtils.hexString2ByteArray(new String(hexChars));
	}

	/**
	 * 字符串（UTF-8）的MD5，小写十六进制
	 */
	public static String MD5(String str) {
		try {
			return getInstance().EncodeDigest(str.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 用给定公钥模数（十六进制，指数65537）加密密码，报文格式同 PayInfo.setPwd，账号在最后
	 */
	public static String pwdRSA(String pwd, String account, String modulusHex) {
		try {
			return encryptRSA(RSAHelper.pwdMessage(pwd, account), modulusHex);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * RSA/ECB/PKCS1Padding 加密 UTF-8 报文，结果为大写十六进制
	 */
	static String encryptRSA(String msg, String modulusHex) throws Exception {
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16),
				BigInteger.valueOf(65537));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding is randomized, so equal messages encrypt differently; a message longer
		// than the key size minus 11 bytes makes doFinal throw, and the public callers turn that
		// into "".
		return ByteUtils.byteArray2HexString(cipher.doFinal(msg.getBytes("UTF-8")));
	}
}
