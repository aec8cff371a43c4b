/*
 * Builds one signed XML request string and returns it, or returns null if serialization fails. A
 * JFPay root gets one attribute per declared field of XMLHeader, read by reflection. Each map
 * entry becomes a child element, followed by transDate, transTime, transLogNo and sign. The sign
 * element first holds the stored API sign key, then setExtraData digests the whole text and puts
 * the digest in its place. The transaction log counters live in SaveFileUtil and are advanced on
 * every call.
 */
package com.dramevex.pipe.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.dramevex.pipe.model.jfxml.XMLHeader;
import com.dramevex.pipe.utils.CryptoUtils;
import com.dramevex.pipe.utils.SaveFileUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlSerializer;

public class CreateRequest {

	private XmlSerializer xmlSerializer;
	private SaveFileUtil mSaveFileUtil;
	private StringWriter xmlWriter;
	public  static CreateRequest instance;
	public  static Context mContext;
	private String sign;
	private String resultData="";
	private CryptoUtils cryptoUtils;
	private String application;

	/**
	 * Each call creates a new object and overwrites both statics, so later createSendData calls
	 * use the Context passed here most recently.
	 */
	public static synchronized CreateRequest getInstance(Context ctext) {
		mContext = ctext;
		instance = new CreateRequest();
		return instance;
	}
	
	private String str2Utf8(String strVal)throws UnsupportedEncodingException {
		return URLEncoder.encode(strVal, "utf-8");
	}
	
	/**
	 * Serializer, writer and SaveFileUtil are rebuilt on each call; the application field is kept
	 * so getTransLogNo can pick its counter rule. Any of the four caught exceptions, including an
	 * encoding failure in setExtraData (an IOException), makes the result null.
	 */
	public String createSendData(String application,ConcurrentHashMap<String, String> lHashMap) {
		mSaveFileUtil = new SaveFileUtil(mContext);
		xmlSerializer = Xml.newSerializer();     		
		xmlWriter = new StringWriter();		
		XMLHeader hader = new XMLHeader(mContext);
		hader.setApplication(application);
		this.application = application;
		try {
			xmlSerializer.setOutput(xmlWriter);
			xmlSerializer.startTag(null, "JFPay");
			// every header field becomes an attribute of the root tag
			Field[] f = XMLHeader.class.getDeclaredFields(); 
			for (Field field : f) { 
				field.setAccessible(true); 
				// Attribute order follows getDeclaredFields, whose order the JVM does not specify.
				xmlSerializer.attribute(null, field.getName(), field.get(hader).toString());
			}
			if (lHashMap != null) {
				// ConcurrentHashMap fixes no iteration order, so child element order is not
				// guaranteed.
				for (Map.Entry<String, String> entry : lHashMap.entrySet()) {
					xmlSerializer.startTag(null, entry.getKey());
					xmlSerializer.text(entry.getValue());
					xmlSerializer.endTag(null, entry.getKey());
				} 
			}
			// Must run before setExtraData, because it assigns cryptoUtils and writes the sign
			// element that setExtraData locates.
			getEndXmlSerializer();			
			xmlSerializer.endTag(null, "JFPay");
			xmlSerializer.flush();
			setExtraData();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return this.resultData;
	}
	
	private void getEndXmlSerializer() throws IllegalArgumentException, IllegalStateException, IOException{
		cryptoUtils = CryptoUtils.getInstance();

		String transDate = cryptoUtils.getTransDate();
		xmlSerializer.startTag(null, "transDate");
		xmlSerializer.text(transDate);
		xmlSerializer.endTag(null, "transDate");
		
		String transTime = cryptoUtils.getTransTime();
		xmlSerializer.startTag(null, "transTime");
		xmlSerializer.text(transTime);
		xmlSerializer.endTag(null, "transTime");	
		
		xmlSerializer.startTag(null, "transLogNo");
		xmlSerializer.text(getTransLogNo());					
		xmlSerializer.endTag(null, "transLogNo");
		
		// placeholder, replaced by the digest in setExtraData
		xmlSerializer.startTag(null, "sign");
		xmlSerializer.text(mSaveFileUtil.getApiSignKey());			
		xmlSerializer.endTag(null, "sign");
	}

	/**
	 * Example with a stored translog of 41: for RequestOrder.Req it returns "000042", stores
	 * translog 42 and pay translog 46. For JFPayCardPay.Req it reuses the stored pay translog and
	 * also saves it as the translog. Any other application gets 42 as well.
	 */
	private String getTransLogNo() {
		String sResult ;
		long lTemp;
		if(TextUtils.equals("RequestOrder.Req", application)){
			lTemp = mSaveFileUtil.getTranslog() +1;
			long lPayTemp = lTemp + 4;
			if(lPayTemp < 0){
				lPayTemp = -lPayTemp;
			}
			mSaveFileUtil.setPayTranslog(lPayTemp);
		}else if(TextUtils.equals("JFPayCardPay.Req",application)){
			lTemp = mSaveFileUtil.getPayTranslog();
		}else{
			lTemp = mSaveFileUtil.getTranslog() +1;
			if(lTemp < 0){
				lTemp = -lTemp;
			}
		}
		sResult = String.valueOf(lTemp);
		mSaveFileUtil.setTranslog(lTemp);

		// Left-pads to six digits, then keeps the last six, so 7 becomes "000007" and 1234567
		// becomes "234567".
		while (sResult.length() < 6) {
			sResult = "0" + sResult;
		}
		sResult = sResult.substring(sResult.length() - 6, sResult.length());
		return sResult;
	}	
	
	/**
	 * The digest covers the text while the sign element still holds the sign key.
	 */
	private void setExtraData() throws UnsupportedEncodingException {
		resultData = xmlWriter.toString();
		sign = URLDecoder.decode(resultData, "UTF-8");
		sign = URLEncoder.encode(sign, "UTF-8");
		sign = cryptoUtils.EncodeDigest(sign.getBytes());
		// lastIndexOf targets the final sign element, and substring(signEnd) keeps "</sign>" and
		// the closing root tag.
		int signStart = resultData.lastIndexOf("<sign>") + "<sign>".length();
		int signEnd = resultData.lastIndexOf("</sign>");
		resultData = resultData.substring(0, signStart) + sign + resultData.substring(signEnd);
	}
}
