// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): which tracks to read.
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
    READ_SECOND_TRACK,
    READ_THIRD_TRACK
}
