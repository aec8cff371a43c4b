package com.dralero.mpos.bluetooth;

/**
 * 搜索到的蓝牙设备：名称与地址
 */
public class MposDevice {

	private String name;
	private String address;

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
