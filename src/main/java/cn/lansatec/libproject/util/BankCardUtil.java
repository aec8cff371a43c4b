/*
 * Launches a bank card scan screen and turns its returned Intent into a result string. The
 * caller's onActivityResult must pass resultCode and data to getResult after start has been
 * called. getResult reads the parcelled BankCard and builds JSON holding the card number and bank
 * name. Every outcome is wrapped by the inherited backSucceed or backFailure.
 */
package cn.lansatec.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;

import org.json.JSONObject;

/**
 * 模块名称：银行卡识别
 */
public class BankCardUtil extends OcrUtils {
    /** 识别成功（扫描界面的返回码） */
    private static final int RESULT_SCAN_OK = 1;

    /**
     * 银行卡识别
     *
     * @param activity
     * @param json        {"orientation":"HORIZONTAL"} 横版，{"orientation":"VERTICAL"} 竖版
     * @param requestCode 请求码
     */
    public static void start(Activity activity, String json, int requestCode) {
        Intent intent = new Intent(activity, BankCardActivity.class);
        intent.putExtra("com.sensetime.card.rectifiedImage", true);
        // This is a plain substring test, so a null json, or any text without VERTICAL such as
        // HORIZONTAL, takes the horizontal branch.
        if (json != null && json.contains("VERTICAL")) {
            intent.putExtra("com.sensetime.card.vertical", true);
        } else {
            intent.putExtra("com.sensetime.card.orientation", 1);
        }
        intent.putExtra("com.sensetime.card.scanTips", "请将银行卡与扫描边缘对齐，并保持设备稳定");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 识别结果：成功时 data 为 {"cardNum":卡号,"bankName":银行名称}
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent data) {
        // Any other result code is reported as cancelled, including Activity.RESULT_OK (-1) and
        // RESULT_CANCELED (0). requestCode and context are never read.
        if (resultCode == RESULT_SCAN_OK && data != null) {
            BankCard card = data.getParcelableExtra("com.sensetime.card.scanResult");
            if (card != null) {
                try {
                    JSONObject cardJb = new JSONObject();
                    cardJb.put("cardNum", card.getNumber());
                    // Concatenating with "" stores a null bank name as the text "null". A null
                    // number is left out, because put with null removes the key.
                    cardJb.put("bankName", "" + card.getBankName());
                    return backSucceed(cardJb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing card and a JSON failure both end here.
            return backFailure("银行卡识别结果出现异常");
        }
        return backFailure("扫描被取消");
    }
}
