/*
 * Upload record with setters only, extending BaseUploadInfoDB, for one identity check run. It
 * combines timing data, three recognition counters and the eight identity fields that
 * IDCardInfoForm also carries under the same names. Nothing is computed here: every value arrives
 * through a setter, so any field never set keeps the Java default, 0 for numbers and null for
 * strings.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 身份证认证流程的统计记录（mid IDCARD01）：各栏编辑耗时、全流程耗时、识别次数和身份证信息
 */
public class IdCardStatistic extends BaseUploadInfoDB {

    /**
     * Per-field edit durations as longs; a TimeStatistic.getDiffTime result fits directly, and an
     * unfinished timing records 0.
     */
    private long edit_name_time;
    private long edit_id_card_number_time;
    private long edit_birthday_time;
    private long edit_race_time;
    private long edit_address_time;
    private long edit_issuing_authority_time;
    private long edit_period_of_validity_time;
    /**
     * Duration of the whole flow, held separately from the per-field edit durations.
     */
    private long allTime;
    /**
     * Counts of recognition attempts for the face and for each side of the card, kept as ints.
     */
    private int statistic_face_recognition_count;
    private int statistic_front_idcard_recognition_count;
    private int statistic_back_idcard_recognition_count;
    /**
     * Identity values carried as plain strings, with names matching IDCardInfoForm's properties.
     */
    private String name;
    private String gender;
    private String birthday;
    private String race;
    private String address;
    private String id_card_number;
    private String issued_by;
    private String valid_date;

    public void setEdit_name_time(long edit_name_time) {
        this.edit_name_time = edit_name_time;
    }

    public void setEdit_id_card_number_time(long edit_id_card_number_time) {
        this.edit_id_card_number_time = edit_id_card_number_time;
    }

    public void setEdit_birthday_time(long edit_birthday_time) {
        this.edit_birthday_time = edit_birthday_time;
    }

    public void setEdit_race_time(long edit_race_time) {
        this.edit_race_time = edit_race_time;
    }

    public void setEdit_address_time(long edit_address_time) {
        this.edit_address_time = edit_address_time;
    }

    public void setEdit_issuing_authority_time(long edit_issuing_authority_time) {
        this.edit_issuing_authority_time = edit_issuing_authority_time;
    }

    public void setEdit_period_of_validity_time(long edit_period_of_validity_time) {
        this.edit_period_of_validity_time = edit_period_of_validity_time;
    }

    public void setAllTime(long allTime) {
        this.allTime = allTime;
    }

    public void setStatistic_face_recognition_count(int statistic_face_recognition_count) {
        this.statistic_face_recognition_count = statistic_face_recognition_count;
    }

    public void setStatistic_front_idcard_recognition_count(int statistic_front_idcard_recognition_count) {
        this.statistic_front_idcard_recognition_count = statistic_front_idcard_recognition_count;
    }

    public void setStatistic_back_idcard_recognition_count(int statistic_back_idcard_recognition_count) {
        this.statistic_back_idcard_recognition_count = statistic_back_idcard_recognition_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }
}
