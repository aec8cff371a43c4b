/*
 * Gathers six strings (user_gid, name, idcard, delta and two image values) into one serializable
 * bean that callers fill through setters and read through getters. toString prints every field, so
 * its output includes the name and ID number in full and grows with the size of the image strings.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class IDCardImagesForm implements Serializable{

    private String user_gid;
    private String name;
    private String idcard;
    private String delta;
    private String image_best;
    private String image_idcard1;

    public String getDelta() {
        return delta;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getImage_best() {
        return image_best;
    }

    public String getImage_idcard1() {
        return image_idcard1;
    }

    public String getName() {
        return name;
    }

    public String getUser_gid() {
        return user_gid;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setImage_best(String image_best) {
        this.image_best = image_best;
    }

    public void setImage_idcard1(String image_idcard1) {
        this.image_idcard1 = image_idcard1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_gid(String user_gid) {
        this.user_gid = user_gid;
    }

    /**
     * A null field prints inside quotes, e.g. name='null', so in this output an unset value cannot
     * be told apart from the text "null".
     */
    @Override
    public String toString() {
        return "IDCardImagesForm{" +
                "user_gid='" + user_gid + '\'' +
                ", name='" + name + '\'' +
                ", idcard='" + idcard + '\'' +
                ", delta='" + delta + '\'' +
                ", image_best='" + image_best + '\'' +
                ", image_idcard1='" + image_idcard1 + '\'' +
                '}';
    }
}
