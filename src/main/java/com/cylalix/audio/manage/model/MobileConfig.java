/*
 * Serializable record of one phone's audio parameters for one reader type, plus the driver that
 * carries them. The public string fields come from a driver's parameter file, where "n" leaves a
 * setting unset. XmlUtil.getMobileConfigs then stamps on the driver class names and baud code from
 * the matching SdkBean, while addDefaultConfig builds entries that carry only class names and have
 * defaultSDK set. XmlUtil looks entries up by deviceType and copies the default entry when a
 * device has no entry of its own.
 */
package com.cylalix.audio.manage.model;

import java.io.Serializable;

/**
 * 一台手机对一种设备(PN)的音频参数，以及承载它的驱动类名；"n"表示不设置该项
 */
public class MobileConfig implements Serializable {
	/**
	 * Matched case-insensitively against the device PN in XmlUtil.getCurrentDeviceConfig; the copy
	 * made by getDefaultDeviceConfig gets it set to the requested PN.
	 */
	public String deviceType;
	public String factory;
	public String model;
	public String MinAmplitude;
	public String PCMBuffer;
	public String SampleRate;
	public String ResponseDelayFir;
	public String Timeout;
	public String PlayDelay;
	public String InitTrackArgs;
	public String _support_3675_only;
	public String MaxAmplitude;
	public String ResponseDelay;
	public String ResponsePreLength;
	public String PreLength;
	public String EndLength;
	public String immediate;
	/** 波特率代码：0为3675，3为14700 */
	private int baudrate;
	/**
	 * True on entries made by XmlUtil.addDefaultConfig; such entries are skipped when searching by
	 * PN and are the source of getDefaultDeviceConfig's copy.
	 */
	private boolean defaultSDK;
	/**
	 * Fully qualified driver class name, taken from the SdkBean or, when config.xml has no default
	 * sdk, from the built-in driver name in XmlUtil.
	 */
	private String targetClass;
	private String configClass;
	private String mobileConfigClass;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMinAmplitude() {
		return MinAmplitude;
	}

	public void setMinAmplitude(String MinAmplitude) {
		this.MinAmplitude = MinAmplitude;
	}

	public void setPCMBuffer(String PCMBuffer) {
		this.PCMBuffer = PCMBuffer;
	}

	public String getSampleRate() {
		return SampleRate;
	}

	public void setSampleRate(String SampleRate) {
		this.SampleRate = SampleRate;
	}

	public void setResponseDelayFir(String ResponseDelayFir) {
		this.ResponseDelayFir = ResponseDelayFir;
	}

	public void setTimeout(String Timeout) {
		this.Timeout = Timeout;
	}

	public String getPlayDelay() {
		return PlayDelay;
	}

	public void setPlayDelay(String PlayDelay) {
		this.PlayDelay = PlayDelay;
	}

	public void setInitTrackArgs(String InitTrackArgs) {
		this.InitTrackArgs = InitTrackArgs;
	}

	public void set_support_3675_only(String _support_3675_only) {
		this._support_3675_only = _support_3675_only;
	}

	public String getMaxAmplitude() {
		return MaxAmplitude;
	}

	public void setMaxAmplitude(String MaxAmplitude) {
		this.MaxAmplitude = MaxAmplitude;
	}

	public void setResponseDelay(String ResponseDelay) {
		this.ResponseDelay = ResponseDelay;
	}

	public void setResponsePreLength(String ResponsePreLength) {
		this.ResponsePreLength = ResponsePreLength;
	}

	public String getPreLength() {
		return PreLength;
	}

	public void setPreLength(String PreLength) {
		this.PreLength = PreLength;
	}

	public void setEndLength(String EndLength) {
		this.EndLength = EndLength;
	}

	public void setImmediate(String immediate) {
		this.immediate = immediate;
	}

	/**
	 * Copied from SdkBean.getBaudrate by getMobileConfigs; stays 0 on default-driver entries
	 * because addDefaultConfig does not set it.
	 */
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

	@Override
	public String toString() {
		// Lists every public string field plus baudrate, defaultSDK and targetClass; configClass
		// and mobileConfigClass are not printed.
		return "MobileConfig[" + "deviceType=" + deviceType + ", " + "factory=" + factory + ", " + "model=" + model + ", " + "MinAmplitude=" + MinAmplitude + ", " + "PCMBuffer=" + PCMBuffer + ", " + "SampleRate=" + SampleRate + ", " + "ResponseDelayFir=" + ResponseDelayFir + ", " + "Timeout=" + Timeout + ", " + "PlayDelay=" + PlayDelay + ", " + "InitTrackArgs=" + InitTrackArgs + ", " + "_support_3675_only=" + _support_3675_only + ", " + "MaxAmplitude=" + MaxAmplitude + ", " + "ResponseDelay=" + ResponseDelay + ", " + "ResponsePreLength=" + ResponsePreLength + ", " + "PreLength=" + PreLength + ", " + "EndLength=" + EndLength + ", " + "immediate=" + immediate + ", baudrate=" + baudrate + ", defaultSDK=" + defaultSDK + ", targetClass=" + targetClass + "]";
	}
}
