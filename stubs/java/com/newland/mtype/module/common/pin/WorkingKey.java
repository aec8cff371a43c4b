// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): a working key by its index in the reader.
package com.newland.mtype.module.common.pin;

public class WorkingKey {
    private int index;

    public WorkingKey(int index) {
        this.index = index;
    }
}
