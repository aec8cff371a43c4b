/*
 * Drives the Easemob chat SDK for the app's question chat. init sets up the SDK helper.
 * getHuanxinInfo fetches the user's IM credentials from a server, stores them in SharedPreferences
 * and shows or hides an entry image. Login opens IMQuestionActivity straight away when already
 * logged in; otherwise it shows a loading dialog, logs in and then opens the activity. The only
 * loading dialog is the static field d, which showLoadDialog replaces and which cancleLoadDialog
 * dismisses from the login and request callbacks.
 */
package com.vallanor.impay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.vallanor.impay.activity.IMQuestionActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.data.IMInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.dramevex.pipe.request.GeneralRequest;
import com.dramevex.pipe.request.PipeRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.utils.Sha1UrlUtil;

import x.com.easemob.applib.controller.HXSDKHelper;
import x.com.easemob.helpdeskdemo.DemoHXSDKHelper;

public class IMutil {
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    /**
     * Shared across all callers. showLoadDialog is the only place that clears it; cancleLoadDialog
     * dismisses it but keeps the reference.
     */
    private static Custom9LoadDialogBuilder d;

    public static void init(Context context) {
        EMLog.debugMode = false;
        hxSDKHelper.onInit(context);
    }

    /**
     * IM的登录
     */
    public static void Login(final Context context, final String imName, final String imPwd) {
        // When already logged in, conversations load on a new thread and the activity is started
        // from that thread. A failure to load is only printed, and the activity still opens.
        if (EMChat.getInstance().isLoggedIn()) {
            // 直接跳转到IM的activity
            new Thread(new Runnable() {

                public void run() {
                    try {
                        EMChatManager.getInstance().loadAllConversations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent it = new Intent(context, IMQuestionActivity.class);
                    context.startActivity(it);
                }
            }).start();

        } else {
            //先登录IM
            showLoadDialog((Activity) context, R.string.im_question_load, true);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog appears first. The login is then posted to the UI thread,
                    // and either SDK callback dismisses the dialog.
                    loginHuanxinServer(context, imName, imPwd);
                }
            });

        }
    }

    /**
     * 退出环信登录
     */
    public static void logout() {
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * 清除消息记录
     */
    public static void clearConversation(SharedPreferences mSettings) {
        // Clears the conversation whose id getHuanxinInfo stored under "hxim_account". If nothing
        // is stored, an empty string is passed to the SDK.
        EMChatManager.getInstance().clearConversation(mSettings.getString("hxim_account", ""));
    }

    /**
     * 登录环信服务器
     *
     * @param uname   环信登陆用户名
     * @param upwd    环信登陆密码
     */
    private static void loginHuanxinServer(final Context context, final String uname, final String upwd) {
        EMChatManager.getInstance().login(uname, upwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 登陆成功，保存用户名密码
                HXSDKHelper.getInstance().setHXId(uname);
                HXSDKHelper.getInstance().setPassword(upwd);
                try {
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If conversations fail to load, this returns before cancleLoadDialog. The
                    // dialog then stays on screen and the activity is not started.
                    return;
                }
                // 直接跳转到IM的activity
                cancleLoadDialog();
                Intent it = new Intent(context, IMQuestionActivity.class);
                context.startActivity(it);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // 登陆失败
                LogUtil.printError("IM onError", "code: " + code + "  message:" + message);
                cancleLoadDialog();
            }
        });
    }

    /**
     * 获取环信信息
     *
     * @param phoneNum 用户手机号
     */
    public static void getHuanxinInfo(final Context context, final String phoneNum, final SharedPreferences mSettings, final ImageView imageView) {

        GeneralRequest req = new GeneralRequest(context,
                Sha1UrlUtil.getInterfaceURL(phoneNum));
        PipeRequestParams prams = new PipeRequestParams();

        req.get(prams, new PipeResponse() {
            @Override
            public void success(int code, final Object data) {
                // The dialog is dismissed on both the success and error paths, even when
                // getHuanxinInfo was called without a dialog showing.
                cancleLoadDialog();
                try {
                    IMInfo imInfo = JsonAdapter.getBaseBean(data.toString(),
                            IMInfo.class);
                    // Only the code string "200" counts as success. A null code or a body that
                    // fails to parse throws into the catch below, which hides the image.
                    if (imInfo != null && imInfo.getCode().equals("200")) {

                        imageView.setVisibility(View.VISIBLE);
                        // Username and password are keyed by the phone number, for example
                        // "hxim_username" followed by the number. The dialog id uses the single
                        // key "hxim_account", so it is overwritten by whichever number was fetched
                        // last. Each commit writes synchronously.
                        mSettings.edit().putString("hxim_username" + phoneNum, imInfo.getResult().getIm_username()).commit();
                        mSettings.edit().putString("hxim_userpwd" + phoneNum, imInfo.getResult().getIm_password()).commit();
                        mSettings.edit().putString("hxim_account", imInfo.getResult().getDialog_id()).commit();
                    } else {
                        LogUtil.printError("IMutil", "获取环信账号失败");
                        imageView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void error(int code, Object error) {
                cancleLoadDialog();
                imageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 显示Dialog
     */
    private static void showLoadDialog(Context context, int hintString, boolean cancelable) {
        // Any earlier dialog is dismissed before a new one is obtained, so d never points to more
        // than one dialog.
        if (d != null) {
            d.dismiss();
            d = null;
        }

        d = Custom9LoadDialogBuilder
                .getInstance(context);
        d.setAnimWithDuration(700);
        d.setStartAnim(Effectstype.Slidetop);
        d.setEndAnim(Effectstype.Slidetop1);
        // If the resource string is empty, the fixed text " 加载中..." is shown instead.
        d.setLoadMessage(context.getResources()
                .getString(hintString).equals("") ?
                " 加载中..." :
                context.getResources()
                        .getString(hintString));
        // Cancelable is set to true and then turned off only when cancelable is false, so the
        // final setting always matches the argument.
        d.isCancelable(true);
        if (!cancelable) {
            d.isCancelable(false);
        }
        d.show();
    }

    /**
     * 取消Dialog
     */
    private static void cancleLoadDialog() {
        // The reference is kept after dismissing, so repeated calls dismiss the same dialog again
        // until showLoadDialog replaces it.
        if (d != null) {
            d.dismiss();
        }
    }
}
