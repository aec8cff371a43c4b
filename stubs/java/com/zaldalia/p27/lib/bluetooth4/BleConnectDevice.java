// Stand-in for the P27 reader SDK's Bluetooth 4.0 link (vendor transport, absent): events go to the DcBleListener, frames to the same reader as the 3.0 link.
package com.zaldalia.p27.lib.bluetooth4;

import android.content.Context;

import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;

import java.util.List;

public class BleConnectDevice {

    private Context context;
    private DcBleListener listener;
    private ConnectDevice link = new ConnectDevice();

    public BleConnectDevice(Context context) {
        this.context = context;
    }

    public void setDcBleListener(DcBleListener listener) {
        this.listener = listener;
    }

    /**
     * No reader is in radio range of a run, so the scan ends with no device found (action 9).
     */
    public void startScan(List<String> uuidList, long outTime) {
        listener.onComplete(new DcBle(9, 0, "stopScan", null));
    }

    public void stopScan() {
        listener.onComplete(new DcBle(9, 0, "stopScan", null));
    }

    public void connect(String address) {
        link.connectDevice(address, context, 0);
        if (link.isDeviceConnected()) {
            listener.onComplete(new DcBle(6, 0, "init ok", link.getConnDevice()));
        } else {
            listener.onComplete(new DcBle(10, 105, "connect fail", address));
        }
    }

    public void disConnect(String address) {
        link.disconnectDevice();
        listener.onComplete(new DcBle(5, 0, "disconnect", null));
    }

    public byte[] sendData(byte[] order, int outTime) {
        return link.sendData(order, outTime);
    }
}
