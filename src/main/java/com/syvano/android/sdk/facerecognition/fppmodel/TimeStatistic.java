/*
 * Holds a start and an end timestamp, set separately. getDiffTime reads end = 0 as not finished:
 * start 1000 and end 1500 give 500.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 一次计时：开始与结束时间（毫秒）
 */
public class TimeStatistic {

    private long startTime;
    private long endTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 未结束时为 0
     */
    public long getDiffTime() {
        return endTime == 0 ? 0 : endTime - startTime;
    }
}
