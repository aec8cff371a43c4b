package com.cylalix.usb.util;

/**
 * 向USBConnHandler发消息的类：1发现设备，2获得权限，3权限被拒，4设备拔出，6卡插入，7卡拔出
 */
public interface IUSBMsg {
}
