/*
 * Holds one status string that can be set; this class exposes no getter.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 身份证认证结果回调：status "0" 完成，"2" 退出
 */
public class IdCardCallback {

    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
