/*
 * Plain holder of year, month and day as separate strings, exposing getters only.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 身份证正面识别出的出生日期
 */
public class Birthday {

    private String year;
    private String month;
    private String day;

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }
}
