// Stands for the Newland SDK's Bluetooth link parameters (com.newland.mtypex, absent).
package com.newland.mtypex.bluetooth;

public class BlueToothV100ConnParams {
    private String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
