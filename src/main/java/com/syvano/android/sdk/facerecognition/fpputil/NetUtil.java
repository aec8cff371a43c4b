/*
 * Reports whether an active network is connected, using the application context from UIUtils. A
 * null ConnectivityManager or no active network returns false.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类描述：网络状态
 */
public class NetUtil {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
