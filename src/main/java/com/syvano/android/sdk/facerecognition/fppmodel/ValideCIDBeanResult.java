/*
 * Serializable holder for an int match result, a return code and message, and a version string,
 * each set and read through plain accessors.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class ValideCIDBeanResult implements Serializable {

    /**
     * Stays 0 when never set, so an unset result cannot be told apart from an explicit 0.
     */
    private int matchResult;
    private String retCode;
    private String retMessage;
    private String version;

    public int getMatchResult() {
        return matchResult;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setMatchResult(int matchResult) {
        this.matchResult = matchResult;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * matchResult is quoted like the strings even though it is an int, so a value of 1 prints as
     * matchResult='1'.
     */
    @Override
    public String toString() {
        return "ValideCIDBeanResult{" +
                "matchResult='" + matchResult + '\'' +
                ", retCode='" + retCode + '\'' +
                ", retMessage='" + retMessage + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
