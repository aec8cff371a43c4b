// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): how the account enters the PIN block.
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    JIFUBAO
}
