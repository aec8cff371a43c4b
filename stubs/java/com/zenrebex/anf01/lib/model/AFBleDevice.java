// Stand-in for the ANF01 reader SDK's device entry (vendor Bluetooth transport, absent): name and address of one reader.
package com.zenrebex.anf01.lib.model;

public class AFBleDevice {

    private String name;
    private String address;

    public AFBleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
