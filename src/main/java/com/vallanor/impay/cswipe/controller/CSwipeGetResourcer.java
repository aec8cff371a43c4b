/*
 * Loads the bundled raw JSON resource as UTF-8 text and returns each element of its "swipe_config"
 * array as a JSONObject, in array order; getFromRaw supplies the text and rawToJson parses it,
 * wrapping JSON errors in a plain Exception.
 */
package com.vallanor.impay.cswipe.controller;

import android.content.Context;

import com.vallanor.impay.ui.rennemex.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSwipeGetResourcer {

    // 读取raw中的刷卡器配置，只读
    public ArrayList<JSONObject> rawToJson(Context context) throws Exception {
        String root_label = "swipe_config";
        ArrayList<JSONObject> swipemodelinfo = new ArrayList<JSONObject>();
        try {
            // When reading failed, getFromRaw returns an empty string, which the JSONObject
            // constructor rejects, so read failures also end in the catch below.
            JSONObject rootJson = new JSONObject(getFromRaw(context));
            // A missing key or non-array value throws JSONException here.
            JSONArray rawJsonArr = rootJson.getJSONArray(root_label);
            for (int i = 0; i < rawJsonArr.length(); i++) {
                swipemodelinfo.add(rawJsonArr.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new Exception("xml数据异常，检查包括：','、结构和大小写。");
        }
        return swipemodelinfo;
    }

    private String getFromRaw(Context context) {
        // Stays empty if opening or reading fails, since the exception is only printed.
        String result = "";
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.swipelistinfo);
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // in is null only when openRawResource itself threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
