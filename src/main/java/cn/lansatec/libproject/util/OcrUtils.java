/*
 * Base for the ID-card and liveness helpers. It converts bitmaps to PNG bytes and wraps each
 * result as a JSON string with a code and a data field: 0000 for success, 1111 for failure and
 * 1001 for timeout.
 */
package cn.lansatec.libproject.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class OcrUtils {
    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality of 100 does not change the
     * output.
     */
    public static byte[] getContent(Bitmap mBitmap) {
        byte[] bytes = null;
        if (mBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }

    /**
     * 返回成功
     *
     * @param data
     */
    public static String backSucceed(Object data) {
        return backJsonString("0000", data);
    }

    /**
     * 返回失败
     *
     * @param data
     */
    public static String backFailure(Object data) {
        return backJsonString("1111", data);
    }

    /**
     * 返回超时
     *
     * @param data
     */
    public static String backTimeOut(Object data) {
        return backJsonString("1001", data);
    }

    /**
     * 返回json字符
     *
     * @param code
     * @param data
     * @return
     */
    private static String backJsonString(String code, Object data) {
        // Stays null if building the JSON throws, so callers may get null instead of a JSON
        // string. Otherwise backFailure("x") yields {"code":"1111","data":"x"}.
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("data", data);
            result = jsonObject.toString();
        } catch (Exception e) {
            Log.e("Exception", "Exception: " + e.getLocalizedMessage());
        }
        return result;
    }
}
