/*
 * Keeps a per-phone cache of the user's bound-card status and acts on it. userBindCardInfo fetches
 * the status from the server for the phone stored under BINDPHONENUM, replaces that phone's cached
 * JSON and then notifies an optional listener. userIsBindCard later reads the cached JSON and
 * picks a follow-up from its resultCode. A check only sees data after a fetch for that phone has
 * succeeded.
 */
package com.vallanor.impay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.pipe.licai.XmlPipeResponse;
import com.vallanor.impay.pipe.licai.XmlRequest;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.JfXmlRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：检查用户是否绑定了银行卡， 以及是否要弹出绑定银行卡弹出框
 */
public class BindCardUtil {
    /**
     * Prefix of every cache key; the phone number is appended, so phone "123" maps to
     * "UserBindCardInfo123" and each phone has its own entry.
     */
    private static String BindCardCaheKey = "UserBindCardInfo";

    /**
     * 去绑卡列表页
     */
    public static void goToBindCardList(Activity context, SharedPreferences sp) {
        Intent itBank = new Intent(context, RecvBankListActivity.class);
        itBank.putExtra("bindType", "01");// 判断来源的标志
        // The list screen gets the stored realName, or an empty string when none has been saved.
        itBank.putExtra("realName", sp.getString("realName", ""));
        context.startActivity(itBank);
    }

    /**
     * Same as the four-argument form with no listener, so a success only refreshes the cache.
     */
    public static void userBindCardInfo(final BaseActivity activity, SharedPreferences mSettings, final boolean isShowLoading) {
        userBindCardInfo(activity, mSettings, isShowLoading, null);
    }

    public static void userBindCardInfo(final BaseActivity activity, SharedPreferences mSettings, final boolean isShowLoading, final BindCardInfoListener bindCardInfoListener) {
        // The bound phone is sent as both mobileNo and payPhone and is also the cache key suffix.
        // It is captured as final, so the callback stores under the same phone that was requested.
        final String mobileNo = mSettings.getString("BINDPHONENUM", "");
        XmlRequest xmlRequest = new XmlRequest(activity, "https://app.pay-service.example/unifiedAction.do");
        JfXmlRequestParams params = new JfXmlRequestParams();
        params.setApi("UserBindCardInfo.Req");
        params.put("mobileNo", mobileNo);
        params.put("payPhone", mobileNo);
        // The dialog is shown only when asked, and each callback dismisses it under the same flag,
        // so a silent refresh never touches the dialog.
        if (isShowLoading) {
            activity.showProgressDialog("刷新卡信息...", false);
        }
        xmlRequest.post(params, new XmlPipeResponse() {

            @Override
            public void onError(String onErrorMessage) {
                if (isShowLoading) {
                    activity.cancleDialog();
                }
            }

            @Override
            public void onSucceed(IpayXMLData xmlData) {
                if (isShowLoading) {
                    activity.cancleDialog();
                }
                LogUtil.printInfo("requestCardList", "requestCardList: " + xmlData.getJSONData());
                // Removes the old entry and then stores the new JSON, so the next userIsBindCard
                // sees the latest response.
                BindCardUtil.clearUserBindCardInfo(activity, mobileNo);
                BindCardUtil.saveUserBindCardInfo(activity, mobileNo, xmlData.getJSONData());
                // The listener is optional; it receives the same JSON string that was cached.
                if (bindCardInfoListener != null) {
                    bindCardInfoListener.onSucceed(xmlData.getJSONData());
                }
            }
        });
    }

    public interface BindCardInfoListener {
        void onSucceed(String result);
    }

    public static void clearUserBindCardInfo(Context context, String phoneNum) {
        ACache aCache = ACache.get(context);
        aCache.remove(BindCardCaheKey + phoneNum);
    }

    public static void saveUserBindCardInfo(Context context, String phoneNum, String jsonData) {
        ACache aCache = ACache.get(context);
        aCache.put(BindCardCaheKey + phoneNum, jsonData);
        LogUtil.printInfo("BindCardCaheKey ", "BindCardCaheKey:   " + jsonData);
    }

    /**
     * 检查用户是否绑定了银行卡
     */
    public static void userIsBindCard(Context context, String phoneNum, SharedPreferences sp, String iconTarget, String iconName) {
        // Result codes the cached response may carry; an unknown code only shows the server
        // message as a toast.
        String realAndBind = "0";
        String neverReal = "1";
        String neverBind = "2";
        String neverRegister = "3";
        String registerNo90Day = "4";


        ACache aCache = ACache.get(context);
        String userBindCardInfo = aCache.getAsString(BindCardCaheKey + phoneNum);
        // Nothing happens when no response has been cached for this phone, for example before the
        // first successful fetch.
        if (!TextUtils.isEmpty(userBindCardInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userBindCardInfo);
                // Both fields must be present; a response lacking either is ignored.
                if (jsonObject.has("resultCode") && jsonObject.has("message")) {
                    String resultCode = jsonObject.getString("resultCode");
                    String message = jsonObject.getString("message");
                    // Codes 0, 2 and 4 cast the context to MainMenuActivity, so those branches
                    // need that activity; codes 1 and 3 only toast the message.
                    if (realAndBind.equals(resultCode)) {
                        ((MainMenuActivity) context).requestPoolBalance(iconTarget, iconName);
                    } else if (neverReal.equals(resultCode)) {
                        Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
                    } else if (neverBind.equals(resultCode)) {
                        ((MainMenuActivity) context).showGoToBindDialog("未绑定提款卡或绑定卡不支持");

                    } else if (neverRegister.equals(resultCode)) {
                        Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
                    } else if (registerNo90Day.equals(resultCode)) {
                        ((MainMenuActivity) context).showDialogToCordova(iconTarget, message);
                    } else {
                        Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Malformed cached JSON is only logged, and no branch runs.
                e.printStackTrace();
            }
        }
    }
}
