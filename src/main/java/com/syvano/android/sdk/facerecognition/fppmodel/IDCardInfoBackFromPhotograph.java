/*
 * Read-only holder for five strings. Only issued_by and valid_date have getters, while request_id,
 * side and time_used show up only in toString. No setter exists, so the values must be put in from
 * outside this class's methods.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class IDCardInfoBackFromPhotograph implements Serializable {

    private String issued_by;
    private String request_id;
    private String side;
    private String time_used;
    private String valid_date;

    public String getIssued_by() {
        return issued_by;
    }

    public String getValid_date() {
        return valid_date;
    }

    @Override
    public String toString() {
        return "IDCardInfoBackFromPhotograph{" +
                "issued_by='" + issued_by + '\'' +
                ", request_id='" + request_id + '\'' +
                ", side='" + side + '\'' +
                ", time_used='" + time_used + '\'' +
                ", valid_date='" + valid_date + '\'' +
                '}';
    }
}
