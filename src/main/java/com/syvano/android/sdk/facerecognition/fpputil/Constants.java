/*
 * Shared constants for the face and ID-card recognition flow: request and result codes, event and
 * preference keys, and a few mutable statics that act as process-wide state. zuid caches the
 * identifier produced by ZuidProvider.getZuid, and the counters can be changed by any caller.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

/**
 * 类描述：常量类
 */
public class Constants {

    public static final String ID_DELTA_POST_FIX = "";
    public static final String ID_USER_TOKEN = "key_id_token_4_user";
    /**
     * 状态码
     */
    public static final int KEY_GOBACK_STATUS = 0;
    public static final int KEY_COMMIT_STATUS = 1;


    /**
     * Both page codes equal 100, so code comparing request codes cannot tell them apart.
     */
    public static final int PAGE_INTO_LIVENESS = 100;
    public static final int INTO_IDCARDSCAN_PAGE = 100;
    public static final int CLOSE_FACE_RECOGNITION_ACT = 200;

    public static final String STATISTIC_FROM = "jfand01";

    public static final String PHOTOGRAPH_SIDE = "side";

    public static final String STATISITC_IDCARD = "IDCARD01";

    /**
     * 手机zuid
     */
    public static String zuid = "";

    /**
     * 用户的gid
     */
    public static final String NANKING_USER_GID = "nanjinguser_gid";

    /**
     * Codes for the two sides of an ID card.
     */
    public static final int IDCARD_FRONT = 0;
    public static final int IDCARD_BACK = 1;

    /**
     * 全局统计计数
     */
    public static int STATISTIC_FACE_RECOGNITION_COUNT = 0;
    /**
     * These counters and the face counter above are plain static ints that start at 0 and are kept
     * only for the life of the process; nothing here synchronises their updates.
     */
    public static int STATISTIC_FRONT_IDCARD_RECOGNITION_COUNT = 0;
    public static int STATISTIC_BACK_IDCARD_RECOGNITION_COUNT = 0;
    public static final String NETWORK_ERROR_MSG = "请检查您的网络连接";
    /**
     * Event code that ZuidProvider attaches to the ID-card result it posts on the EventBus.
     */
    public static final int IDCARD_COMPLETE = 107;


    public static final String KEY_URL = "url";


    /**
     * Keys for timing statistics; they are used as literal strings, so renaming a value changes
     * the key it stands for.
     */
    public static final String KEY_STATISTIC_IDCARD_ALL_FLOW_TIME = "key_statistic_idcard_all_flow_time";
    public static final String KEY_STATISTIC_EDIT_NAME_TIME = "key_statistic_edit_name_time";
    public static final String KEY_STATISTIC_EDIT_ID_CARD_NUMBER_TIME = "key_statistic_edit_id_card_number_time";
    public static final String KEY_STATISTIC_EDIT_RACE_TIME = "key_statistic_edit_race_time";
    public static final String KEY_STATISTIC_EDIT_BIRTHDAY_TIME = "key_statistic_edit_birthday_time";
    public static final String KEY_STATISTIC_EDIT_ADDRESS_TIME = "key_statistic_edit_address_time";
    public static final String KEY_STATISTIC_EDIT_ISSUING_AUTHORITY_TIME = "key_statistic_edit_issuing_authority_time";
    public static final String KEY_STATISTIC_EDIT_PERIOD_OF_VALIDITY_TIME = "key_statistic_edit_period_of_validity_time";
}
