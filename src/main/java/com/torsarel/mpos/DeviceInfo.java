/*
 * Plain holder for a discovered reader. Name can only be set through the two-argument constructor,
 * and deviceChannel stays 0 until setDeviceChannel is called.
 */
package com.torsarel.mpos;

/**
 * 刷卡设备信息：名称、地址及通讯通道（1：蓝牙）
 */
public class DeviceInfo {
	private String name;
	private String address;
	private int deviceChannel;

	public DeviceInfo() {
	}

	public DeviceInfo(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDeviceChannel() {
		return deviceChannel;
	}

	public void setDeviceChannel(int deviceChannel) {
		this.deviceChannel = deviceChannel;
	}
}
