/*
 * Reads the telephony device ID through the global context, returning null when no context is
 * available or the lookup throws, for example when the phone-state permission is missing.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceIdUtils {
    public static String getDeviceId2() {
        String deviceId = null;
        Context context = UIUtils.getContext();
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                // Appending an empty string turns a null exception message into the text null for
                // logging.
                Log.e("TAG", e.getMessage() + "");
            }
        }
        return deviceId;
    }
}
