/*
 * Fetches instruction notices from the server, merges them into a list kept on this instance, and
 * stores the result in SharedPreferences. The method posts the action from payInfo through
 * HttpsUtils and parses the JSON with IntroduceResponse. Only when the result code is "0000" does
 * it store the version as "introduce_code" and rewrite "intro" from the whole merged list.
 * introList is never cleared here, so repeated calls on one object add to it, while a new object
 * starts from null. Parse and JSON errors are caught and printed, but a failure of the post itself
 * reaches the caller.
 */
package com.vallanor.impay.utils;

import android.content.SharedPreferences;

import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSaveTool {

    private final String TAG = "DataSaveTool";
    /**
     * Merged notices. It stays null until the first successful response that carries a list. On
     * that first fill it is the response's own list object, so later appends change that same
     * list.
     */
    public ArrayList<NoticeInfo> introList = null;

    HttpsUtils mHttpsUtil;

    // 存储 usinstruction
    public void saveUserInstrotion(IpayXMLData mEXMLData, PayInfo payInfo,
            SharedPreferences mSettings) throws Exception {

        mHttpsUtil = HttpsUtils.getInstance();
        // The mEXMLData argument is overwritten here, so whatever the caller passed is ignored.
        // The post sits outside the try, so its exceptions propagate.
        mEXMLData = mHttpsUtil.HttpsPost(true, payInfo.getDoAction(), payInfo);

        IntroduceResponse introResponse = new IntroduceResponse();

        try {
            LogUtil.printInfo(mEXMLData.getJSONData());
            introResponse.parseResponse(mEXMLData.getJSONData());

            // A null result code makes equals throw a NullPointerException, which the catch below
            // prints, and nothing is stored.
            if (introResponse.getResultCode().equals("0000")) {

                // A blank version leaves any earlier "introduce_code" value in place.
                if (!StringUtils.isBlank(introResponse.getVersion())) {
                    LogUtil.printInfo(introResponse.getVersion());
                    SharedPreferences.Editor mEditor = mSettings.edit();
                    mEditor.putString("introduce_code",
                            introResponse.getVersion());
                    mEditor.commit();
                }

                if (introResponse.getList() != null) {

                    if (introList == null) {
                        introList = introResponse.getList();
                    } else {

                        // introNum is fixed before the loop, so items appended during this merge
                        // are not searched. Two response items with the same new code are
                        // therefore both appended. For example, stored [A, B] merged with response
                        // [B', C] replaces B's content with B' and appends C, giving [A, B, C].
                        int introNum = introList.size();

                        for (int i = 0; i < introResponse.getList().size(); i++) {

                            int j;
                            for (j = 0; j < introNum; j++) {

                                // A match on code copies only the content; every other field of
                                // the stored entry is kept.
                                if ((introResponse.getList().get(i).getCode())
                                        .equals(introList.get(j).getCode())) {
                                    introList.get(j).setContent(
                                            introResponse.getList().get(i)
                                                    .getContent());
                                    break;
                                }
                            }

                            // no existing entry with this code: append it
                            if (j == introNum) {
                                introList.add(introResponse.getList()
                                        .get(i));
                            }
                        }
                    }

                    if (introList != null) {
                        // Builds
                        // {"resultBean":[{"instrContent":..,"instrCode":..},...],"result":{"resultCode":"0000","message":"success"}}
                        // from the full merged list, not just the newly received items.
                        JSONObject jsonObject = new JSONObject();
                        JSONArray instrList = new JSONArray();
                        for (int i = 0; i < introList.size(); i++) {
                            NoticeInfo noticeInfo = introList.get(i);
                            LogUtil.printInfo(noticeInfo.getCode());
                            JSONObject instrObject = new JSONObject();
                            instrObject.put("instrContent",
                                    noticeInfo.getContent());
                            instrObject.put("instrCode", noticeInfo.getCode());
                            instrList.put(instrObject);
                        }
                        jsonObject.put("resultBean", instrList);
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("resultCode", "0000");
                        resultObject.put("message", "success");
                        jsonObject.put("result", resultObject);

                        SharedPreferences.Editor mEditor = mSettings.edit();
                        // Replaces the previous "intro" string on each successful call; commit
                        // writes synchronously.
                        mEditor.putString("intro",
                                jsonObject.toString());
                        mEditor.commit();
                        LogUtil.printInfo(TAG, jsonObject.toString());
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
