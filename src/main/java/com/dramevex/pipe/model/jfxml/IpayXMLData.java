/*
 * Holds, as plain String fields with getters and setters, both the request header values
 * (application, version, OS type, user, client type, device id, sign) and the values read from a
 * response, such as result code and message, balances, transaction date, time and serial number,
 * order data and update data. No setter checks or converts its input, so numbers and dates stay in
 * whatever text form the caller supplies. cleanValue nulls a subset of the response and
 * transaction fields so one instance can be reused for the next call, while the header fields keep
 * their values. clone makes a field-by-field copy. setJSONData is the only setter that also
 * changes a second field, raising the isJson flag.
 */
package com.dramevex.pipe.model.jfxml;

public class IpayXMLData implements Cloneable {
	// 应用
	private String application = null;
	// 版本
	private String version = null;
	// 系统类型
	private String osType = null;
	// 用户名称
	private String appUser = null;
	// 设备类型
	private String clientType = null;
	// 设备ID
	private String imei = null;
	// 签名
	private String sign = null;

	// 返回状态，用来判断是否成功取得数据：SUCCESS表示成功，其它为失败
	private String mResult_value = null;
	// 状态描述
	private String mResult_message = null;
	// 支付成功标示，1：成功，其他为失败
	private String mSuccess_Value = null;
	// 公交卡余额
	private String mBalance = null;
	/**
	 * The validation code and the three update fields are reachable only through their setters and
	 * getters, and cleanValue resets all four to null.
	 */
	private String mValidateCode = null;
	private String mUpdateVersion = null;
	private String mUpdateUrl = null;
	private String mUpdateMust = null;

	// 日期，格式为yyyyMMdd
	private String mTransDate = null;
	// 时间，格式为HHmmss
	private String mTransTime = null;
	// 交易流水号
	private String mTransLogNo = null;
	/**
	 * cleanValue clears mMoney but not mName, so a name keeps its value when the instance is
	 * reused.
	 */
	private String mMoney = null;
	private String mName = null;

	/**
	 * mBalanceA and mBalanceB, like mBalanceC, are left alone by cleanValue, unlike mBalance,
	 * which it nulls.
	 */
	private String mBalanceA = null;
	private String mBalanceB = null;
	// 流量卡账户余额
	private String mBalanceC = null;
	/**
	 * In this group, cleanValue nulls mTransactionSet (exposed as setTransSet/getTransSet),
	 * orderId and orderAmt, and keeps mCardInfoList and mDistance.
	 */
	private String mCardInfoList = null;
	private String mTransactionSet = null;
	private String orderId = null;
	private String mDistance = null;
	private String orderAmt = null;

	/**
	 * cleanValue resets productid and email but keeps cashAmt, userName and realName.
	 */
	private String productid	= null;
	//充值金额
	private String cashAmt		= null;
	//分账号
	private String userName		= null;
	//真实姓名
	private String realName		= null;
	private String email 	= null;
	
	//最后一条明细
	private String lastDetail = null;
	//明细数
	private String detailCnt = null;
	//真实金额
	private String realAmt = null;
	
	//银行简称
	private String payMode = null;
	//手机银行标记
	private String token = null;
	//增值业务-交易凭证图片数据
	private String data = null;
	//增值业务-交易凭证图片类型
	private String dataType = null;
	//增值业务，标识付款方
	private String flag = null;
	// 银行账号对应的身份证号
	private String identity = null;
	// 账户属性
	private String type = null;
	// 打印返回数据
	private String printInfo = null;
	
	//获取个性化签名密匙
	private String signKey = null;
	//是否json格式
	private boolean isJson = false;
	
	
	/**
	 * cleanValue does not touch either card field.
	 */
	private String cardIdx; // 用户编号
	private String cardTag; // 绑卡时输入的预留信息
	
	/*支付密码*/
    private String feeCode = null;
    
    /**
     * cleanValue resets this to null, as it does feeCode.
     */
    private String orderRemarkHash = null;
    
    /**
     * Holds a result string separate from the data field. cleanValue leaves it, so an earlier
     * result stays readable until it is replaced.
     */
    private String resultJson;
    
    /**
     * The four status and settlement fields below are outside cleanValue and keep their values
     * when the instance is reused.
     */
    private String userStatus = null;

    private String bindStatus = null;

    private String settlementAccount = null;

    private String settlementName = null;
	
	/**
	 * Starts false and changes only through setJson or setJSONData. cleanValue does not reset it,
	 * so after setJSONData and then cleanValue the flag is still true while getJSONData returns
	 * null.
	 */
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
	 * Nulls the per-response fields (result, success flag, balance, validation and update fields,
	 * transaction date, time, serial number and set, order id and amount), the data, dataType and
	 * flag fields, signKey, feeCode, orderRemarkHash, email and productid. It keeps the header
	 * fields, mName, balances A to C, the card, user and settlement fields, resultJson and isJson.
	 * For example, after a call getResultValue() returns null but getApplication() is unchanged.
	 */
	public void cleanValue() {
		this.mMoney = null;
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
	 * The IMEI accessors use a different capitalisation from the imei field they read and write.
	 */
	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getIMEI() {
		return this.imei;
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
	 * This and the following setters write the m-prefixed fields under names without the prefix;
	 * for example, setBalanceValue fills mBalance.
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
		this.mTransDate = transDate;
	}

	public void setTransTime(String transTime) {
		this.mTransTime = transTime;
	}

	public void setTransLogNo(String transLogNo) {
		this.mTransLogNo = transLogNo;
	}

	public void setMoney(String money) {
		mMoney = money;
	}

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

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setBalanceA(String balanceA) {
		this.mBalanceA = balanceA;
	}

	public String getBalanceA() {
		return this.mBalanceA;
	}

	public void setBalanceB(String balanceB) {
		this.mBalanceB = balanceB;
	}

	public String getBalanceB() {
		return mBalanceB;
	}

	public void setBalanceC(String balanceC) {
		this.mBalanceC = balanceC;
	}

	public String getBalanceC() {
		return mBalanceC;
	}

	public void setCardInfoList(String cardInfoList) {
		this.mCardInfoList = cardInfoList;
	}

	public String getCardInfoList() {
		return mCardInfoList;
	}

	/**
	 * These are shortened accessor names for mTransactionSet.
	 */
	public void setTransSet(String transactionSet) {
		this.mTransactionSet = transactionSet;
	}

	public String getTransSet() {
		return this.mTransactionSet;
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
		this.mDistance = distance;
	}
	public String getDistance() {
		return mDistance;
	}

	/**
	 * 设置数据并标记为json格式
	 * @param data
	 */
	public void setJSONData(String data) {
		// Writes the same data field that cleanValue clears. setJson(true) is called even for a
		// null or empty argument, so the flag does not depend on the content.
		this.data = data;
		this.setJson(true);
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
	/**
	 * 打印信息
	 */
	public void setPrintInfo(String printInfo) {
		this.printInfo = printInfo;
	}
	/**
	 * 打印信息
	 */
	public String getPrintInfo() {
		return printInfo;
	}
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}
	public String getSignKey() {
		return signKey;
	}
	
	/**
	 * 设置支付密码
	 */
	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}
	/**
	 * 获取支付密码
	 */
	public String getFeeCode() {
		return feeCode;
	}
	/**
	 * 获取订单备注
	 */
	public String getOrderRemarkHash() {
		return this.orderRemarkHash;
	}
	/**
	 * 设置订单备注
	 */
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
	@Override
	public Object clone() {
		// Object.clone copies every field. Since the fields are Strings and a boolean, changing a
		// field on the copy leaves the original as it was. The class implements Cloneable, so
		// super.clone does not throw here and the catch branch returning null is not reached.
		IpayXMLData o = null;
        try{
             o = (IpayXMLData)super.clone();
        }catch(CloneNotSupportedException e){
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
