// Stand-in for the P27 reader SDK's device entry (vendor Bluetooth transport, absent): name and address of one reader.
package com.zaldalia.p27.lib.bluetooth4;

public class DcBleDevice {

    private String name;
    private String address;
    private String rssi;

    public DcBleDevice(String name, String address, String rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }
}
