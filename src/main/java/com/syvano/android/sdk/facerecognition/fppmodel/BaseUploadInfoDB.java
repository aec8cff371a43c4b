/*
 * Holds ten string values for one upload record as a plain mutable bean, with one getter and one
 * setter per field and no other logic. Nothing is checked or converted, so ctime, latitude and
 * longitude stay as text, and any parsing or formatting is left to whoever fills or reads the
 * object.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

public class BaseUploadInfoDB {

    private String appid;
    private String ch;
    private String ch_biz;
    private String ch_sub;
    private String ctime;
    private String ugid;
    private String zuid;
    /**
     * latitude and longitude are separate fields, so setting one leaves the other unchanged; a
     * caller writing a position must set both.
     */
    private String latitude;
    private String longitude;
    private String mid;

    public String getAppid() {
        return appid;
    }

    public String getCh() {
        return ch;
    }

    public String getCh_biz() {
        return ch_biz;
    }

    public String getCh_sub() {
        return ch_sub;
    }

    public String getCtime() {
        return ctime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMid() {
        return mid;
    }

    public String getUgid() {
        return ugid;
    }

    public String getZuid() {
        return zuid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setCh_biz(String ch_biz) {
        this.ch_biz = ch_biz;
    }

    public void setCh_sub(String ch_sub) {
        this.ch_sub = ch_sub;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUgid(String ugid) {
        this.ugid = ugid;
    }

    public void setZuid(String zuid) {
        this.zuid = zuid;
    }
}
