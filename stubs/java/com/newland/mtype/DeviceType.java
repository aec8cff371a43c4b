// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader models (ME11 audio, ME30 Bluetooth with PIN pad).
package com.newland.mtype;

public enum DeviceType {
    ME11,
    ME30
}
