/*
 * Holds one transfer contact as seven string fields, each read and written through a plain getter
 * and setter with no checks, so a field stays null until its setter is called.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * Implements Serializable without a declared serialVersionUID, so the runtime derives one from the
 * class shape, and adding or removing a member can make copies serialized earlier unreadable.
 */
public class TransferSuperPaycontactsInfo implements Serializable {

    private String id;

    private String itCardId;

    private String itAdress;

    private String itMobile;

    private String isSelf;

    private String itName;

    private String mobileNo;

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getItCardId() {
        return itCardId;
    }

    public void setItCardId(String itCardId) {
        this.itCardId = itCardId;
    }

    public String getItAdress() {
        return itAdress;
    }

    public void setItAdress(String itAdress) {
        this.itAdress = itAdress;
    }

    public String getItMobile() {
        return itMobile;
    }

    public void setItMobile(String itMobile) {
        this.itMobile = itMobile;
    }


    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }


    public String getItName() {
        return itName;
    }

    public void setItName(String itName) {
        this.itName = itName;
    }


    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

}
