/*
 * One sdk element of assets/config.xml, filled by XmlUtil.getSDKConfig: the driver class names,
 * its parameter file, a baud code and the default flag.
 */
package com.cylalix.audio.manage.model;

/**
 * assets/config.xml中的一个音频驱动(sdk)项
 */
public class SdkBean {
	private String targetClass;
	private String configClass;
	private String mobileConfigClass;
	/** 该驱动的手机参数文件(assets) */
	private String configFile;
	private int baudrate;
	/**
	 * Set only when the default attribute equals "true"; such beans skip parameter-file reading
	 * and become the fallback entry instead.
	 */
	private boolean defaultSDK;

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public String getConfigClass() {
		return configClass;
	}

	public void setConfigClass(String configClass) {
		this.configClass = configClass;
	}

	public String getMobileConfigClass() {
		return mobileConfigClass;
	}

	public void setMobileConfigClass(String mobileConfigClass) {
		this.mobileConfigClass = mobileConfigClass;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	public boolean isDefaultSDK() {
		return defaultSDK;
	}

	public void setDefaultSDK(boolean defaultSDK) {
		this.defaultSDK = defaultSDK;
	}
}
