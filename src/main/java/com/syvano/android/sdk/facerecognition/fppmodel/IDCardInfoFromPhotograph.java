/*
 * Mutable serializable bean holding an ID card's address, gender, number, name and race, plus
 * request_id, side and time_used, all as strings, and the birthday as a separate Birthday object.
 * Every field has a getter and setter with no checks, and toString joins them all into one line.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class IDCardInfoFromPhotograph implements Serializable {

    private String address;
    /**
     * Birthday is the only field that is not a string. It is a type in this same package, and
     * toString prints it through its own toString, or as null when unset.
     */
    private Birthday birthday;
    private String gender;
    private String id_card_number;
    private String name;
    private String race;
    private String request_id;
    private String side;
    private String time_used;

    public String getAddress() {
        return address;
    }

    public Birthday getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public String getName() {
        return name;
    }

    public String getRace() {
        return race;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getSide() {
        return side;
    }

    public String getTime_used() {
        return time_used;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(Birthday birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setTime_used(String time_used) {
        this.time_used = time_used;
    }

    /**
     * String fields are wrapped in single quotes but birthday is not, so with both unset the
     * output reads birthday=null next to name='null'.
     */
    @Override
    public String toString() {
        return "IDCardInfoFromPhotograph{" +
                "address='" + address + '\'' +
                ", birthday=" + birthday +
                ", gender='" + gender + '\'' +
                ", id_card_number='" + id_card_number + '\'' +
                ", name='" + name + '\'' +
                ", race='" + race + '\'' +
                ", request_id='" + request_id + '\'' +
                ", side='" + side + '\'' +
                ", time_used='" + time_used + '\'' +
                '}';
    }
}
