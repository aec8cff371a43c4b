// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's modules.
package com.newland.mtype;

public enum ModuleType {
    COMMON_CARDREADER,
    COMMON_SWIPER,
    COMMON_ICCARD,
    COMMON_NCCARD,
    COMMON_PININPUT,
    COMMON_EMV,
    COMMON_QPBOC,
    COMMON_ME11EMV
}
