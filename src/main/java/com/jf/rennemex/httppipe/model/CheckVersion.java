/*
 * Holds three strings, appuser, platform and old, behind plain getters and setters with no checks,
 * so any field left unset stays null.
 */
package com.jf.rennemex.httppipe.model;

/**
 * 检查版本VO
 */
public class CheckVersion {
    private  String appuser;
    private String platform;
    private  String old;

    public String getAppuser() {
        return appuser;
    }

    public void setAppuser(String appuser) {
        this.appuser = appuser;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOld() {
        return old;
    }

    public void setOld(String old) {
        this.old = old;
    }
}
