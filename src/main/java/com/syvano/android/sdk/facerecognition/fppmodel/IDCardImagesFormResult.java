/*
 * Holds a result code, a message and a success flag. No constructor or setter in the class assigns
 * them, so they stay null, null and false unless set from outside its methods. Only resultCode has
 * a getter.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class IDCardImagesFormResult implements Serializable {

    private String resultCode;
    private String resultMessage;
    private boolean success;

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "IDCardImagesFormResult{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMessage='" + resultMessage + '\'' +
                ", success=" + success +
                '}';
    }
}
