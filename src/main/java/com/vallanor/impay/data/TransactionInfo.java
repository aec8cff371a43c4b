/*
 * Holds one transaction record as strings with plain accessors. The exceptions are setTransDate
 * and setTransTime, which reformat compact digit strings for display when the length matches, so
 * the getters return the formatted value and not the input. Several fields have more than one
 * name: status is reached through both getStatus and getTransStatus, and id, name, type, amount,
 * account and number are reached through Trans-prefixed accessors.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * TransactionInfo：交易明细数据结构
 * 
 */
public class TransactionInfo implements Serializable {


	private static final long serialVersionUID = 1L;
    private String	name;		/*交易名称*/
	private String	type;		/*交易类型*/
	private String	date;		/*交易日期*/
	private String	status;		/*交易状态*/
	private String	amount;		/*交易金额*/
	private String	time;		/*交易时间*/
	private String 	account;    /*交易账号*/
	private String description; /*交易商户描述*/
	private String	id;		/*交易唯一标识*/
	private String totalAmount; /*交易全额*/
	private String fee; /*交易手续费*/
	private String number; /*交易卡个数*/
	private String orderId;
	private String localLogNo;
	private String productId;
	private String merchantId;
	private String payTag;
	private String backStatus;
	private String balance;	// 余额

	public String getBackStatus() {
		return backStatus;
	}

	public void setBackStatus(String backStatus) {
		this.backStatus = backStatus;
	}

	public String getPayTag() {
		return payTag;
	}

	public void setPayTag(String payTag) {
		this.payTag = payTag;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * getStatus/setStatus and getTransStatus/setTransStatus read and write the same status field.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocalLogNo() {
		return localLogNo;
	}

	public void setLocalLogNo(String localLogNo) {
		this.localLogNo = localLogNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}	
	
	/**
	 * id has no getId or setId; it is reached only through this pair and getTransId.
	 */
	public void setTransId(String id){
		this.id = id;
	}
	
	public String getTransId(){
		return id;
	}	
	
	public void setTransName(String name){
		this.name = name;
	}
	
	public String getTransName(){
		return name;
	}
	
	public void setTransType(String type){
		this.type = type;
	}
	
	public String getTransType(){
		return type;
	}
	
	// yyyyMMdd 格式化为 yyyy/MM/dd
	public void setTransDate(String date){
		// Only a string of exactly 8 characters is split 4/2/2, so "12345678" becomes
		// "1234/56/78". Any other length is stored unchanged, and no check is made that the
		// characters are digits. A null date throws NullPointerException at length().
		if(date.length() == 8){
			this.date = date.substring(0,4);
			this.date += "/";
			this.date += date.substring(4,6);
			this.date += "/";
			this.date += date.substring(6,8);
		}else{
			this.date = date;
		}
	}
	
	/**
	 * Returns the slash-separated form when setTransDate received 8 characters, so the compact
	 * input cannot be read back from here.
	 */
	public String getTransDate(){
		return date;
	}
	
	public void setTransStatus(String status){
		this.status = status;
	}
	
	public String getTransStatus(){
		return status;
	}
	
	public void setTransAmount(String amount){
		this.amount = amount;
	}
	
	public String getTransAmount(){
		return amount;
	}
	
	public void setTransAccount(String account){
		this.account = account;
	}
	
	public String getTransAccount(){
		return account;
	}	
	
	public String getBalance(){
		return balance;
	}
	
	public void setBalance(String balance){
		this.balance = balance;
	}	
	
	// HHmmss 格式化为 HH:mm:ss
	public void setTransTime(String time){
		// Same rule for exactly 6 characters split 2/2/2, so "123456" becomes "12:34:56". Other
		// lengths are stored as given, and a null time throws at length().
		if (time.length() == 6){
			this.time = time.substring(0,2);
			this.time += ":";
			this.time += time.substring(2,4);
			this.time += ":";
			this.time += time.substring(4,6);
		}else{
			this.time = time;
		}
	}
	
	public String getTransTime(){
		return time;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setTotalAmount(String totalAmount){
		this.totalAmount = totalAmount;
	}
	
	public String getTotalAmount(){
		return totalAmount;
	}
	
	public void setFee(String fee){
		this.fee = fee;
	}
	
	public String getFee(){
		return fee;
	}	
	
	public String getTransNumber(){
		return number;
	}
	
	public void setTransNumber(String number){
		this.number = number;
	}
	
	@Override
	public String toString() {
		// Lists every field, printing unset ones as the text null and showing date and time in
		// their reformatted display form.
		return "TransactionInfo [name=" + name + ", type=" + type + ", date="
				+ date + ", status=" + status + ", amount=" + amount + ", time="
				+ time + ", account=" + account + ", description="
				+ description + ", id=" + id + ", totalAmount=" + totalAmount
				+ ", fee=" + fee + ", number=" + number + ", orderId="
				+ orderId + ", localLogNo=" + localLogNo + ", productId=" + productId
				+ ", merchantId=" + merchantId + ", payTag=" + payTag
				+ ", backStatus=" + backStatus + ",balance=" + balance + "]";
	}	
}
