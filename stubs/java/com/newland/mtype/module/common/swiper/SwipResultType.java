// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the outcome of a swipe.
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
    SUCCESS,
    TIMEOUT
}
