package com.cylalix.usb.manage;

import com.cylalix.comm.inter.ICommunication;

/**
 * USB设备管理接口
 */
public interface USBManageInterface<T, V, D> extends ICommunication<T, V, D> {
}
