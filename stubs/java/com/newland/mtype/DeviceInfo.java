// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): what the reader says of itself.
package com.newland.mtype;

public class DeviceInfo {
    private DeviceType pid;
    private String ksn;
    private String csn;

    public DeviceInfo(DeviceType pid, String ksn, String csn) {
        this.pid = pid;
        this.ksn = ksn;
        this.csn = csn;
    }

    public DeviceType getPID() {
        return pid;
    }

    public String getKSN() {
        return ksn;
    }

    public String getCSN() {
        return csn;
    }
}
