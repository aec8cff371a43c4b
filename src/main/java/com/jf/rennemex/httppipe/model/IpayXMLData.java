/*
 * Holds a message's values as plain strings: the application, version, OS type, user, IMEI and
 * sign fields, a result flag and message, balances, upgrade info, transaction date, time and log
 * number, and order and payload fields. Callers fill it through setters and read it through
 * getters. No method parses or validates, so each value stays exactly as given, or null.
 * cleanValue clears the per-exchange values and keeps the rest, and clone gives a field-by-field
 * copy. isJson records whether the payload was stored through setJSONData.
 */
package com.jf.rennemex.httppipe.model;

/**
 * 存储请求XML报文(存储解析过的值)
 */
public class IpayXMLData implements Cloneable {

	/**
	 * cardIdx and cardTag have no initializer, but Java already starts them at null like every
	 * other reference field here, so the explicit "= null" elsewhere changes nothing.
	 */
	private String cardIdx;

	private String cardTag;

	/**
	 * cleanValue leaves this field and the six after it, through sign, untouched, so they carry
	 * over from one exchange to the next.
	 */
	private String application = null;

	private String version = null;

	private String osType = null;

	private String appUser = null;

	private String clientType = null;

	private String imei = null;

	private String sign = null;

	/**
	 * These are read and written through getResultValue/setResultValue and
	 * getResultMessage/setResultMessage, not through accessors named after the fields.
	 */
	private String mResult_value = null;
	private String mResult_message = null;

	/**
	 * This field is reached through getSuccessValue and setSuccessValue.
	 */
	private String mSuccess_Value = null;

	/**
	 * This field is reached through getBalanceValue and setBalanceValue and is cleared by
	 * cleanValue, while mBalanceA to mBalanceC are not.
	 */
	private String mBalance = null;

	private String mValidateCode = null;

	private String mUpdateVersion = null;
	private String mUpdateUrl = null;
	private String mUpdateMust = null;

	private String mTransDate = null;
	private String mTransTime = null;
	private String mTransLogNo = null;

	/**
	 * cleanValue clears mMoney but keeps mName.
	 */
	private String mMoney = null;
	private String mName = null;

	private String mBalanceA = null;
	private String mBalanceB = null;
	private String mBalanceC = null;

	/**
	 * cleanValue keeps this field.
	 */
	private String mCardInfoList = null;

	/**
	 * mTransactionSet is exposed as getTransSet and setTransSet. cleanValue clears it and orderId
	 * but keeps mDistance.
	 */
	private String mTransactionSet = null;
	private String orderId = null;
	private String mDistance = null;

	/**
	 * cleanValue clears both of these.
	 */
	private String orderAmt = null;
	private String productid = null;

	/**
	 * cleanValue keeps all of these except email.
	 */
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
	 * data is the payload behind getJSONData and setJSONData; there is no getData. cleanValue
	 * nulls data, dataType and flag together.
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
	 * setJSONData sets this to true, and only an explicit setJson(false) sets it back. cleanValue
	 * resets neither this nor resultJson.
	 */
	private boolean isJson = false;

	private String resultJson;

	public boolean isJson() {
		return isJson;
	}

	public void setJson(boolean isJson) {
		this.isJson = isJson;
	}

	public String getResultJson() {
		return resultJson;
	}

	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}

	/**
	 * Nulls the result, balance, validate code, upgrade, transaction, order, payload, signKey,
	 * feeCode, remark hash, email and product fields, so one object can be reused for the next
	 * exchange without stale values. It keeps the header fields from application to sign, the
	 * card, name, A to C balance, user, settlement, token, payMode and distance fields, and isJson
	 * and resultJson. Example: after setJSONData("x") and then cleanValue, getJSONData returns
	 * null while isJson still returns true.
	 */
	public void cleanValue() {
		mBalance = null;

		mMoney = null;

		mTransactionSet = null;
		orderId = null;

		data = null;
		dataType = null;
		flag = null;

		mResult_value = null;
		mResult_message = null;

		mSuccess_Value = null;

		mValidateCode = null;

		mUpdateVersion = null;
		mUpdateUrl = null;
		mUpdateMust = null;

		mTransDate = null;
		mTransTime = null;
		mTransLogNo = null;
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
	 * Every field starts at its declared default: all strings are null and isJson is false.
	 */
	public IpayXMLData() {
		super();
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getApplication() {
		return application;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsType() {
		return osType;
	}

	public void setAppUser(String appUser) {
		this.appUser = appUser;
	}

	public String getAppUser() {
		return appUser;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientType() {
		return clientType;
	}

	/**
	 * Writes the field imei; the accessors use the upper-case name IMEI.
	 */
	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getIMEI() {
		return imei;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}

	/**
	 * 设置结果标志的值
	 * 
	 * @param result
	 *            结果标志的值
	 */
	public void setResultValue(String result) {
		mResult_value = result;
	}

	/**
	 * 设置提示信息
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void setResultMessage(String msg) {
		mResult_message = msg;
	}

	/**
	 * 设置card_success属性值
	 * 
	 * @param successValue
	 *            card_success属性值
	 */
	public void setSuccessValue(String successValue) {
		mSuccess_Value = successValue;
	}

	/**
	 * 设置balance属性值
	 * 
	 * @param balanceValue
	 *            balance属性值
	 */
	public void setBalanceValue(String balanceValue) {
		mBalance = balanceValue;
	}

	/**
	 * 设置Code
	 * 
	 * @param validateCode
	 *            验证码
	 */
	public void setValidateCode(String validateCode) {
		mValidateCode = validateCode;
	}

	/**
	 * 保存升级包的版本号
	 * 
	 * @param updateVersion
	 *            升级包的版本号
	 */
	public void setUpdateVersion(String updateVersion) {
		mUpdateVersion = updateVersion;
	}

	/**
	 * 设置升级包URL地址
	 * 
	 * @param updateUrl
	 *            升级包URL地址
	 */
	public void setUpdateUrl(String updateUrl) {
		mUpdateUrl = updateUrl;
	}

	/**
	 * 设置升级包是否要强制升级
	 * 
	 * @param updateMust
	 *            升级包是否要强制升级
	 */
	public void setUpdateMust(String updateMust) {
		mUpdateMust = updateMust;
	}

	/**
	 * 设置交易日期属性值
	 * 
	 * @param transDate
	 *            交易日期属性值
	 */
	public void setTransDate(String transDate) {
		mTransDate = transDate;
	}

	/**
	 * 设置交易时间属性值
	 * 
	 * @param transTime
	 *            交易时间属性值
	 */
	public void setTransTime(String transTime) {
		mTransTime = transTime;
	}

	/**
	 * 设置交易流水号属性值
	 * 
	 * @param transLogNo
	 *            交易流水号属性值
	 */
	public void setTransLogNo(String transLogNo) {
		mTransLogNo = transLogNo;
	}

	/**
	 * 设置交易金额属性值
	 * 
	 * @param money
	 *            交易金额属性值
	 */
	public void setMoney(String money) {
		mMoney = money;
	}

	/**
	 * 获取结果标志的值
	 * 
	 * @return 结果标志的值
	 */
	public String getResultValue() {
		return mResult_value;
	}

	/**
	 * 获取提示信息
	 * 
	 * @return 提示信息
	 */
	public String getResultMessage() {
		return mResult_message;
	}

	/**
	 * 获取card_success属性值
	 * 
	 * @return card_success属性值
	 */
	public String getSuccessValue() {
		return mSuccess_Value;
	}

	/**
	 * 获取balance属性值
	 * 
	 * @return balance属性值
	 */
	public String getBalanceValue() {
		return mBalance;
	}

	/**
	 * 获取验证码
	 * 
	 * @return 验证码
	 */
	public String getValidateCode() {
		return mValidateCode;
	}

	/**
	 * 获取升级包的版本号
	 * 
	 * @return 获取升级包的版本号
	 */
	public String getUpdateVersion() {
		return mUpdateVersion;
	}

	/**
	 * 获取升级包的URL
	 * 
	 * @return 升级包URL
	 */
	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	/**
	 * 获取升级包是否要强制升级
	 * 
	 * @return 升级包是否要强制升级
	 */
	public String getUpdateMust() {
		return mUpdateMust;
	}

	/**
	 * 获取交易日期属性值
	 * 
	 * @return 交易日期属性值
	 */
	public String getTransDate() {
		return mTransDate;
	}

	/**
	 * 获取交易时间属性值
	 * 
	 * @return 交易时间属性值
	 */
	public String getTransTime() {
		return mTransTime;
	}

	/**
	 * 获取交易流水号属性值
	 * 
	 * @return 交易流水号属性值
	 */
	public String getTransLogNo() {
		return mTransLogNo;
	}

	/**
	 * 获取交易金额属性值
	 * 
	 * @return 交易金额属性值
	 */
	public String getMoney() {
		return mMoney;
	}

	/**
	 * set name
	 * 
	 * @param name
	 *            姓名
	 */
	public void setName(String name) {

		mName = name;
	}

	/**
	 * get name
	 * 
	 * @return 姓名
	 */
	public String getName() {

		return mName;
	}

	/**
	 * set balanceA
	 * 
	 * @param balanceA
	 *            账户余额A
	 */
	public void setBalanceA(String balanceA) {

		mBalanceA = balanceA;
	}

	/**
	 * get balanceA
	 * 
	 * @return 账户余额A
	 */
	public String getBalanceA() {

		return mBalanceA;
	}

	/**
	 * set balanceB
	 * 
	 * @param balanceB
	 *            账户余额B
	 */
	public void setBalanceB(String balanceB) {

		mBalanceB = balanceB;
	}

	/**
	 * get balanceB
	 * 
	 * @return 账户余额B
	 */
	public String getBalanceB() {

		return mBalanceB;
	}

	/**
	 * set balanceC
	 * 
	 * @param balanceC
	 *            账户余额C
	 */
	public void setBalanceC(String balanceC) {

		mBalanceC = balanceC;
	}

	/**
	 * get balanceC
	 * 
	 * @return 账户余额C
	 */
	public String getBalanceC() {

		return mBalanceC;
	}

	/**
	 * setCardInfoList
	 * 
	 * @param cardInfoList
	 *            储蓄卡列表
	 */
	public void setCardInfoList(String cardInfoList) {

		mCardInfoList = cardInfoList;
	}

	/**
	 * getCardInfoList
	 * 
	 * @return 储蓄卡列表
	 */
	public String getCardInfoList() {

		return mCardInfoList;
	}

	/**
	 * set TransactionSet
	 * 
	 * @param transactionSet
	 *            交易记录集
	 */
	public void setTransSet(String transactionSet) {
		mTransactionSet = transactionSet;
	}

	/**
	 * get TransactionSet
	 * 
	 * @return 交易记录集
	 */
	public String getTransSet() {
		return mTransactionSet;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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

	public void setCashAmt(String cashAmt) {
		this.cashAmt = cashAmt;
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

	public void setCardTag(String cardTag) {
		this.cardTag = cardTag;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public void setDistance(String distance) {
		mDistance = distance;
	}

	public String getDistance() {
		return mDistance;
	}

	/**
	 * Stores the payload in data and also sets isJson to true, so any check of isJson sees true
	 * from here on. setDataType and setFlag leave the flag alone.
	 */
	public void setJSONData(String data) {
		this.data = data;
		setJson(true);
	}

	public String getJSONData() {
		return data;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return identity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setPrintInfo(String printInfo) {
		this.printInfo = printInfo;
	}

	public String getPrintInfo() {
		return printInfo;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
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

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns a field-by-field copy made by Object.clone. Every field is a String or a boolean, so
	 * reassigning a field on the copy does not change the original. The class implements
	 * Cloneable, so super.clone succeeds. Callers must cast the Object result back to IpayXMLData.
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

}
