/*
 * Holds nine header strings for a request, each written through its own setter. The class has no
 * getters and no constructor arguments, so every field starts as null until its setter is called.
 */
package com.vallanor.impay.volleynetwork;

/**
 * 请求报文JFPay节点的属性：RequestString按声明顺序把每个字段写成一个属性，字段都不能为null
 */
public class HeadStringInfo {

	private String application;
	private String version;
	private String osType;
	private String appUser;
	private String clientType;
	private String mobileSerialNum;
	private String phone;
	private String token;
	private String userIP;

	/**
	 * Each setter only stores its argument. None checks for null, so a field that is never set
	 * stays null.
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setAppUser(String appUser) {
		this.appUser = appUser;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setMobileSerialNum(String mobileSerialNum) {
		this.mobileSerialNum = mobileSerialNum;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}
}
