/*
 * Collects the state of one payment transaction as strings, flags and a few referenced objects,
 * reached through get/set pairs, many of which are two names for the same field. Three values are
 * transformed instead of stored as given. setIMEI forces the device id to 40 characters. setPwd
 * and setNewPwd build a plaintext from a length field, the password, the current time and
 * mszPhoneNum, and keep only the RSAHelper encryption of it. getCardPwd encrypts cardId and
 * cardPwd each time it is read. clear() resets only part of the state, setDoAction empties the
 * parameter list, and clone() gives a shallow copy that shares referenced objects with the
 * original.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.RSAHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 交易信息类
 * 
 */
public class PayInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to false and is not reset by clear(), so it carries over when the object is reused
	 * and is copied by clone().
	 */
	private boolean fromSDK = false;// 标志是否是SDK过来的请求
	private PartnerInfo partnerInfo ;  
	/**
	 * Defaults to 1 and, like fromSDK, is outside the fields that clear() resets.
	 */
	private int branchType = 1;// 分配类型
	private String orgOrderNo = null;//原始订单号

	public boolean isFromSDK() {
		return fromSDK;
	}

	public void setFromSDK(boolean fromSDK) {
		this.fromSDK = fromSDK;
	}	
	
	public PartnerInfo getPartnerInfo() {
		return partnerInfo;
	}

	public void setPartnerInfo(PartnerInfo partnerInfo) {
		this.partnerInfo = partnerInfo;
	}
	
	public int getBranchType() {
		return branchType;
	}
	public void setBranchType(int branchType) {
		this.branchType = branchType;
	}

	private SchemePayParams sParams;// scheme支付过来的参数

	public SchemePayParams getsParams() {
		return sParams;
	}

	public void setsParams(SchemePayParams sParams) {
		this.sParams = sParams;
	}

	public String getOrgOrderNo() {
		return orgOrderNo;
	}

	public void setOrgOrderNo(String orgOrderNo) {
		this.orgOrderNo = orgOrderNo;
	}

	private String sdkSign = null;//sdk签名	
	
	public String getSdkSign() {
		return sdkSign;
	}

	public void setSdkSign(String sdkSign) {
		this.sdkSign = sdkSign;
	}

	private String   balanceValue = null;
	private  String   cardNo = null;
	
	public String getBalanceValue() {
		return balanceValue;
	}

	public void setBalanceValue(String balanceValue) {
		this.balanceValue = balanceValue;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	private boolean requestByJson = false;// 是否按json请求数据组织
	
	public boolean isRequestByJson() {
		return requestByJson;
	}

	public void setRequestByJson(boolean requestByJson) {
		this.requestByJson = requestByJson;
	}
	
	
	/**
	 * Most msz fields have two accessor pairs, such as getMszPhoneNum and getPhoneNum, that read
	 * and write the same field. setMszPwd and setMszNewPwd store a value unchanged, whereas setPwd
	 * and setNewPwd store only the encrypted form, so the two setters are not interchangeable.
	 */
	private String mszDoAction = null;    // 网络操作名
	private String ipAddress = null;
	private String mszSysType = null;      // 系统类型
	/**
	 * Only setIMEI pads or truncates this to 40 characters; setMszIMEI stores whatever it is
	 * given, so the 40-character length holds only after setIMEI.
	 */
	private String mszIMEI = null;         // 手机唯一标识
	private String mszPhoneNum = null;     // 手机号码
	private String mszPwd = null;          // 密码
	private String mszNewPwd = null;       // 新密码
	private String mszAmount = null;       // 交易金额
	private String mszValidateCode = null; // 验证码
	private String mszTransDate = null;    // 交易日期
	private String mszTransTime = null;    // 交易时间
	private String mszTransLogNo = null;   // 交易流水号
	private String mszCardType = null;     // 卡类型
	private String mszCardIdx = null;
	private String cardNum = null;// 卡个数
	private String partnerId = null;// partner编号
	private String productId = null;// 商品代码
	private String orderDesc = null;// 商品描述
	private String orderRemark = null;// 商品备注
	 
	private String payTool = null;// 支付工具
	private String orderId = null;// 订单编号
	private String realAmt = null;// 实付金额
	private String merchantName = null;
 
	private String mszProductType = null;// 商品类型
	private String mszComment = null;    // 账号名称或企业、产品信息
	private String customerName = null;
	/**
	 * Can stay null until setRateEx is called or getRateEx creates one on first access.
	 */
	private NetRateEx rateEx = null;

	public String getMszDoAction() {
		return mszDoAction;
	}

	public void setMszDoAction(String mszDoAction) {
		this.mszDoAction = mszDoAction;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMszSysType() {
		return mszSysType;
	}

	public void setMszSysType(String mszSysType) {
		this.mszSysType = mszSysType;
	}

	public String getMszIMEI() {
		return mszIMEI;
	}

	public void setMszIMEI(String mszIMEI) {
		this.mszIMEI = mszIMEI;
	}

	public String getMszPhoneNum() {
		return mszPhoneNum;
	}

	public void setMszPhoneNum(String mszPhoneNum) {
		this.mszPhoneNum = mszPhoneNum;
	}

	public String getMszPwd() {
		return mszPwd;
	}

	public void setMszPwd(String mszPwd) {
		this.mszPwd = mszPwd;
	}

	public String getMszNewPwd() {
		return mszNewPwd;
	}

	public void setMszNewPwd(String mszNewPwd) {
		this.mszNewPwd = mszNewPwd;
	}

	public String getMszAmount() {
		return mszAmount;
	}

	public void setMszAmount(String mszAmount) {
		this.mszAmount = mszAmount;
	}

	public String getMszValidateCode() {
		return mszValidateCode;
	}

	public void setMszValidateCode(String mszValidateCode) {
		this.mszValidateCode = mszValidateCode;
	}

	public String getMszTransDate() {
		return mszTransDate;
	}

	public void setMszTransDate(String mszTransDate) {
		this.mszTransDate = mszTransDate;
	}

	public String getMszTransTime() {
		return mszTransTime;
	}

	public void setMszTransTime(String mszTransTime) {
		this.mszTransTime = mszTransTime;
	}

	public String getMszTransLogNo() {
		return mszTransLogNo;
	}

	public void setMszTransLogNo(String mszTransLogNo) {
		this.mszTransLogNo = mszTransLogNo;
	}

	public String getMszCardType() {
		return mszCardType;
	}

	public void setMszCardType(String mszCardType) {
		this.mszCardType = mszCardType;
	}

	public String getMszCardIdx() {
		return mszCardIdx;
	}

	public void setMszCardIdx(String mszCardIdx) {
		this.mszCardIdx = mszCardIdx;
	}

	public String getMszProductType() {
		return mszProductType;
	}

	public void setMszProductType(String mszProductType) {
		this.mszProductType = mszProductType;
	}

	public String getMszComment() {
		return mszComment;
	}

	public void setMszComment(String mszComment) {
		this.mszComment = mszComment;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
		
	public void setRateEx(NetRateEx rateEx) {
		this.rateEx = rateEx;
	}

	private String systemId = null;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * Sets the action, system type, IMEI, phone, both passwords, product, order text, merchant
	 * name, amount, validate code, trans date, time and log number, comment, and card type and
	 * index to null, and sets requestByJson to false. Fields such as ipAddress, orderId,
	 * partnerId, merchantId, cardId, cardPwd, params, rateEx, fromSDK, branchType and all slip
	 * fields keep their values, so any of these that must not carry over has to be reset
	 * separately.
	 */
	public void clear() {
		mszDoAction = null;
		mszSysType = null;
		mszIMEI = null;
		mszPhoneNum = null;
		mszPwd = null;
		mszNewPwd =null;
		mszProductType = null;
		productId = null;
		orderDesc = null;
		orderRemark = null;
		merchantName = null;
		mszAmount = null;
		mszValidateCode = null;
		mszTransDate = null;
		mszTransTime = null;
		mszTransLogNo = null;
		mszComment = null;
		mszCardType = null;
		mszCardIdx = null;
		requestByJson = false;
	}

	/**
	 * Holds the list reference passed to setParam, not a copy, so clearing it here also empties
	 * the caller's list, and a clone shares this same list.
	 */
	private ArrayList<HashMap<String, Object>> params = null;

	/**
	 * Empties the existing parameter list before recording the new action, so parameters left from
	 * an earlier action are not sent with the new one; when params is null only the action is
	 * stored.
	 */
	public void setDoAction(String sAction) {
		if (params != null)
			params.clear();
		mszDoAction = sAction;
	}

	public String getDoAction() {
		return mszDoAction;
	}

	/**
	 * Both this and getClientVersion return fixed literals with no field behind them, so clear(),
	 * clone() and the setters never change them.
	 */
	public String getClientType() {
		return "02";
	}

	public String getClientVersion() {
		return "3.8.2";
	}

	// 补足或截断为40位
	public void setIMEI(String IMEI) {
		// A null argument becomes an empty string and thus 40 zeros; for example "12345" becomes
		// "12345" followed by 35 zeros, while a 45-character value keeps only its first 40
		// characters.
		mszIMEI = IMEI;
		if (mszIMEI == null) {
			mszIMEI = "";
		}
		if (mszIMEI.length() > 40) {
			mszIMEI = mszIMEI.substring(0, 40);
		} else if (mszIMEI.length() < 40) {
			while (mszIMEI.length() < 40) {
				mszIMEI += "0";
			}
		}
	}

	public String getIMEI() {
		return mszIMEI;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public void setPhoneNum(String phoneNum) {
		mszPhoneNum = phoneNum;
	}

	public String getPhoneNum() {
		return mszPhoneNum;
	}

	// 密码传输加密方法
	public void setPwd(String password) {

		// The plaintext is a fixed eight-character prefix, an even-digit length field, the
		// password, a 14-digit yyyyMMddHHmmss timestamp and mszPhoneNum, encrypted by RSAHelper
		// with argument 1. password must be non-null because its length is read, and the phone
		// number must be set first, otherwise string concatenation appends the text null.
		RSAHelper crypto = new RSAHelper();
		String msg = "00000000";
		// 密码长度，补足偶数位
		if (Integer.toString(password.length()).length() % 2 == 1) {
			// The length is written with an even number of digits: a 6-character password gives
			// "6", one digit, so it becomes "06"; 12 characters stay "12"; 100 characters become
			// "0100".
			msg += "0";
			msg += Integer.toString(password.length());
		} else {
			msg += Integer.toString(password.length());
		}
		// 密码
		msg += password;
		// 接下来14位为时间字段
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// The time comes from the device clock at the moment of the call, so setting the same
		// password twice produces different plaintexts.
		msg += dateFormat.format(date);
		// 最后为手机号
		msg += mszPhoneNum;
		mszPwd = crypto.EncryptByRSAPublicKey(msg, 1);
		LogUtil.printInfo(mszPwd);
	}

	public String getPwd() {
		return mszPwd;
	}
	
	/**
	 * 新密码加密
	 * @param newPwd
	 */
	public void setNewPwd( String newPwd )
	{
		// Builds the same layout as setPwd from the prefix, the even-digit length, the new
		// password, the current timestamp and mszPhoneNum, and keeps only the encrypted result.
		// The same preconditions apply: newPwd must be non-null and the phone number must be set
		// beforehand.
		RSAHelper crypto = new RSAHelper();
		String msg = "00000000";
		//密码长度，补足偶数位
		if (Integer.toString(newPwd.length()).length()%2==1)
		{
			msg += "0";
			msg += Integer.toString(newPwd.length());
		}else
			msg += Integer.toString(newPwd.length());
		//新密码
		msg += newPwd;
		//接下来14位为时间字段
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		msg += dateFormat.format(date);
		//最后为手机号
		msg +=mszPhoneNum;
		mszNewPwd = crypto.EncryptByRSAPublicKey(msg,1);
		LogUtil.printInfo(mszNewPwd);
	}

	public String getNewPwd() {
		return mszNewPwd;
	}


	public void setSysType(String nSysType) {
		mszSysType = nSysType;
	}

	public String getSysType() {
		return mszSysType;
	}

	public void setProductType(String nProductType) {
		mszProductType = nProductType;
	}

	public String getProductType() {
		return mszProductType;
	}

	public void setProductId(String nProductId) {
		productId = nProductId;
	}

	public String getProductId() {
		return productId;
	}

	public void setOrderDesc(String nOrderDesc) {
		orderDesc = nOrderDesc;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderRemark(String nOrderRemark) {
		orderRemark = nOrderRemark;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setTransactAmount(String nTransactAmount) {
		mszAmount = nTransactAmount;
	}

	public String getTransactAmount() {
		return mszAmount;
	}

	public void setValidateCode(String ValidateCode) {
		mszValidateCode = ValidateCode;
	}

	public String getValidateCode() {
		return mszValidateCode;
	}

	public void setTransDate(String nTransDate) {
		mszTransDate = nTransDate;
	}

	public String getTransDate() {
		return mszTransDate;
	}

	public void setTransTime(String nTransTime) {
		mszTransTime = nTransTime;
	}

	public String getTransTime() {
		return mszTransTime;
	}

	public void setTransLogNo(String nTransLogNo) {
		mszTransLogNo = nTransLogNo;
	}

	public String getTransLogNo() {
		return mszTransLogNo;
	}

	public String getCardIdx() {
		return mszCardIdx;
	}

	public void setCardIdx(String mszCardIdx) {
		this.mszCardIdx = mszCardIdx;
	}

	public String getCardType() {
		return mszCardType;
	}

	public void setCardType(String mszCardType) {
		this.mszCardType = mszCardType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private String cardId;// 卡卷

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	/**
	 * Stored as given by setCardPwd; encryption happens only when getCardPwd is called.
	 */
	private String cardPwd;// 卡卷

	public String getCardPwd() {
		// 卡券密码的加密
		RSAHelper crypto = new RSAHelper();
		// Each call builds a fresh plaintext from a fixed eight-character prefix, a 16-character
		// card field, cardPwd and the current 14-digit timestamp, then encrypts it with RSAHelper
		// using argument 2. No phone number is appended. Because the time is read on every call,
		// two calls can return different strings, and cardId must be non-null.
		String msg = "FFFFFFFF";
		// 卡号补足或截取为16位
		if (cardId.length() < 16) {
			// The loop bound stays fixed because cardId does not change, so a 10-character cardId
			// gets 6 leading zeros. A cardId of 16 or more characters keeps its last 16, so an
			// 18-character one drops its first 2.
			for (int i = 0; i < 16 - cardId.length(); i++) {
				msg += "0";
			}
			msg += cardId;
		} else
			msg += cardId.substring(cardId.length() - 16, cardId.length());

		// 卡券密码
		msg += cardPwd;
		// 接下来14位为时间字段
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		msg += dateFormat.format(date);
		String pwd = crypto.EncryptByRSAPublicKey(msg, 2);
		LogUtil.printInfo(pwd);
		return pwd;

	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getPayTool() {
		return payTool;
	}

	public void setPayTool(String payTool) {
		this.payTool = payTool;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	private String merchantId;// 商户号

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getComment() {
		return mszComment;
	}

	public void setComment(String mszComment) {
		this.mszComment = mszComment;
	}

	/**
	 * Creates an empty NetRateEx on first access and keeps it, so this never returns null and
	 * later calls return the same object.
	 */
	public NetRateEx getRateEx() {
		if (rateEx == null) {
			rateEx = new NetRateEx();
		}
		return rateEx;
	}

	public void setParam(ArrayList<HashMap<String, Object>> params) {
		this.params = params;
	}

	public ArrayList<HashMap<String, Object>> getParams() {
		return params;
	}

	/**
	 * The slip fields and orderRemarkHash are plain storage with no transformation, and clear()
	 * leaves all of them untouched.
	 */
	private String termIdSlip;
	private String merchantIdSlip;
	private String transTypeSlip;
	private String dateSlip;
	private String timeSlip;
	private String serialIdSlip;
	private String accreditIdSlip;
	private String amountSlip;
	private String cardTeamSlip;
	private String lotIdSlip;
	private String cardBankSlip;
	private String merchantBankSlip;
	private String cardIdSlip;
	private String periodTimeSlip;
	private String orderRemarkHash;
		
	public String getOrderRemarkHash(){
		return orderRemarkHash;
	}
	
	public void setOrderRemarkHash(String orderRemarkHash){
		this.orderRemarkHash = orderRemarkHash;
	}
	
	public String getTermIdSlip() {
		return termIdSlip;
	}

	public void setTermIdSlip(String termIdSlip) {
		this.termIdSlip = termIdSlip;
	}

	public String getMerchantIdSlip() {
		return merchantIdSlip;
	}

	public void setMerchantIdSlip(String merchantIdSlip) {
		this.merchantIdSlip = merchantIdSlip;
	}

	public String getCardBankSlip() {
		return cardBankSlip;
	}

	public void setCardBankSlip(String cardBankSlip) {
		this.cardBankSlip = cardBankSlip;
	}

	public String getMerchantBankSlip() {
		return merchantBankSlip;
	}

	public void setMerchantBankSlip(String merchantBankSlip) {
		this.merchantBankSlip = merchantBankSlip;
	}

	public String getCardIdSlip() {
		return cardIdSlip;
	}

	public void setCardIdSlip(String cardIdSlip) {
		this.cardIdSlip = cardIdSlip;
	}

	public String getTransTypeSlip() {
		return transTypeSlip;
	}

	public void setTransTypeSlip(String transTypeSlip) {
		this.transTypeSlip = transTypeSlip;
	}

	public String getPeriodTimeSlip() {
		return periodTimeSlip;
	}

	public void setPeriodTimeSlip(String periodTimeSlip) {
		this.periodTimeSlip = periodTimeSlip;
	}

	public String getCardTeamSlip() {
		return cardTeamSlip;
	}

	public void setCardTeamSlip(String cardTeamSlip) {
		this.cardTeamSlip = cardTeamSlip;
	}

	public String getLotIdSlip() {
		return lotIdSlip;
	}

	public void setLotIdSlip(String lotIdSlip) {
		this.lotIdSlip = lotIdSlip;
	}

	public String getDateSlip() {
		return dateSlip;
	}

	public void setDateSlip(String dateSlip) {
		this.dateSlip = dateSlip;
	}

	public String getTimeSlip() {
		return timeSlip;
	}

	public void setTimeSlip(String timeSlip) {
		this.timeSlip = timeSlip;
	}

	public String getSerialIdSlip() {
		return serialIdSlip;
	}

	public void setSerialIdSlip(String serialIdSlip) {
		this.serialIdSlip = serialIdSlip;
	}

	public String getAccreditIdSlip() {
		return accreditIdSlip;
	}

	public void setAccreditIdSlip(String accreditIdSlip) {
		this.accreditIdSlip = accreditIdSlip;
	}

	public String getAmountSlip() {
		return amountSlip;
	}

	public void setAmountSlip(String amountSlip) {
		this.amountSlip = amountSlip;
	}

	private String merchantNameSlip;
		
	public String getMerchantNameSlip() {
		return merchantNameSlip;
	}

	public void setMerchantNameSlip(String merchantNameSlip) {
		this.merchantNameSlip = merchantNameSlip;
	}

	//复制对象
	@Override
	public Object clone() {
		// super.clone() copies every field shallowly, so strings and primitives are independent in
		// the copy, but partnerInfo, sParams, rateEx and params point to the same objects in both.
		// Calling setDoAction on either one empties the shared list. Since the class implements
		// Cloneable, super.clone() does not throw here and o is returned non-null.
		PayInfo o = null;
		try {
			o = (PayInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
