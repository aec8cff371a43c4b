/*
 * Holds one device's audio tuning values as plain strings, written field by field through setters
 * and read back through getters. Nothing here parses, checks or defaults a value, so each field is
 * null until its setter runs. deviceType, factory and model can be written but have no getter, so
 * they are visible only in the toString output.
 */
package com.cylalix.audio.config.III;

/**
 * 本驱动的手机参数，字段名与manage.model.MobileConfig一致以便BeanUtil复制；"n"表示不设置该项
 */
public class MobileConfig {
	/**
	 * Every field keeps text exactly as given; no conversion to numbers happens in this class, so
	 * any string, including an empty one, is accepted.
	 */
	private String deviceType;
	private String factory;
	private String model;
	private String MinAmplitude;
	private String PCMBuffer;
	private String SampleRate;
	private String ResponseDelayFir;
	private String Timeout;
	private String PlayDelay;
	private String InitTrackArgs;
	private String _support_3675_only;
	private String MaxAmplitude;
	private String ResponseDelay;
	private String ResponsePreLength;
	private String PreLength;
	private String EndLength;
	private String immediate;

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	/**
	 * Each setter only stores the reference: a second call replaces the first value, and passing
	 * null clears the field.
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Bean tools take property names from the accessors: by the JavaBeans rule getMinAmplitude
	 * gives minAmplitude, while getPCMBuffer stays PCMBuffer because its first two letters are
	 * capitals.
	 */
	public String getMinAmplitude() {
		return MinAmplitude;
	}

	public void setMinAmplitude(String MinAmplitude) {
		this.MinAmplitude = MinAmplitude;
	}

	public String getPCMBuffer() {
		return PCMBuffer;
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

	public String getResponseDelayFir() {
		return ResponseDelayFir;
	}

	public void setResponseDelayFir(String ResponseDelayFir) {
		this.ResponseDelayFir = ResponseDelayFir;
	}

	public String getTimeout() {
		return Timeout;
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

	public String getInitTrackArgs() {
		return InitTrackArgs;
	}

	public void setInitTrackArgs(String InitTrackArgs) {
		this.InitTrackArgs = InitTrackArgs;
	}

	/**
	 * The accessors keep the field's leading underscore, so a bean tool sees this property as
	 * _support_3675_only.
	 */
	public String get_support_3675_only() {
		return _support_3675_only;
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

	public String getResponseDelay() {
		return ResponseDelay;
	}

	public void setResponseDelay(String ResponseDelay) {
		this.ResponseDelay = ResponseDelay;
	}

	public String getResponsePreLength() {
		return ResponsePreLength;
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

	public String getEndLength() {
		return EndLength;
	}

	public void setEndLength(String EndLength) {
		this.EndLength = EndLength;
	}

	/**
	 * Like the other getters, this returns null until its setter has been called.
	 */
	public String getImmediate() {
		return immediate;
	}

	public void setImmediate(String immediate) {
		this.immediate = immediate;
	}

	@Override
	public String toString() {
		// Lists all seventeen fields in declaration order and prints null for unset ones; this is
		// the only way to read deviceType, factory and model.
		return "MobileConfig[" + "deviceType=" + deviceType + ", " + "factory=" + factory + ", " + "model=" + model + ", " + "MinAmplitude=" + MinAmplitude + ", " + "PCMBuffer=" + PCMBuffer + ", " + "SampleRate=" + SampleRate + ", " + "ResponseDelayFir=" + ResponseDelayFir + ", " + "Timeout=" + Timeout + ", " + "PlayDelay=" + PlayDelay + ", " + "InitTrackArgs=" + InitTrackArgs + ", " + "_support_3675_only=" + _support_3675_only + ", " + "MaxAmplitude=" + MaxAmplitude + ", " + "ResponseDelay=" + ResponseDelay + ", " + "ResponsePreLength=" + ResponsePreLength + ", " + "PreLength=" + PreLength + ", " + "EndLength=" + EndLength + ", " + "immediate=" + immediate + "]";
	}
}
