/*
 * Carries an int status code and an optional string payload as one serializable object.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class EventUI implements Serializable {
    /**
     * Has no setter, so the status is fixed by the constructor; the one-argument constructor
     * leaves data null.
     */
    private int staus;
    private  String data;

    public EventUI(int staus) {
        this.staus = staus;
    }

    public EventUI(int staus, String data) {
        this.staus = staus;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getStaus() {
        return staus;
    }

    public void setData(String data) {
        this.data = data;
    }

}
