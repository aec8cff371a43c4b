/*
 * A process-wide singleton that sends the main interface requests. HttpsPost builds the request
 * XML from PayInfo, POSTs it form-encoded as requestXml, and hands the response text to Parser.
 * The XML holds header attributes, one URL-encoded element per parameter, date, time, a
 * transaction log number and a sign digest computed over the finished document. Cancellation is
 * shared state: setCanceled(true) disconnects the live connection and makes the current call and
 * every later call throw until it is set back to false. The text for each failure is kept for
 * getExceptionMsg.
 */
package com.vallanor.impay.https;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.Parser;
import com.vallanor.impay.volleynetwork.TokenApprove;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 主接口的联网：按 PayInfo 生成 JFPay 请求 XML，POST 到服务器，把返回的 XML 解析成 IpayXMLData
 */
public class HttpsUtils {

	/** 直连（MPUBLIC） */
	private static final String URL_DIRECT = "https://app.payment.example/unifiedAction.do";

	/** 非直连（QZEIC） */
	private static final String URL_QZ = "https://app.pay-service.example/unifiedAction.do";

	/**
	 * Used for both the connect timeout and the read timeout, 30 seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Created lazily in the synchronized getInstance; the private constructor blocks any other
	 * instance.
	 */
	private static HttpsUtils instance = null;

	/**
	 * volatile so that a cancel from another thread is seen by the posting thread; nothing here
	 * resets it except setCanceled(false).
	 */
	private volatile boolean isCanceled = false;

	/**
	 * The connection that post is currently using, and null between requests; setCanceled
	 * disconnects it.
	 */
	private volatile HttpURLConnection connection = null;

	/**
	 * Cleared at the start of each HttpsPost, so after a successful call it is empty.
	 */
	private String exceptionMsg = "";

	private HttpsUtils() {
	}

	public static synchronized HttpsUtils getInstance() {
		if (instance == null) {
			instance = new HttpsUtils();
		}
		return instance;
	}

	/**
	 * 取消当前请求：正在进行的连接被断开，结果不再返回
	 */
	public void setCanceled(boolean canceled) {
		// Disconnecting makes the blocked read or write throw, and HttpsPost then reports the
		// cancelled message.
		isCanceled = canceled;
		if (canceled && connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * 上一次请求失败的提示信息
	 */
	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public IpayXMLData HttpsPost(boolean isDirect, String doAction, PayInfo payInfo) throws Exception {
		// With no Context, a "-1" from TokenApprove falls back to the token "0000".
		return HttpsPost(null, isDirect, doAction, payInfo);
	}

	public IpayXMLData HttpsPost(Context context, boolean isDirect, String doAction, PayInfo payInfo)
			throws Exception {
		exceptionMsg = "";
		// The XML is appended as it is, without encoding the whole string; only the parameter
		// values inside it were URL-encoded.
		String body = "requestXml=" + getRequestXml(context, doAction, payInfo);
		LogUtil.printInfo("request:" + body);
		String response;
		try {
			response = post(ServerSetting.apply(isDirect ? URL_DIRECT : URL_QZ), body);
		} catch (SocketTimeoutException e) {
			exceptionMsg = isCanceled ? "请求已取消" : "网络连接超时，请稍后重试";
			throw e;
		} catch (Exception e) {
			exceptionMsg = isCanceled ? "请求已取消" : "网络连接失败，请检查网络设置";
			throw e;
		}
		// A cancel that arrives after the response was read still throws the response away.
		if (isCanceled) {
			exceptionMsg = "请求已取消";
			throw new Exception(exceptionMsg);
		}
		LogUtil.printInfo("response:" + response);
		// Parser exceptions propagate unchanged, and exceptionMsg stays empty in that case.
		return Parser.getIpayXMLData(response);
	}

	private String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Published so that setCanceled can disconnect it from another thread.
		connection = conn;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads the whole body in 4 KB chunks, then decodes it once as UTF-8, so multi-byte
			// characters split across chunks stay intact.
			while ((len = in.read(buf)) != -1) {
				data.write(buf, 0, len);
			}
			in.close();
			return data.toString("UTF-8");
		} finally {
			// Runs on every path, success or exception, so the field never keeps a finished
			// connection.
			conn.disconnect();
			connection = null;
		}
	}

	/**
	 * 请求XML：JFPay 头属性，每个参数一个子元素（值URL编码），然后 transDate、transTime、transLogNo、sign
	 */
	private String getRequestXml(Context context, String doAction, PayInfo payInfo) throws Exception {
		CryptoUtils cryptoUtils = CryptoUtils.getInstance();
		// "-1" from TokenApprove means the saved token is used: the "token" key in the private
		// preferences "SETTINGINFOS", defaulting to "0000".
		String token = TokenApprove.getCheckForToken(doAction);
		if (token.equals("-1")) {
			token = context == null ? "0000"
					: context.getSharedPreferences("SETTINGINFOS", Activity.MODE_PRIVATE).getString("token", "0000");
		}
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xmlWriter = new StringWriter();
		xmlSerializer.setOutput(xmlWriter);
		xmlSerializer.startTag(null, "JFPay");
		xmlSerializer.attribute(null, "application", doAction + ".Req");
		xmlSerializer.attribute(null, "appUser", "rennemex");
		xmlSerializer.attribute(null, "clientType", payInfo.getClientType());
		xmlSerializer.attribute(null, "mobileSerialNum", text(payInfo.getIMEI()));
		xmlSerializer.attribute(null, "osType", "android" + Build.VERSION.RELEASE);
		xmlSerializer.attribute(null, "phone", text(payInfo.getPhoneNum()));
		xmlSerializer.attribute(null, "token", token);
		xmlSerializer.attribute(null, "userIP", text(payInfo.getIPAddress()));
		xmlSerializer.attribute(null, "version", payInfo.getClientVersion());
		if (payInfo.getParams() != null) {
			// Each map entry becomes an element named by its key, with the value URL-encoded as
			// UTF-8 and null read as ""; e.g. "a b&c" becomes "a+b%26c". Element order within one
			// HashMap follows its iteration order.
			for (HashMap<String, Object> map : payInfo.getParams()) {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					xmlSerializer.startTag(null, entry.getKey());
					xmlSerializer.text(URLEncoder.encode(text(entry.getValue()), "utf-8"));
					xmlSerializer.endTag(null, entry.getKey());
				}
			}
		}
		// 交易日期、时间
		tag(xmlSerializer, "transDate", cryptoUtils.getTransDate());
		tag(xmlSerializer, "transTime", cryptoUtils.getTransTime());
		// 交易流水号：刷卡类交易沿用读卡时的流水号，其余交易先加一
		cryptoUtils.setTransLogUpdate(!keepsTransLog(doAction));
		tag(xmlSerializer, "transLogNo", cryptoUtils.getTransLogNo());
		// 签名占位
		tag(xmlSerializer, "sign", "36f9c59d46ad450f84c47f81e10b429c");
		xmlSerializer.endTag(null, "JFPay");
		xmlSerializer.flush();
		String xml = xmlWriter.toString();
		// 签名：先解码再编码后取摘要
		String sign = URLEncoder.encode(URLDecoder.decode(xml, "UTF-8"), "UTF-8");
		sign = cryptoUtils.EncodeDigest(sign.getBytes());
		// Every occurrence of the literal is replaced with the digest string.
		return xml.replace("36f9c59d46ad450f84c47f81e10b429c", sign);
	}

	/**
	 * 这些交易的流水号与读卡器（或此前请求）使用的一致，不再加一
	 */
	private boolean keepsTransLog(String doAction) {
		// The constant is compared first in each check, so a null doAction gives false instead of
		// throwing.
		return "UserRegister".equals(doAction) || "UserUpdatePwd".equals(doAction)
				|| "PrepaidPay".equals(doAction) || "RenneMexCash".equals(doAction)
				|| "QueryHoldCardPerson".equals(doAction) || "SearchContactsPerson".equals(doAction)
				|| "RenneMexCardPay".equals(doAction) || "JFPalCardPay3".equals(doAction)
				|| "BankCardBalance".equals(doAction);
	}

	private static void tag(XmlSerializer xmlSerializer, String name, String value) throws Exception {
		xmlSerializer.startTag(null, name);
		xmlSerializer.text(value);
		xmlSerializer.endTag(null, name);
	}

	private static String text(Object value) {
		// null becomes ""; anything else becomes its toString.
		return value == null ? "" : value.toString();
	}
}
