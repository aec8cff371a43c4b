/*
 * Holds the payment fields read from a scheme link, on top of the action from SchemeBaseData.
 * Every field except payBranch is a String with both a getter and a setter. payBranch is an int
 * with only a setter, so code that works through getters never sees it. Being Serializable, an
 * instance can be passed whole between screens in an Intent extra.
 */
package com.vallanor.impay.scheme.data;

/**
 * 支付参数：SchemePayController用反射检查每个String字段都有get方法且不为空
 */
public class SchemePayParams extends SchemeBaseData {

	/**
	 * A fixed version id: a serialized copy can be read back as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String partnerId;// 商家id
	private String partnerName;// 商家名称
	private String orderId;// 商家单号id
	private String productName;// 商品名称
	private String payMethods;// 支付类型
	/**
	 * Kept as text, exactly as it came in the link; nothing here turns it into a number.
	 */
	private String amount;// 支付金额
	private String phone;// 支付手机号码
	private String sence;// 支付场景号码
	private String timestramp;// 时间戳
	private String notifyUrl;// 商家通知URL
	private String notifyServer;// 支付结果回调接口
	private String sign;// 签名
	private String subPartnerId;// 子商家id
	private String params;// 附加参数
	private String productId;// 产品id
	/**
	 * Defaults to 0 until setPayBranch is called, and it is the only field that cannot be read
	 * back through a getter.
	 */
	private int payBranch;// 分配类型

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPayMethods() {
		return payMethods;
	}

	public void setPayMethods(String payMethods) {
		this.payMethods = payMethods;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSence() {
		return sence;
	}

	public void setSence(String sence) {
		this.sence = sence;
	}

	public String getTimestramp() {
		return timestramp;
	}

	public void setTimestramp(String timestramp) {
		this.timestramp = timestramp;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getNotifyServer() {
		return notifyServer;
	}

	public void setNotifyServer(String notifyServer) {
		this.notifyServer = notifyServer;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSubPartnerId() {
		return subPartnerId;
	}

	public void setSubPartnerId(String subPartnerId) {
		this.subPartnerId = subPartnerId;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPayBranch(int payBranch) {
		this.payBranch = payBranch;
	}
}
