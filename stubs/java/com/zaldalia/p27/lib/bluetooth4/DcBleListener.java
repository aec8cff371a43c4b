// Stand-in for the P27 reader SDK's BLE event callback (vendor Bluetooth transport, absent).
package com.zaldalia.p27.lib.bluetooth4;

public interface DcBleListener {

    void onComplete(DcBle dcBle);
}
