/*
 * Builds the signed XML body of a request, returned as "requestXml=<xml>". initHead fills a header
 * object from saved settings, getHeadString starts a new serializer with a JFPay root carrying the
 * header fields as attributes, then the caller's elements and the common fields from
 * getEndXmlSerializer are appended. setExtraData finally swaps the application and token
 * placeholders for real values, signs the text and replaces the sign placeholder. The serializer,
 * writer, tempStr and result are instance fields, so one instance must build one request at a
 * time, in this order.
 */
package com.vallanor.impay.volleynetwork;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Xml;

import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 生成请求数据
 */
public class RequestString {

	private StringWriter xmlWriter;
	private XmlSerializer xmlSerializer;
	private CryptoUtils cryptoUtils;
	/** 全局上下文 */
	private Context mContext;
	private SharedPreferences mSettings;
	/**
	 * Placeholder written into the header whenever the application name is not yet known;
	 * setExtraData replaces every occurrence with tempStr.
	 */
	private final String TEMPSTR = "TEMPAPPLICATION";
	private final String TEMPTOKEN = "TEMPTOKEN";
	private String tempStr = "";
	private String token;
	private long transLog;
	/** 最终生成的XML数据 */
	private String resultData = "";
	private String sign;

	/**
	 * 通过参数值构造请求XML数据
	 */
	public String getRequestString(Context context, String application) {
		mContext = context;
		tempStr = application;
		// In the list overload initHead runs before the "application" entry is read, so on a fresh
		// instance the header holds "TEMPAPPLICATION.Req" until setExtraData rewrites it.
		HeadStringInfo headInfo = initHead();
		/** 生成固定的头文件 */
		String isOk = getHeadString(headInfo, headInfo.getClass());
		// getHeadString reports failure as the string "false", and an empty return then means no
		// request was built.
		if(isOk.equals("false"))
			return "";
		try {
			getEndXmlSerializer();
			xmlSerializer.endTag(null, "JFPay");
			xmlSerializer.flush();
			/** 设置附加数据 */
			setExtraData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	/**
	 * 通过参数值构造请求XML数据
	 */
	public String getRequestString(Context context, List<Map<String, Object>> listMap) {
		mContext = context;
		HeadStringInfo headInfo = initHead();
		/** 生成固定的头文件 */
		String isOk = getHeadString(headInfo, headInfo.getClass());
		if(isOk.equals("false"))
			return "";
		try {
			for (int i = 0; i < listMap.size(); i++) {
				// Each map supplies only its first key; the "application" entry sets tempStr
				// instead of becoming an element.
				String key = listMap.get(i).keySet().iterator().next();
				String value = (String) listMap.get(i).get(key);
				if (key.equals("application")) {
					tempStr = value;
				} else {
					xmlSerializer.startTag(null, key);
					// Blank values become empty elements; others are URL-encoded as UTF-8 before
					// being written as text.
					if(StringUtils.isBlank(value)){
						xmlSerializer.text("");
					}else{
						xmlSerializer.text(URLEncoder.encode(value, "utf-8"));
					}
					xmlSerializer.endTag(null, key);
				}
			}
			getEndXmlSerializer();
			xmlSerializer.endTag(null, "JFPay");
			xmlSerializer.flush();
			if (tempStr.equals("")) {
				// The request is still built and returned after this error is logged.
				LogUtil.printError("请求有错误，application值为空.", "");
			}
			/** 设置附加数据 */
			setExtraData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * 增加包头字段
	 */
	String getHeadString(Object obj, Class<?> cls) {
		String isOk = "true";
		// Each call starts a fresh serializer and writer, discarding XML from any earlier call, so
		// this must run before body elements are written.
		xmlSerializer = Xml.newSerializer();
		xmlWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(xmlWriter);
			xmlSerializer.startTag(null, "JFPay");
			Field[] fieldDatas = cls.getDeclaredFields();
			// When the superclass name contains "entity" the root gets no attributes; otherwise
			// each declared field becomes an attribute named after it, and a null field value
			// throws and makes the method return "false".
			if(cls.getSuperclass().getName().indexOf("entity") >= 0){
			}else{
				for (int i = 0; i < fieldDatas.length; i++) {
					Field fieldData = fieldDatas[i];
					// 如果字段不可访问则设为可访问
					if (fieldData.isAccessible() == false) {
						fieldData.setAccessible(true);
					}
					xmlSerializer.attribute(null, fieldData.getName(), fieldData.get(obj).toString() + "");
				}
			}
		} catch (Exception e) {
			isOk = "false";
			return isOk;
		}
		return isOk;
	}

	/**
	 * 初始化包头类
	 */
	private HeadStringInfo initHead() {
		mSettings = mContext.getSharedPreferences("SETTINGINFOS", Activity.MODE_PRIVATE);
		HeadStringInfo headInfo = new HeadStringInfo();
		// For example "UserRegister" gives "UserRegister.Req", while an empty name gives
		// "TEMPAPPLICATION.Req".
		headInfo.setApplication((tempStr.equals("") ? TEMPSTR : tempStr) + ".Req");
		headInfo.setAppUser("rennemex");
		headInfo.setClientType("02");
		headInfo.setMobileSerialNum(mSettings.getString("imei", "")); 
		headInfo.setOsType("android"+Build.VERSION.RELEASE); 
		headInfo.setPhone(mSettings.getString("BINDPHONENUM", "")); 
		headInfo.setToken(TEMPTOKEN); 
		headInfo.setUserIP(mSettings.getString("ip_address", "")); 
		headInfo.setVersion("3.7.8"); 
		return headInfo;
	}

	/**
	 * 设置附加信息域
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void setExtraData() throws UnsupportedEncodingException {
		// 获取token
		token = TokenApprove.getCheckForToken(tempStr);
		// "-1" from TokenApprove means no token for this application, so the saved token is used,
		// or "0000" if none was saved.
		if (token.equals("-1")) {
			token = mSettings.getString("token", "0000");
		}
		resultData = xmlWriter.toString();
		resultData = resultData.replaceAll(TEMPSTR, tempStr);
		resultData = resultData.replaceAll(TEMPTOKEN, token);
		//签名
		sign = resultData;
		// The signature is computed over the decoded-then-re-encoded XML while it still contains
		// the sign placeholder, and only afterwards does the digest replace that placeholder in
		// the returned text.
		sign = URLDecoder.decode(sign, "UTF-8");
		sign = URLEncoder.encode(sign, "UTF-8");
		sign = cryptoUtils.EncodeDigest(sign.getBytes());
		resultData = "requestXml=" + resultData.replaceAll("36f9c59d46ad450f84c47f81e10b429c", sign);
		// Records the expected response name, for example "UserRegister.Rsp", on the calling
		// BaseActivity.
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).listReq.add(tempStr + ".Rsp");
		}
	}

	/**
	 * 增加系统通用字段
	 * 
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	private void getEndXmlSerializer() throws IllegalArgumentException, IllegalStateException, IOException {
		// cryptoUtils is assigned only here, and setExtraData relies on it, so this method must
		// run before setExtraData.
		cryptoUtils = CryptoUtils.getInstance();
		// 交易日期
		String transDate = cryptoUtils.getTransDate();
		xmlSerializer.startTag(null, "transDate");
		xmlSerializer.text(transDate);
		xmlSerializer.endTag(null, "transDate");
		// 交易时间
		String transTime = cryptoUtils.getTransTime();
		xmlSerializer.startTag(null, "transTime");
		xmlSerializer.text(transTime);
		xmlSerializer.endTag(null, "transTime");
		// 交易流水号
		xmlSerializer.startTag(null, "transLogNo");
		xmlSerializer.text(getTransLogNo());
		xmlSerializer.endTag(null, "transLogNo");

		// 签名占位，在setExtraData中替换为实际签名
		xmlSerializer.startTag(null, "sign");
		xmlSerializer.text("36f9c59d46ad450f84c47f81e10b429c");
		xmlSerializer.endTag(null, "sign");
	}

	/**
	 * 获取交易流水号
	 */
	private String getTransLogNo() {
		if (tempStr.equals("UserRegister") 
				|| tempStr.equals("UserUpdatePwd") 
				|| tempStr.equals("PrepaidPay") 
				|| tempStr.equals("RenneMexCash") 
				|| tempStr.equals("QueryHoldCardPerson") 
				|| tempStr.equals("SearchContactsPerson")
				|| tempStr.equals("RenneMexCardPay")
				|| tempStr.equals("JFPalCardPay3") || tempStr.equals("BankCardBalance")) {
			cryptoUtils.setTransLogUpdate(false);
		} else {
			cryptoUtils.setTransLogUpdate(true);
		}
		cryptoUtils.setTransLogUpdate(true);
		// The number is stored as a long under TRANS_LOG_NO with a synchronous commit, and the
		// returned string comes from a separate getTransLogNo call.
		transLog = Long.parseLong(cryptoUtils.getTransLogNo()); 
		mSettings.edit().putLong("TRANS_LOG_NO", transLog).commit();
		return cryptoUtils.getTransLogNo();
	}
}
