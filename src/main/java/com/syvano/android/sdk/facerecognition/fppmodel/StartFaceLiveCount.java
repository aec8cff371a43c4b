/*
 * Upload record with one set-only field: the id of the button that started the liveness check.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 点击开始活体检测的统计记录（mid BCC01）
 */
public class StartFaceLiveCount extends BaseUploadInfoDB {

    private String checkAliveButtonId;

    public void setCheckAliveButtonId(String checkAliveButtonId) {
        this.checkAliveButtonId = checkAliveButtonId;
    }
}
