/*
 * BlueManager reports connect results (1 or 0) and disconnects (2) through conDeviceState, and
 * calls deviceNoConnect when a disconnect is asked for without a connection.
 */
package com.zenrebex.anf01.lib.inter;

import com.zenrebex.anf01.lib.model.AFBleDevice;

/**
 * 蓝牙状态监听
 */
public interface BlueStateListener {
    /**
     * @param status 1:发现设备；0:扫描结束
     */
    void scanDeviceState(int status, AFBleDevice device);

    /**
     * @param status 0:连接失败；1:连接成功；2:连接断开
     */
    void conDeviceState(int status, AFBleDevice device);

    void deviceNoConnect();
}
