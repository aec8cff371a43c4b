/*
 * Launches OcrCameraActivity to read one side of an ID card, then turns the activity's result
 * Intent into a reply string through the inherited backSucceed, backTimeOut and backFailure
 * helpers. The caller passes one request code to scan and later hands it back to getResult, which
 * parses a card only for REQ_CAMERA1 or REQ_CAMERA2. The front yields name, sex, folk, id,
 * birthday and address, and the back yields authority and validity. Both sides add the captured
 * image as Base64, a digest of it, and its file path.
 */
package cn.lansatec.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lansatec.libproject.Bulider;
import cn.lansatec.libproject.OcrCameraActivity;

import com.dramevex.pipe.utils.CryptoUtils;

import org.json.JSONObject;

/**
 * 模块名称：身份证
 */
public class IDCardUtil extends OcrUtils {
    /**
     * Request codes that getResult uses to pick which side's fields to read, whereas scan compares
     * scanType only with REQ_CAMERA2.
     */
    public static final int REQ_CAMERA1 = 30;// 正面
    public static final int REQ_CAMERA2 = 31;// 反面

    /**
     * Result code that getResult reports as a timeout rather than as a plain failure.
     */
    public static final int REQ_FAIL = 101;

    /**
     * 身份证识别
     *
     * @param context
     * @param scanType    REQ_CAMERA2 时识别反面，否则识别正面
     * @param requestCode 请求码
     */
    public static void scan(Context context, final int scanType, final int requestCode) {
        context.getSharedPreferences("JF_httplibarary", Context.MODE_PRIVATE);
        Bulider.licence = "YOUR_LICENCE";

        // context must be an Activity because the launch below casts it, and the request code
        // comes back with the result for getResult to switch on.
        Intent intent = new Intent(context, OcrCameraActivity.class);
        String licence = "YOUR_LICENCE";
        intent.putExtra("LICENCE", licence);
        // Maps the side to the ocr_flag extra: scanType 31 gives 0 (back), and any other value, 30
        // included, gives 1 (front).
        if (scanType == REQ_CAMERA2) {//识别反面
            intent.putExtra("ocr_flag", 0);
        } else {
            intent.putExtra("ocr_flag", 1);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 参数数据回调
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     * @param scanType
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent data, int scanType) {
        // Stays empty unless parsing throws, so a cancelled result or an unknown request code
        // reaches backFailure with an empty message.
        String Err_log = "";
        // Only an OK result with data is parsed, resultCode 101 (REQ_FAIL) becomes a timeout
        // reply, and every other case falls through to backFailure.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQ_CAMERA1 || requestCode == REQ_CAMERA2) {
                try {
                    if (requestCode == REQ_CAMERA1) {
                        JSONObject frontJb = new JSONObject();
                        // Prefixing "" keeps each key present, writing a missing extra as the text
                        // null. The OCR's race extra is stored under folk.
                        frontJb.put("name", "" + data.getStringExtra("name"));
                        frontJb.put("sex", "" + data.getStringExtra("sex"));
                        frontJb.put("folk", "" + data.getStringExtra("race"));
                        frontJb.put("id", "" + data.getStringExtra("id"));
                        frontJb.put("birthday", "" + data.getStringExtra("birth"));
                        frontJb.put("address", "" + data.getStringExtra("address"));
                        // The image at the file path extra is decoded, re-encoded through
                        // OcrUtils.getContent and Base64, and the digest is taken from the decoded
                        // form of that same Base64 string, so imageSign follows the cardImage
                        // payload.
                        Bitmap mBitmap = BitmapFactory.decodeFile(data.getStringExtra(OcrCameraActivity.FILEPATH_KEY));
                        String temp = Base64Utils.encode(OcrUtils.getContent(mBitmap));
                        frontJb.put("cardImage", temp);
                        frontJb.put("imageSign", CryptoUtils.getInstance().EncodeDigest(Base64Utils.decode(temp)));
                        frontJb.put("urlImage", data.getStringExtra(OcrCameraActivity.FILEPATH_KEY));
                        return backSucceed(frontJb);
                    } else if (requestCode == REQ_CAMERA2) {
                        JSONObject backJb = new JSONObject();
                        // 有效日期可能需要另外处理
                        backJb.put("authority", "" + data.getStringExtra("authority"));
                        // Joins the two validity extras with a hyphen, e.g. A and B give A-B.
                        // Concatenation already writes a missing extra as null, so this field
                        // needs no "" prefix.
                        backJb.put("validity", data.getStringExtra("validdate1")
                                + "-" + data.getStringExtra("validdate2"));
                        Bitmap mBitmap = BitmapFactory.decodeFile(data.getStringExtra(OcrCameraActivity.FILEPATH_KEY));
                        String temp = Base64Utils.encode(OcrUtils.getContent(mBitmap));
                        backJb.put("cardImage", temp);
                        backJb.put("imageSign", CryptoUtils.getInstance().EncodeDigest(Base64Utils.decode(temp)));

                        backJb.put("urlImage", data.getStringExtra(OcrCameraActivity.FILEPATH_KEY));
                        return backSucceed(backJb);
                    }
                } catch (Exception e) {
                    // Any exception in either branch, from JSON building or image handling, lands
                    // here and yields a failure reply with a fixed message instead of a partial
                    // result.
                    e.printStackTrace();
                    Err_log = "身份证识别结果出现异常";
                }
            }
        } else if (resultCode == REQ_FAIL)
            return backTimeOut("身份证识别超时");

        return backFailure(Err_log);
    }
}
