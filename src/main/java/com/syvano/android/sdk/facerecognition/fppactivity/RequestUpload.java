/*
 * Builds and posts usage statistics for the face and ID card flows. getIdCardStatistic gathers
 * fixed identifiers, timings from TimeRecorder, counters from Constants and the fields of an
 * IDCardInfoForm into one IdCardStatistic. uploadData turns either that object or a list of
 * StartFaceLiveCount into JSON, chosen by appid, and posts it with xUtils. The target is the
 * native toruUPINFOADDR address with the zuid and appid added as a query. The single shared
 * instance keeps the last value of each kind in its fields.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoForm;
import com.syvano.android.sdk.facerecognition.fppmodel.IdCardStatistic;
import com.syvano.android.sdk.facerecognition.fppmodel.StartFaceLiveCount;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fpputil.JsonUtil;
import com.syvano.android.sdk.facerecognition.fpputil.SugarPrefs;
import com.syvano.android.sdk.facerecognition.fpputil.TimeRecorder;
import com.syvano.android.sdk.facerecognition.fpputil.ZuidProvider;

import android.util.Log;

import com.vallanor.impay.https.ServerSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RequestUpload {
    static {
        // The static block runs when the class is initialised, so the library is loaded before
        // getInstance can hand out an object that calls toruUPINFOADDR.
        System.loadLibrary("zzidcard");
    }

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static RequestUpload requestUpload;
    private List<StartFaceLiveCount> startFaceLiveCounts;

    private IdCardStatistic idCardStatistic;

    /**
     * Base upload address; uploadData adds the query string to it.
     */
    public native String toruUPINFOADDR();

    private RequestUpload() {

    }

    public static RequestUpload getInstance() {

        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (requestUpload == null) {
            synchronized (RequestUpload.class) {
                if (requestUpload == null) {
                    requestUpload = new RequestUpload();
                }
            }
        }

        return requestUpload;
    }


    /**
     * 根据身份证表单信息和记录的耗时组装统计数据
     */
    public IdCardStatistic getIdCardStatistic(IDCardInfoForm idCardInfoForm) {

        // A new object on each call; the idCardStatistic field is not touched here.
        IdCardStatistic idCardStatistic = new IdCardStatistic();

        // Any exception is printed, and the partly filled object is still returned. For example, a
        // null idCardInfoForm fails at the name step, leaving the name and every later form field
        // unset.
        try {
            idCardStatistic.setMid("IDCARD01");
            idCardStatistic.setZuid(ZuidProvider.getZuid());
            idCardStatistic.setAppid("jfand01");
            idCardStatistic.setCtime(String.valueOf(System.currentTimeMillis()));
            idCardStatistic.setUgid(SugarPrefs.getString2("nanjinguser_gid"));

            idCardStatistic.setLatitude("");
            idCardStatistic.setLongitude("");

            idCardStatistic.setCh_biz("jk");

            idCardStatistic.setCh_sub("2");
            idCardStatistic.setCh("");

            // Each edit time is read under its own TimeRecorder key; allTime uses the whole-flow
            // key.
            idCardStatistic.setEdit_name_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_name_time"));
            idCardStatistic.setEdit_id_card_number_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_id_card_number_time"));
            idCardStatistic.setEdit_birthday_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_birthday_time"));
            idCardStatistic.setEdit_race_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_race_time"));
            idCardStatistic.setEdit_address_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_address_time"));
            idCardStatistic.setEdit_issuing_authority_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_issuing_authority_time"));
            idCardStatistic.setEdit_period_of_validity_time(TimeRecorder.getInstance().getElapsedTime("key_statistic_edit_period_of_validity_time"));
            idCardStatistic.setAllTime(TimeRecorder.getInstance().getElapsedTime("key_statistic_idcard_all_flow_time"));
            // The counters are read from Constants at the moment of the call.
            idCardStatistic.setStatistic_face_recognition_count(Constants.STATISTIC_FACE_RECOGNITION_COUNT);
            idCardStatistic.setStatistic_front_idcard_recognition_count(Constants.STATISTIC_FRONT_IDCARD_RECOGNITION_COUNT);
            idCardStatistic.setStatistic_back_idcard_recognition_count(Constants.STATISTIC_BACK_IDCARD_RECOGNITION_COUNT);

            idCardStatistic.setName(idCardInfoForm.getName());
            idCardStatistic.setGender(idCardInfoForm.getGender());
            idCardStatistic.setBirthday(idCardInfoForm.getBirthday());
            idCardStatistic.setRace(idCardInfoForm.getRace());
            idCardStatistic.setAddress(idCardInfoForm.getAddress());
            idCardStatistic.setId_card_number(idCardInfoForm.getId_card_number());
            idCardStatistic.setIssued_by(idCardInfoForm.getIssued_by());
            idCardStatistic.setValid_date(idCardInfoForm.getValid_date());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return idCardStatistic;
    }


    public void uploadData(Object value, final String appid) {
        // Sent as the body when appid matches neither case. For example, appid "X" posts "[]" with
        // appid=X in the query.
        String content = "[]";
        System.out.println("TAG come in");
        switch (appid) {
            case "BCC01":
                // The cast is unchecked, so a value of the wrong type throws before any request is
                // made.
                this.startFaceLiveCounts = (List<StartFaceLiveCount>) value;
                content = JsonUtil.Gson2StringSkip(startFaceLiveCounts);
                break;
            case "IDCARD01":
                this.idCardStatistic = (IdCardStatistic) value;
                content = JsonUtil.Gson2StringSkip(value);
                break;
            default:
                break;
        }
        //?zuid=xxx&appid=xxx
        String url = "";
        try {
            // Only the zuid is URL-encoded. For example, "a b" becomes "a+b", while appid is added
            // as given. If encoding fails, url stays empty and the bare address is used.
            url = "?zuid=" + URLEncoder.encode(ZuidProvider.getZuid(), "UTF-8") +
                    "&appid=" + appid;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(ServerSetting.apply(toruUPINFOADDR() + url));
        // The body is sent as JSON content.
        params.setAsJsonContent(true);
        params.setBodyContent(content);
        // The post is asynchronous, so uploadData returns before any reply. Replies and errors are
        // only logged, and nothing is retried.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false rejects any cached reply, so the server response is used.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("TAG", "result:" + result);
                switch (appid) {
                    case "BCC01":
                        Log.e("TAG", "see see result");
                        break;
                    case "IDCARD01":
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "AppIsError");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
