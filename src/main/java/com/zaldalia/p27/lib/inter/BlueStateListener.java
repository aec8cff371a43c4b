package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

/**
 * 蓝牙状态监听
 */
public interface BlueStateListener {

    /**
     * 扫描状态
     *
     * @param state  1:发现设备；0:扫描结束
     * @param device 发现的设备（扫描结束时为null）
     */
    void scanDeviceState(int state, DcBleDevice device);

    /**
     * 连接状态
     *
     * @param state  0:连接失败；1:连接成功；2:连接断开
     * @param device 设备
     */
    void conDeviceState(int state, DcBleDevice device);

    /**
     * 没有连接设备
     */
    void deviceNoConnect();
}
