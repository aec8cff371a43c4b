/*
 * Mutable bean of eight string fields, each with a getter and setter; fields stay null until set.
 * Birthday here is a single string, not the Birthday type. The property names match
 * IdCardStatistic's eight identity setters, so values can be copied field by field.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 身份证表单信息（识别后可编辑，提交与统计都用它）
 */
public class IDCardInfoForm {

    private String name;
    private String gender;
    private String birthday;
    private String race;
    private String address;
    /**
     * Stored as given; no check is made here, and IdCardValidator.isValid can test an 18-character
     * number.
     */
    private String id_card_number;
    private String issued_by;
    /**
     * Free text; no date format is enforced.
     */
    private String valid_date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public String getIssued_by() {
        return issued_by;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }
}
