// Stand-in for the P27 reader SDK's BLE event (vendor Bluetooth transport, absent): action, status, message and payload of one event.
package com.zaldalia.p27.lib.bluetooth4;

public class DcBle {

    private int action;
    private int status;
    private String msg;
    private Object biz;

    public DcBle(int action, int status, String msg, Object biz) {
        this.action = action;
        this.status = status;
        this.msg = msg;
        this.biz = biz;
    }

    public int getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getBiz() {
        return biz;
    }
}
