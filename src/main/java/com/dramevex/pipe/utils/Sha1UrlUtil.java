package com.dramevex.pipe.utils;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Sha1UrlUtil {

	/**
	 * sha1 加密 url 地址的算法
	 */
	
	private static final String private_key = "YOUR_PRIVATE_KEY";
	/**
	 * The date and sign parameters are appended straight after the "?", so this prefix must end
	 * with it.
	 */
	private static final String url_header = "http://api.example/app/white_info.json?";
	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";
	
	/**
	* 使用 HMAC-SHA1 签名方法对url进行签名
	* @param url 被签名的字符串
	* @param private_key 密钥
	* @return 签名后的字节数组
	*
	*/
	private static byte[] HmacSHA1Encrypt(String url, String private_key)
	throws Exception {
		// 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
	    byte[] data=private_key.getBytes(ENCODING);
	    SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
	    // 生成一个指定 Mac 算法 的 Mac 对象
	    Mac mac = Mac.getInstance(MAC_NAME);
	    // 用给定密钥初始化 Mac 对象
	    mac.init(secretKey);
	    // 完成 Mac 操作
	    byte[] text = url.getBytes(ENCODING);
	    // HMAC-SHA1 yields 20 bytes whatever the url length.
	    return mac.doFinal(text);
	}

	/**
	* 计算签名: HMAC-SHA1 后 Base64 编码, 再进行 URL 编码
	* @param url 被签名的字符串
	* @param private_key 密钥
	* @return
	* 签名字符串
	*/
	@SuppressLint("NewApi")
	private static String getKey(String url, String private_key) throws Exception
	{
		byte[] sigText = HmacSHA1Encrypt(url, private_key);
		// NO_WRAP keeps the Base64 text on one line; a line break would corrupt the query string.
		String encodestr = Base64.encodeToString(sigText, Base64.NO_WRAP);
		// URL-encoding turns Base64 '+', '/' and '=' into percent escapes so the signature
		// survives as one query value.
		String signature = URLEncoder.encode(encodestr,ENCODING);//签名
		return signature;
	
	}
	
	private static String getInterfaceURL(String user_phone, String date) throws Exception{
		// user_phone and date are concatenated unencoded, and the signature is computed over
		// exactly this string, so the server must rebuild it byte for byte.
		String keyurl = url_header+"user_phone=" + user_phone +"&date="+date;
		String key = getKey(keyurl, private_key);
		return keyurl + "&sign=" + key;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getInterfaceURL(String user_phone){
		// Minute precision in the device's default time zone, e.g. 201501021530.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");    
		String date = dateFormat.format(new Date());
		String interfurl = null;
		try {
			interfurl = getInterfaceURL(user_phone, date);
		} catch (Exception e) {
			// Any failure is logged and null is returned, so callers must handle a null URL.
			Log.e("", "ex: " + e.getMessage());
		}
		return interfurl;
	}
	
	/**
	 * 返回用key_sec加密后的url字符串
	 * @param keyurl
	 * @param private_key
	 * @return
	 */
	public static String getUrl(String keyurl, String private_key){
		String interfurl = null;
		try {
			String key = getKey(keyurl, private_key);
			interfurl = keyurl + "&sign=" + key;
		} catch (Exception e) {
			// On failure this prints the stack trace and returns null.
			e.printStackTrace();
		}
		return interfurl;
	}
}
