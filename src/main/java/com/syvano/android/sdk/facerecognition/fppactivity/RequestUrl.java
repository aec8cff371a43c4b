/*
 * Holds two endpoint addresses taken from the native zzidcard library. Either the test pair or the
 * online pair is chosen once, when the class is initialised, based on FacePPApplication.isDebug.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

public class RequestUrl {

    static {
        System.loadLibrary("zzidcard");
    }

    public static native String toruOnlineUIIADDR();

    public static native String toruTestUIIADDR();

    public static native String toruOnlineVCIDADDR();

    public static native String toruTestVCIDADDR();


    public static String uploadIDCardImagesUrl = "";
    public static String ValideCIDBean = "";

    static {
        // This block comes after loadLibrary, so the natives are linked before this runs. Changing
        // isDebug later has no effect.
        if (FacePPApplication.isDebug) {
            uploadIDCardImagesUrl =toruTestUIIADDR();
            ValideCIDBean= toruTestVCIDADDR();
        } else {
            uploadIDCardImagesUrl =toruOnlineUIIADDR();
            ValideCIDBean= toruOnlineVCIDADDR();
        }
    }
}
