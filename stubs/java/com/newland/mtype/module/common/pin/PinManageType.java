// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the key scheme.
package com.newland.mtype.module.common.pin;

public enum PinManageType {
    MKSK
}
