/*
 * Holds one mutable record of nullable String fields plus a boolean JSON flag, each read and
 * written through its own getter and setter with no validation or conversion. Callers fill the
 * record and read values back from it. cleanValue resets a subset of the fields so the same
 * instance can be reused, and every field it skips keeps its value. setJSONData is the only setter
 * that changes two fields at once: it stores the payload in data and raises isJson. clone gives a
 * field-by-field copy, and toString renders every field as name=value pairs.
 */
package com.vallanor.impay.xml;

/**
 * Implements Cloneable so that Object.clone, called in clone below, copies the fields instead of
 * throwing; every field is a String or a boolean, so the copy shares only immutable values.
 */
public class IpayXMLData implements Cloneable {
	/**
	 * The seven fields from here through sign are never reset by cleanValue, so they persist when
	 * the instance is reused.
	 */
	private String application = null;
	private String version = null;
	private String osType = null;
	private String appUser = null;
	private String clientType = null;
	private String imei = null;
	private String sign = null;

	/**
	 * Fields from here on are only partly reset by cleanValue: for example mResult_value and
	 * mMoney are cleared, while mName, mBalanceA to mBalanceC, mCardInfoList and mDistance keep
	 * their values.
	 */
	private String mResult_value = null;
	private String mResult_message = null;
	private String mSuccess_Value = null;
	/**
	 * Distinct from the balance field declared further down; setBalanceValue and getBalanceValue
	 * use this field, and cleanValue clears only this one of the two.
	 */
	private String mBalance = null;
	private String mValidateCode = null;
	private String mUpdateVersion = null;
	private String mUpdateUrl = null;
	private String mUpdateMust = null;
	private String mTransDate = null;
	private String mTransTime = null;
	private String mTransLogNo = null;
	private String mMoney = null;
	private String mName = null;
	private String mBalanceA = null;
	private String mBalanceB = null;
	private String mBalanceC = null;
	private String mCardInfoList = null;
	private String mTransactionSet = null;
	private String orderId = null;
	private String mDistance = null;
	private String orderAmt = null;
	private String productid = null;
	private String cardIdx = null;
	private String cardTag = null;
	private String cashAmt = null;
	private String userName = null;
	private String realName = null;
	private String email = null;
	private String lastDetail = null;
	private String detailCnt = null;
	private String realAmt = null;
	private String payMode = null;
	private String token = null;
	/**
	 * Written only by setJSONData and cleanValue in this class and read by getJSONData; there is
	 * no plain setData.
	 */
	private String data = null;
	private String dataType = null;
	private String flag = null;
	private String identity = null;
	private String type = null;
	private String printInfo = null;
	private String signKey = null;
	private String feeCode = null;
	private String userStatus = null;
	private String bindStatus = null;
	
	private String settlementAccount = null;
	private String settlementName = null;

	private String orderRemarkHash = null;
	/**
	 * Starts false and turns true through setJSONData or setJson(true); cleanValue leaves it as it
	 * is.
	 */
	private boolean isJson = false;
	private String subPartnerId = null;
	private String productName = null;
	private String partnerId = null;
	private String notifyServer = null;
	private String merchantName = null;
	private String notifyUrl = null;
	private String params = null;
	private String scence = null;
	private String payMethods = null;
	private String amount = null;
	private String sdksign = null;
	private String phone = null;
	private String userKey = null;
	private String cardNo = null;
	private String state = null;
	private String balance = null;

	/**
	 * These fields through createTime are only set and read through their accessors and printed by
	 * toString; cleanValue does not touch them.
	 */
	private String availableBalance = null;
	private String frozenBalance = null;
	private String passwordState = null;
	private String reimburseScale = null;
	private String createTime = null;
	
	public String getSubPartnerId() {
		return subPartnerId;
	}


	public void setSubPartnerId(String subPartnerId) {
		this.subPartnerId = subPartnerId;
	}


	public String getProductName() {
		return productName;
	}


	public void setProductName(String productName) {
		this.productName = productName;
	}


	public String getPartnerId() {
		return partnerId;
	}


	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}


	public String getNotifyServer() {
		return notifyServer;
	}


	public void setNotifyServer(String notifyServer) {
		this.notifyServer = notifyServer;
	}


	public String getMerchantName() {
		return merchantName;
	}


	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}


	public String getNotifyUrl() {
		return notifyUrl;
	}


	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}


	public String getParams() {
		return params;
	}


	public void setParams(String params) {
		this.params = params;
	}


	public String getScence() {
		return scence;
	}


	public void setScence(String scence) {
		this.scence = scence;
	}


	public String getPayMethods() {
		return payMethods;
	}


	public void setPayMethods(String payMethods) {
		this.payMethods = payMethods;
	}


	/**
	 * Follows the boolean accessor convention isX and setX, so the bean property seen by
	 * reflection-based readers is json.
	 */
	public boolean isJson() {
		return isJson;
	}


	/**
	 * Can clear the flag that setJSONData raised; cleanValue does not, so a reused instance keeps
	 * isJson true until this is called with false.
	 */
	public void setJson(boolean isJson) {
		this.isJson = isJson;
	}

	//storage Json's information
	private String resultJson;
	
	public String getResultJson() {
		return resultJson;
	}


	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}


	/**
	 * Nulls 23 fields that hold per-exchange results and order data, such as result code and
	 * message, transaction date, time and log number, order id and amount, and data. Skipped
	 * fields, including the request header fields, token, user names, mName, mBalanceA to
	 * mBalanceC, isJson and resultJson, survive the call; for example after setJSONData("x") and
	 * then cleanValue, getJSONData returns null while isJson still returns true.
	 */
	public void cleanValue(){
		mMoney = null;
		mResult_value = null;
		mResult_message = null;
		mSuccess_Value = null;
		mBalance = null;
		mValidateCode = null;
		mUpdateVersion = null;
		mUpdateUrl = null;
		mUpdateMust = null;
		mTransDate = null;
		mTransTime = null;
		mTransLogNo = null;
		mTransactionSet = null;
		orderId = null;
		data = null;
		dataType = null;
		flag = null;
		signKey = null;
		feeCode = null;
		orderRemarkHash = null;
		email = null;
		productid = null;
		orderAmt = null;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	/**
	 * Setters in this group take a parameter named value and store it unchanged; passing null
	 * clears the field.
	 */
	public void setApplication(String value) {
		application = value;
	}

	public String getApplication() {
		return application;
	}

	public void setVersion(String value) {
		version = value;
	}

	public String getVersion() {
		return version;
	}

	public void setOsType(String value) {
		osType = value;
	}

	public String getOsType() {
		return osType;
	}

	public void setAppUser(String value) {
		appUser = value;
	}

	public String getAppUser() {
		return appUser;
	}

	public void setClientType(String value) {
		clientType = value;
	}

	public String getClientType() {
		return clientType;
	}

	/**
	 * The upper-case IMEI in these accessor names maps to the lower-case imei field.
	 */
	public void setIMEI(String value) {
		imei = value;
	}

	public String getIMEI() {
		return imei;
	}

	public void setSign(String value) {
		sign = value;
	}

	public String getSign() {
		return sign;
	}

	public void setDataType(String value) {
		dataType = value;
	}

	public String getDataType() {
		return dataType;
	}

	/**
	 * Setters from here to setMoney assign the m-prefixed fields under names without the prefix,
	 * e.g. setResultValue writes mResult_value and setSuccessValue writes mSuccess_Value.
	 */
	public void setResultValue(String result) {
		mResult_value = result;
	}

	public void setResultMessage(String msg) {
		mResult_message = msg;
	}

	public void setSuccessValue(String successValue) {
		mSuccess_Value = successValue;
	}

	public void setBalanceValue(String balanceValue) {
		mBalance = balanceValue;
	}

	public void setValidateCode(String validateCode) {
		mValidateCode = validateCode;
	}

	public void setUpdateVersion(String updateVersion) {
		mUpdateVersion = updateVersion;
	}

	public void setUpdateUrl(String updateUrl) {
		mUpdateUrl = updateUrl;
	}

	public void setUpdateMust(String updateMust) {
		mUpdateMust = updateMust;
	}

	public void setTransDate(String transDate) {
		mTransDate = transDate;
	}

	public void setTransTime(String transTime) {
		mTransTime = transTime;
	}

	public void setTransLogNo(String transLogNo) {
		mTransLogNo = transLogNo;
	}

	public void setMoney(String money) {
		mMoney = money;
	}

	/**
	 * Getters from here to getMoney read back the same m-prefixed fields; each returns null until
	 * its setter runs, and again after cleanValue clears it.
	 */
	public String getResultValue() {
		return mResult_value;
	}

	public String getResultMessage() {
		return mResult_message;
	}

	public String getSuccessValue() {
		return mSuccess_Value;
	}

	public String getBalanceValue() {
		return mBalance;
	}

	public String getValidateCode() {
		return mValidateCode;
	}

	public String getUpdateVersion() {
		return mUpdateVersion;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public String getUpdateMust() {
		return mUpdateMust;
	}

	public String getTransDate() {
		return mTransDate;
	}

	public String getTransTime() {
		return mTransTime;
	}

	public String getTransLogNo() {
		return mTransLogNo;
	}

	public String getMoney() {
		return mMoney;
	}

	public void setName(String v) {
		mName = v;
	}

	public String getName() {
		return mName;
	}

	public void setBalanceA(String balanceA) {
		mBalanceA = balanceA;
	}

	public String getBalanceA() {
		return mBalanceA;
	}
	
	public void setBalanceB(String balanceB) {
		mBalanceB = balanceB;
	}

	public String getBalanceB() {
		return mBalanceB;
	}

	public void setBalanceC(String balanceC) {
		mBalanceC = balanceC;
	}

	public String getBalanceC() {
		return mBalanceC;
	}

	public void setCardInfoList(String strCardList) {
		mCardInfoList = strCardList;
	}
	
	public String getCardInfoList() {
		return mCardInfoList;
	}
	
	/**
	 * The accessor pair is named TransSet but reads and writes mTransactionSet, which cleanValue
	 * clears.
	 */
	public void setTransSet(String v) {
		mTransactionSet = v;
	}

	public String getTransSet() {
		return mTransactionSet;
	}

	public void setOrderId(String v) {
		orderId = v;
	}

	public String getOrderId() {
		return orderId;
	}

	
	public String getLastDetail() {
		return lastDetail;
	}


	public void setLastDetail(String lastDetail) {
		this.lastDetail = lastDetail;
	}


	public String getDetailCnt() {
		return detailCnt;
	}


	public void setDetailCnt(String detailCnt) {
		this.detailCnt = detailCnt;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getRealName() {
		return realName;
	}


	public void setRealName(String realName) {
		this.realName = realName;
	}


	public String getCashAmt() {
		return cashAmt;
	}


	public void setCashAmt(String v) {
		this.cashAmt = v;
	}


	public String getCardIdx() {
		return cardIdx;
	}


	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}


	public String getCardTag() {
		return cardTag;
	}

	
	public void setCardTag(String v) {
		this.cardTag = v;
	}

	
	public String getRealAmt() {
		return realAmt;
	}


	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}


	public String getToken() {
		return this.token;
	}

	
	public void setToken(String v) {
		this.token = v;
	}

	
	public String getPayMode() {
		return payMode;
	}


	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}


	public void setDistance(String v) {
		mDistance = v;
	}
	public String getDistance() {
		return mDistance;
	}

	/**
	 * Stores the payload in data and sets isJson in one call, so code that branches on isJson sees
	 * true after any payload is stored, including a null one.
	 */
	public void setJSONData(String v) {
		data = v;
		setJson(true);
	}

	/**
	 * Returns data whether or not isJson is set; a value stored before cleanValue is gone after
	 * it.
	 */
	public String getJSONData() {
		return data;
	}

	public void setFlag(String v) {
		this.flag = v;
	}

	public String getFlag() {
		return flag;
	}

	
	public void setIdentity(String v) {
		this.identity = v;
	}

	public String getIdentity() {
		return identity;
	}

	
	public void setType(String v) {
		this.type = v;
	}

	public String getType() {
		return type;
	}

	
	public void setPrintInfo(String v) {
		this.printInfo = v;
	}

	public String getPrintInfo() {
		return printInfo;
	}


	public void setSignKey(String v) {
		this.signKey = v;
	}
	
	public String getSignKey() {
		return signKey;
	}


	public void setFeeCode(String v) {
		this.feeCode = v;
	}
	
	public String getFeeCode() {
		return feeCode;
	}

	public String getOrderRemarkHash() {
		return orderRemarkHash;
	}

	public void setOrderRemarkHash(String orderRemarkHash) {
		this.orderRemarkHash = orderRemarkHash;
	}

	
	public String getProductid() {
		return productid;
	}


	public void setProductid(String productid) {
		this.productid = productid;
	}

	
	public String getEmail() {
		return email;
	}


	public void setEmail(String v) {
		this.email = v;
	}

	
	/**
	 * Relies on the class declaring Cloneable, so super.clone copies every field and the String
	 * fields share their immutable instances. The catch only prints the stack trace and leaves o
	 * null, so on that path the caller gets null back.
	 */
	@Override
	public Object clone() {
		IpayXMLData o = null;
		try {
			o = (IpayXMLData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getBindStatus() {
		return bindStatus;
	}
	public void setBindStatus(String bindStatus) {
		this.bindStatus = bindStatus;
	}

	public String getSettlementAccount() {
		return settlementAccount;
	}
	public void setSettlementAccount(String settlementAccount) {
		this.settlementAccount = settlementAccount;
	}

	public String getSettlementName() {
		return settlementName;
	}
	public void setSettlementName(String settlementName) {
		this.settlementName = settlementName;
	}

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSdksign() {
		return sdksign;
	}
	public void setSdksign(String sdksign) {
		this.sdksign = sdksign;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
    public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the balance field, not mBalance; setBalanceValue does not change what this returns.
	 */
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAvailableBalance() {
		return availableBalance;
	}
	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}

	public String getFrozenBalance() {
		return frozenBalance;
	}
	public void setFrozenBalance(String frozenBalance) {
		this.frozenBalance = frozenBalance;
	}

	public String getPasswordState() {
		return passwordState;
	}
	public void setPasswordState(String passwordState) {
		this.passwordState = passwordState;
	}

	public String getReimburseScale() {
		return reimburseScale;
	}
	public void setReimburseScale(String reimburseScale) {
		this.reimburseScale = reimburseScale;
	}

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Concatenates every field, including sign, signKey, token and resultJson, into one line of
	 * name=value pairs; null fields print as the text null, and isJson prints as true or false.
	 */
	@Override
	public String toString() {
		return "IpayXMLData [application=" + application + ", version="
				+ version + ", osType=" + osType + ", appUser=" + appUser
				+ ", clientType=" + clientType + ", imei=" + imei + ", sign="
				+ sign + ", mResult_value=" + mResult_value
				+ ", mResult_message=" + mResult_message + ", mSuccess_Value="
				+ mSuccess_Value + ", mBalance=" + mBalance
				+ ", mValidateCode=" + mValidateCode + ", mUpdateVersion="
				+ mUpdateVersion + ", mUpdateUrl=" + mUpdateUrl
				+ ", mUpdateMust=" + mUpdateMust + ", mTransDate=" + mTransDate
				+ ", mTransTime=" + mTransTime + ", mTransLogNo=" + mTransLogNo
				+ ", mMoney=" + mMoney + ", mName=" + mName + ", mBalanceA="
				+ mBalanceA + ", mBalanceB=" + mBalanceB + ", mBalanceC="
				+ mBalanceC + ", mCardInfoList=" + mCardInfoList
				+ ", mTransactionSet=" + mTransactionSet + ", orderId="
				+ orderId + ", mDistance=" + mDistance + ", orderAmt="
				+ orderAmt + ", productid=" + productid + ", cardIdx="
				+ cardIdx + ", cardTag=" + cardTag + ", cashAmt=" + cashAmt
				+ ", userName=" + userName + ", realName=" + realName
				+ ", email=" + email + ", lastDetail=" + lastDetail
				+ ", detailCnt=" + detailCnt + ", realAmt=" + realAmt
				+ ", payMode=" + payMode + ", token=" + token + ", data="
				+ data + ", dataType=" + dataType + ", flag=" + flag
				+ ", identity=" + identity + ", type=" + type + ", printInfo="
				+ printInfo + ", signKey=" + signKey + ", feeCode=" + feeCode
				+ ", userStatus=" + userStatus + ", bindStatus=" + bindStatus
				+ ", settlementAccount=" + settlementAccount
				+ ", settlementName=" + settlementName + ", orderRemarkHash="
				+ orderRemarkHash + ", isJson=" + isJson + ", subPartnerId="
				+ subPartnerId + ", productName=" + productName
				+ ", partnerId=" + partnerId + ", notifyServer=" + notifyServer
				+ ", merchantName=" + merchantName + ", notifyUrl=" + notifyUrl
				+ ", params=" + params + ", scence=" + scence
				+ ", payMethods=" + payMethods + ", amount=" + amount
				+ ", sdksign=" + sdksign + ", phone=" + phone + ", userKey="
				+ userKey + ", cardNo=" + cardNo + ", state=" + state
				+ ", balance=" + balance + ", availableBalance="
				+ availableBalance + ", frozenBalance=" + frozenBalance
				+ ", passwordState=" + passwordState + ", reimburseScale="
				+ reimburseScale + ", createTime=" + createTime
				+ ", resultJson=" + resultJson + "]";
	}


}
