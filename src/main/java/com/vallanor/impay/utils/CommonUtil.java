/*
 * Shared helpers for the main menu: counting pages, routing a tapped menu icon to its screen, and
 * loading icon-list text from the cache with a bundled raw resource as a fallback. switchType
 * chooses a route by the target's scheme prefix. For several targets it first checks real-name or
 * payment status through ValidateUtil, then either starts an activity or asks MainMenuActivity to
 * show a dialog. The icon-list getters record in the cache whether the cache or the raw resource
 * supplied the text, and they read raw resources through readFromRaw and readTextFromSDcard.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.vallanor.impay.activity.AlipayQueryOrderActivity;
import com.vallanor.impay.activity.AlipayRechargeActivity;
import com.vallanor.impay.activity.BalanceEnquiryActivity;
import com.vallanor.impay.activity.CordovaViewActivity;
import com.vallanor.impay.activity.CreditCardCertListActivity;
import com.vallanor.impay.activity.CreditCardListActivity;
import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.activity.MobileRechargeActivity;
import com.vallanor.impay.activity.PublicUtilityPayActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.RenWoDaiActivity;
import com.vallanor.impay.activity.TransferAmountActivity;
import com.vallanor.impay.activity.WebViewActivity;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.IconList;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.rennemex.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonUtil {
    /**
     * 分页逻辑
     *
     * @param dataCout 显示的条数
     * @return page 总页数
     */
    public static int pagination(int dataSize, int dataCout) {
        // Returns the number of pages needed for dataSize items at dataCout per page, rounding up.
        // For 25 items at 10 per page, temp is 2 and leave is 5, giving 3 pages; 20 items give 2
        // and 5 items give 1. A zero or negative dataSize gives 0. dataCout must be non-zero once
        // dataSize is positive, or the division throws ArithmeticException.
        int page = 0;
        if (dataSize > 0) {
            int temp = dataSize / dataCout;
            int leave = dataSize % dataCout;
            if (temp == 0 && leave > 0) {
                page = 1;
            } else if ((temp > 0) && (leave == 0)) {
                page = temp;
            } else if ((temp > 0) && (leave > 0)) {
                page = temp + 1;
            }
        }
        return page;
    }

    /**
     * 应用入口
     */
    public static String switchType(Context context, IconList iconlist) {
        // A null icon does nothing. Most branches below cast context to MainMenuActivity, so the
        // caller must pass that activity.
        if (iconlist != null) {
            String iconTarget = iconlist.getIconTarget();
            String iconName = iconlist.getIconName();
            if (iconTarget.startsWith("http://")) {
                SharedPreferences sp = ((MainMenuActivity) context).mSettings;
                String phone = sp.getString("BINDPHONENUM", "");
                // The run of x characters in the target is replaced by the bound phone number
                // before the web view opens.
                context.startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra("webUrl", iconTarget.replace("xxxxxxxxxxx", phone))
                        .putExtra("title", iconName));
            } else if (iconTarget.startsWith("file:///")) {//本地网页
                if ("file:///android_asset/web/www/20003/www/index.html".equals(iconTarget)) {
                    // This page needs ValidateUtil.isAllowPay or isBlackList to hold; it then goes
                    // through the activity's pool balance request, and otherwise the user is asked
                    // to fill in details first.
                    if (ValidateUtil.isAllowPay(context) || ValidateUtil.isBlackList(context)) {
                        ((MainMenuActivity) context).requestPoolBalance(iconTarget, iconlist.getIconName());
                    } else {
                        ((MainMenuActivity) context).showRealNameAuthDialog(context.getResources().getString(R.string.text_fill_user_info_first2));
                    }
                } else if (iconTarget.equals("file:///android_asset/web/www/beijingBank/www/index.html")) {
                    if (ValidateUtil.isAuthRealName(context)) {
                        context.startActivity(new Intent(context, CordovaViewActivity.class).putExtra("url", iconTarget)
                                .putExtra("title", iconlist.getIconName()));
                    } else {
                        ((MainMenuActivity) context).showRealNameAuthDialog(context.getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
                    }
                } else if ("file:///android_asset/web/www/f2fpay/www/index.html".equals(iconTarget)) {
                    SharedPreferences sp = ((MainMenuActivity) context).mSettings;
                    String phone = sp.getString("BINDPHONENUM", "");
                    // Only a status already cached for this phone by BindCardUtil.userBindCardInfo
                    // can drive this check; with no cached entry, tapping does nothing.
                    if (ValidateUtil.isAllowPay(context) || AuthFlagUtil.isBackUser(context)) {
                        BindCardUtil.userIsBindCard(context, phone, sp, iconTarget, iconlist.getIconName());
                    } else {
                        ((MainMenuActivity) context).showRealNameAuthDialog(context.getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
                    }
                } else if (CordovaUrlTool.URL_QXF.equals(iconTarget)) {
                    if (ValidateUtil.isAuthRealName(context)) {
                        // A per-phone boolean, keyed by the phone followed by is_show_qixin and
                        // false by default, chooses between the web page and RenWoDaiActivity.
                        if (((MainMenuActivity) context).mSettings.getBoolean(((MainMenuActivity) context).mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", false)) {
                            context.startActivity(new Intent(context, CordovaViewActivity.class).putExtra("url", CordovaUrlTool.URL_QXF));
                        } else {
                            context.startActivity(new Intent(context, RenWoDaiActivity.class).putExtra("img", "page_qixinfen"));
                        }
                    } else {
                        ((MainMenuActivity) context).showRealNameAuthDialog(context.getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
                    }
                } else if ("file:///android_asset/web/www/40001/www/index.html".equals(iconTarget)
                        || "file:///android_asset/web/www/40002/www/index.html".equals(iconTarget)
                        || "file:///android_asset/web/www/20002/www/demo/weidian.html#!myWeidian/1?transform=false".equals(iconTarget)
                        ) {
                    if (ValidateUtil.isAuthRealName(context)) {
                        context.startActivity(new Intent(context, CordovaViewActivity.class).putExtra("url", iconTarget));
                    } else {
                        ((MainMenuActivity) context).showRealNameAuthDialog(context.getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
                    }
                } else {
                    // Any other local page opens directly, with no status check and no title
                    // extra.
                    context.startActivity(new Intent(context, CordovaViewActivity.class).putExtra("url", iconTarget));
                }
            } else if (iconTarget.startsWith("rennemex://")) {//Native
                // After the scheme is removed, the rest is looked up in IconNativeMap; an unknown
                // name does nothing.
                String target = iconTarget.replaceAll("rennemex://", "");
                LogUtil.printError("-->" + target);
                if (IconNativeMap.contains(target)) {
                    Class<?> mClass = IconNativeMap.getActivity(target);
                    if (mClass == BalanceEnquiryActivity.class) {//银行卡余额查询
                        // Fills the activity's shared PayInfo in place before passing it on, so
                        // its earlier action, order id and phone are overwritten.
                        PayInfo payInfo = ((MainMenuActivity) context).payInfo;
                        payInfo.setDoAction("BankCardBalance");
                        payInfo.setOrderId("0000000000000000");
                        payInfo.setPhoneNum(((MainMenuActivity) context).mSettings.getString("BINDPHONENUM", ""));
                        Intent it = new Intent(context, BalanceEnquiryActivity.class);
                        it.putExtra("payInfo", payInfo);
                        context.startActivity(it);
                    } else if (mClass == ScanActivity.class) {
                        context.startActivity(new Intent(context, mClass).putExtra("type", "MainMenuActivity"));
                    } else if (mClass == FillUserInfoActivity.class) {
                        ((MainMenuActivity) context).certificationStep();
                    } else if (mClass == RecvBankListActivity.class) {
                        ((MainMenuActivity) context).extractAccount();
                    } else if ((mClass == CreditCardCertListActivity.class)  //信用卡认证
                            || (mClass == TransferAmountActivity.class)  //余额转账
                            || (mClass == MobileRechargeActivity.class)  //手机充值
                            || (mClass == AlipayQueryOrderActivity.class) //支付宝账单查询
                            || (mClass == AlipayRechargeActivity.class) //支付宝充值
                            || (mClass == PublicUtilityPayActivity.class) //水电罚没缴费
                            || (mClass == CreditCardListActivity.class) //信用卡列表
                            ) {
                        // These seven screens require real-name authentication; a mapped class not
                        // named in any branch opens with no check.
                        if (ValidateUtil.isAuthRealName(context)) {
                            Intent it = new Intent(context, mClass);
                            context.startActivity(it);
                        } else {
                            ((MainMenuActivity) context).showRealNameAuthDialog(context.getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
                        }
                    } else {
                        context.startActivity(new Intent(context, mClass));
                    }
                }
            } else if (iconTarget.startsWith("external://")) {//externalInterface
                String target = iconTarget.replaceAll("external://", "");
                // Only two external targets are handled; any other name is ignored.
                if (TextUtils.equals(target, "WangxinSDK")) {
                    ((MainMenuActivity) context).requestWangxin();
                } else if (TextUtils.equals(target, "VideoCourse")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.video-course.example/kdb/ic/jc/index.html");
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            } else if (iconTarget.startsWith("https://")) {
                SharedPreferences sp = ((MainMenuActivity) context).mSettings;
                String phone = sp.getString("BINDPHONENUM", "");
                // The phone is appended to the URL as it is. An https icon whose name contains
                // neither phrase opens nothing.
                if (iconName.contains("申请信用卡")) {
                    context.startActivity(new Intent(context, WebViewActivity.class)
                            .putExtra("webUrl", iconTarget + phone)
                            .putExtra("title", "信用卡申请"));
                } else if (iconName.contains("优米金融")) {
                    context.startActivity(new Intent(context, WebViewActivity.class)
                            .putExtra("webUrl", iconTarget + phone)
                            .putExtra("title", iconName));
                }
            }
        }
        return null;
    }

    public static String getFinanceIconList(Context ctx) {
        // Prefers the cached list. whichPath is set to "0" first and changed to "1" only when the
        // bundled raw list is used, which records the source of the text. The result is null if
        // the cache is empty and the raw read fails.
        String textStr = ACache.get(ctx).getAsString("financeiconList");
        ACache.get(ctx).put("whichPath", "0");
        if (TextUtils.isEmpty(textStr)) {
            textStr = CommonUtil.readFromRaw(ctx, R.raw.financeiconlist);
            ACache.get(ctx).put("whichPath", "1");
        }
        return textStr;
    }

    public static String getIconList(Context ctx) {
        // Same cache-then-raw logic as getFinanceIconList, for the main icon list under its own
        // cache key and raw resource.
        String textStr = ACache.get(ctx).getAsString("iconList");
        ACache.get(ctx).put("whichPath", "0");
        if (TextUtils.isEmpty(textStr)) {
            textStr = CommonUtil.readFromRaw(ctx, R.raw.newiconlist);
            ACache.get(ctx).put("whichPath", "1");
        }
        return textStr;
    }

    public static String readFromRaw(Context ctx, int resId) {
        // Returns null if the resource cannot be read. The stream is closed here.
        String textStr = null;
        InputStream is = null;
        try {
            is = ctx.getResources().openRawResource(resId);
            textStr = CommonUtil.readTextFromSDcard(is);
        } catch (Exception e) {
            // Printing is the only handling, so callers must allow for a null result.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return textStr;
    }

    public static String readTextFromSDcard(InputStream is) throws Exception {
        // Decodes with the platform default charset and does not close the stream; readFromRaw
        // closes it.
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        // Every line, including the last, gets a trailing newline, and \r\n endings become \n, so
        // "a\r\nb" is returned as "a\nb\n". An empty stream gives an empty string.
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
