// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the PIN keyed on the reader.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEvent;

public class PinInputEvent implements DeviceEvent {
    private byte[] encrypPin;
    private byte[] ksn;

    public PinInputEvent(byte[] encrypPin, byte[] ksn) {
        this.encrypPin = encrypPin;
        this.ksn = ksn;
    }

    public boolean isSuccess() {
        return encrypPin != null;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public byte[] getKsn() {
        return ksn;
    }
}
