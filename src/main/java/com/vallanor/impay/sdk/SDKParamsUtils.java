/*
 * Turns a payment result into a signed JSON string, and parses the query string of an
 * order-request URL into a PartnerInfo. getSDKResult signs status, remark and amount with the
 * caller's key. It also rebuilds the static SdkResultURL string, which all instances share and
 * which addURL appends to. praseUrl fills its own fresh PartnerInfo, separate from the partnerInfo
 * field behind getPartnerInfo and setPartnerInfo.
 */
package com.vallanor.impay.sdk;

import com.vallanor.impay.data.MessageInfo;
import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.SignTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 解析 URL
 */
public class SDKParamsUtils {
	/**
	 * Static, so every instance and every call to addURL or getSDKResult reads and overwrites this
	 * one string.
	 */
	static String SdkResultURL = "jfsdk://sdk.wallet.example?";
	private PartnerInfo partnerInfo = new PartnerInfo();

	public void addURL(String key, String value) {
		// Appends key=value with no '&' separator, so a caller adding several pairs must supply
		// the separators in the key or value itself.
		SdkResultURL = SdkResultURL + key + "=" + value;
	}

	/**
	 * 结果URL
	 */
	public String getSDKResult(String status, String remark, String amount, String user_sign_key) {
		ArrayList<MessageInfo> signList = new ArrayList<MessageInfo>();
		
		MessageInfo m1 = new MessageInfo();
		MessageInfo m2 = new MessageInfo();
		MessageInfo m3 = new MessageInfo();
		MessageInfo m4 = new MessageInfo();

		m1.setKey("status");
		m1.setValue(status);
		m2.setKey("remark");
		m2.setValue(remark);

		m3.setKey("amount");
		m3.setValue(amount);
		
		signList.add(m1);
		signList.add(m2);
		signList.add(m3);

		// The signature covers only status, remark and amount, in that list order; the same three
		// values plus the sign then go into both the URL and the JSON.
		String sign = new SignTool().getSign(signList, user_sign_key);

		// Resetting to the base first drops anything that earlier addURL calls appended.
		SdkResultURL = "jfsdk://sdk.wallet.example?";

		SdkResultURL = SdkResultURL + "status" + "=" + status;

		SdkResultURL = SdkResultURL + "&remark" + "=" + remark;

		SdkResultURL = SdkResultURL + "&amount" + "=" + amount;

		SdkResultURL = SdkResultURL + "&sign" + "=" + sign;
		JSONObject json = new JSONObject();
		try {
			json.put("sign", sign);
			json.put("amount", amount);
			json.put("remark", remark);
			json.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 商户请求信息
	 */
	public PartnerInfo getPartnerInfo() {
		return partnerInfo;
	}

	public void setPartnerInfo(PartnerInfo partnerInfo) {
		this.partnerInfo = partnerInfo;
	}

	/**
	 * praseUrl(解析下单URL)
	 * 
	 * @return PartnerInfo 返回类型
	 */
	public PartnerInfo praseUrl(String url) {
		ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
		// This local object shadows the field, so parsing never changes what getPartnerInfo
		// returns.
		PartnerInfo partnerInfo = new PartnerInfo();
		if (url != null) {
			// Takes everything after the first '?'; with no '?' indexOf gives -1, so the whole
			// string is parsed as the query.
			String sdk_params = url.substring(url.indexOf("?") + 1);
			LogUtil.printInfo(sdk_params);
			String list[] = sdk_params.split("&");
			for (String item : list) {
				// Splits at the first '=' only; a pair with no '=' is read as having an empty value.
				String k_v[] = item.split("=", 2);
				if (k_v.length < 2) {
					k_v = new String[] { k_v[0], "" };
				}
				// Pairs with an empty key, such as those from '&&' or a leading '=', are skipped.
				if (k_v[0].equals("")) {
					continue;
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// Each recognised key sets a field, and six of them also add a one-entry map
					// with a renamed key to params: 'partner_id=7&amount=100' gives
					// [{partnerId=7},{orderAmt=100}]. A repeated key overwrites the field but adds
					// another map, and unknown keys change nothing.
					if( k_v[0].equals("partner_id"))
					{
						partnerInfo.setPartner_id(k_v[1]);
						map.put("partnerId",k_v[1]);
						params.add(map);
					}
					else if( k_v[0].equals("sdk_method"))
					{
						partnerInfo.setSdk_method(k_v[1]);
					}
					else if( k_v[0].equals("out_order_id") )
					{
						partnerInfo.setOrder_id(k_v[1]);
						map.put("orderId",k_v[1]);
						params.add(map);
					}
					else if( k_v[0].equals("merchant_id"))
					{
						partnerInfo.setMerchant_id(k_v[1]);
						map.put("merchantId",k_v[1]);
						params.add(map);
					}
					else if( k_v[0].equals("user_phone_number"))
					{
						partnerInfo.setUser_phone_number(k_v[1]);
						map.put("user_phone_number",k_v[1]);
						params.add(map);
					}
					else if( k_v[0].equals("product_id"))
					{
						partnerInfo.setProduct_id(k_v[1]);
						map.put("productId",k_v[1]);
						params.add(map);
					}
					else if( k_v[0].equals("amount"))
					{
						partnerInfo.setAmount(k_v[1]);
						map.put("orderAmt",k_v[1]);
						params.add(map);
					}
					else if( k_v[0].equals("order_url"))
					{
						partnerInfo.setOrderURL(k_v[1]);
					}
					else if( k_v[0].equals("sdk_user"))
					{
						partnerInfo.setSdk_user(k_v[1]);
					}
					else if( k_v[0].equals("sdk_sign_key"))
					{
						partnerInfo.setSdk_sign_key(k_v[1]);
					}					
					// Runs after every non-empty key, handing over the same list each time.
					partnerInfo.setParams(params);
				}
			}
			LogUtil.printInfo(partnerInfo.toString());
			return partnerInfo;
		}
		// A null url yields null rather than an empty PartnerInfo.
		return null;
	}
}
