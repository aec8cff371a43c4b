/*
 * Encrypts password messages with one of two fixed RSA public moduli through
 * CryptoUtils.encryptRSA. pwdMessage builds the plaintext that both getPwdEncipher here and
 * CryptoUtils.pwdRSA encrypt, so changing its layout affects both paths.
 */
package com.vallanor.impay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 密码的RSA加密：1 登录密码和新密码，2 卡券密码
 */
public class RSAHelper {

	/** 公钥1模数（登录密码、新密码），指数65537 */
	private static final String MODULUS_1 = "B7748D2B19E297F452927A0B786E183D6EDCF6ADF472188C7CB311BF1A16982A89BC756C4D57CD731E4F167209382C52CE533C3F1D9BFD9328B0E9D711A2D86EA2EED5C4A5D70E3CAE8961ABAA859C4C6E9D751D3B7A42D6BC297E3E9666CCC94FC1B6996B7C0146CEA02CB32E1B0CB6D7E1C0F1D90517F177E637D6805FF96F";

	/** 公钥2模数（卡券密码），指数65537 */
	private static final String MODULUS_2 = "D19C057BF1AC6F754A3DAEFCCAB89E564611909668D447181F3C8AC470C502ABA7BCFC7C61B48F56B264CA6F9BB8713E5D62CE437559FE2E8ADD7F70EAA4644CF14A259DC24D52133DB53E4D3A1BFE9B6DD1ECD66E13226E77A9A16E62589F742ECE977A3CBFB1E63C9BC36F90ED77DF75450FEDD8FFF2DC755B3E8D3DE39A53";

	/**
	 * RSA/ECB/PKCS1Padding 加密，结果为大写十六进制；加密失败返回 ""
	 */
	public String EncryptByRSAPublicKey(String msg, int key) {
		try {
			// Key 2 selects the second modulus; any other value falls back to the first.
			return CryptoUtils.encryptRSA(msg, key == 2 ? MODULUS_2 : MODULUS_1);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 登录密码加密，报文同 PayInfo.setPwd，手机号为 user
	 */
	public String getPwdEncipher(String pwd, String user) {
		return EncryptByRSAPublicKey(pwdMessage(pwd, user), 1);
	}

	/**
	 * "00000000" + 密码长度（补足偶数位）+ 密码 + yyyyMMddHHmmss + 手机号
	 */
	static String pwdMessage(String pwd, String phone) {
		String msg = "00000000";
		String len = Integer.toString(pwd.length());
		// The length field gets a leading zero when its digit count is odd, so 6 becomes 06 while
		// 12 stays 12.
		if (len.length() % 2 == 1) {
			msg += "0";
		}
		msg += len + pwd;
		// The timestamp in the plaintext makes the message differ on each call, even for the same
		// password.
		msg += new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		msg += phone;
		return msg;
	}
}
