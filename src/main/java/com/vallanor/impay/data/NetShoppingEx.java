/*
 * Holds mall request fields set through setters and turns them, per action name, into two strings:
 * a query fragment of URL-encoded name=value pairs, and a plain join of the same values for
 * signing. Callers set the fields the chosen action needs, then call both builders with the same
 * action. Each builder overwrites its cached field on every call and logs the result.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 商城信息
 */
public class NetShoppingEx implements Serializable{
	private String productType;//产品类别
	private String smallType;//产品分类
	private String searchName;//产品名称
	private String pageIndex;//页码
	private String barCode;//条形码
	private String amount; 
	private String addressId;
	private String contact;
	private String phone ;
	private String province;
	private String detailAddress;
	private String postalCode;
	private String remark;
	private String products;
	private String reqStr;
	/**
	 * These hold the last output of the two builders and are reset at the start of every call.
	 */
	private String reqStrToSign;
	/**
	 * 请求的参数
	 */
	public String  getRequestStr(String action){
		// Any action not matched below leaves the fragment empty, as MallqueryProduct does.
		reqStr="";
		if("MallqueryProductByBarCode".equals(action)){
			reqStr="&amp;barCode="+encodeValue(barCode);
		} else if("MallqueryProduct".equals(action)){
			reqStr="";
		} else if("MallqueryProductByType".equals(action)){
			reqStr="&amp;productType="+encodeValue(productType);
		} else if("MallqueryProductBySmallType".equals(action)){
			// For example, productType "A" and smallType "B b" give productType=A and
			// smallType=B+b, because the encoder turns spaces into plus signs.
			reqStr="&amp;productType="+encodeValue(productType)+"&amp;smallType="+encodeValue(smallType);
		} else if("MallselectProduct".equals(action)){
			reqStr="&amp;searchName="+encodeValue(searchName)+"&amp;pageIndex="+encodeValue(pageIndex);
		} else if("MallproductTransExpenses".equals(action)){
			reqStr="&amp;products="+encodeValue(products);
		} else if("MalljfpaySubmitPayInfo".equals(action)){
			// Unset fields are appended as the text "null"; values are URL-encoded, so an
			// ampersand inside remark stays part of that parameter.
			reqStr="&amp;products="+encodeValue(products)+"&amp;amount="+encodeValue(amount)+"&amp;addressId="+encodeValue(addressId)+"&amp;contact="+encodeValue(contact)+"&amp;phone="+encodeValue(phone)
				   +"&amp;province="+encodeValue(province)+"&amp;detailAddress="+encodeValue(detailAddress)+"&amp;postalCode="+encodeValue(postalCode)+
				   "&amp;remark="+encodeValue(remark);
		}
		LogUtil.printInfo(reqStr);
		return reqStr;
	}
	/**
	 * 待签名的参数
	 */
	
	public String  getRequestStrToSign(String action){
		// Values are joined raw with no separators, in the same order as in the query fragment, so
		// "A" and "B" sign as "AB". An unmatched action yields an empty string.
		reqStrToSign="";
		if("MallqueryProductByBarCode".equals(action)){
			// Unlike the joining branches, this one returns a null barCode as null rather than as
			// the text "null".
			reqStrToSign=barCode;
		} else if("MallqueryProduct".equals(action)){
			reqStrToSign="";
		} else if("MallqueryProductByType".equals(action)){
			reqStrToSign=productType;
		} else if("MallqueryProductBySmallType".equals(action)){
			reqStrToSign=productType+smallType;
		} else if("MallselectProduct".equals(action)){
			reqStrToSign=searchName+pageIndex;
		} else if("MallproductTransExpenses".equals(action)){
			reqStrToSign=products;
		} else if("MalljfpaySubmitPayInfo".equals(action)){
			// Null fields in this join appear as "null", which matches what encodeValue sends in
			// the query.
			reqStrToSign=products+amount+addressId+contact+phone+province+detailAddress+postalCode+
				   remark;
		}
		LogUtil.printInfo(reqStrToSign);
		return reqStrToSign;
	}
	
	public void setProductType(String productType) {
		this.productType = productType;
	}
	
	public void setSmallType(String smallType) {
		this.smallType = smallType;
	}
	
	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}
	
	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	
	public void setProducts(String products) {
		this.products = products;
	}
	
	/**
	 * Stores the amount, which only MalljfpaySubmitPayInfo uses.
	 */
	public void setTransAmount(String amount) {
		this.amount = amount;
	}
	
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	
	public void setContact(String contact) {
		this.contact = contact;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}
	
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Turns null into "null" before encoding it as UTF-8 form data. If the charset lookup fails,
	 * the raw text is returned unencoded.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
}
