/*
 * Reads the bundled liveness model raw resource fully into memory and returns its bytes; the class
 * also exposes three public static string settings.
 */
package com.syvano.android.sdk.facerecognition.facepp.helper;

import android.annotation.TargetApi;
import android.content.Context;

import com.syvano.android.sdk.facerecognition.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the liveness model file.
 */
@TargetApi(8)
public class LivenessModelLoader {

    public static String serverUrl = "http://203.0.113.10:8008";
    public static String appId = "test";
    public static String appSecret = "test";

    /**
     * Copies the resource in 1024-byte chunks until read returns -1. An IOException is only
     * printed, and whatever bytes were copied so far, possibly none, are returned, so callers get
     * an empty or partial array rather than an exception.
     */
    public static byte[] readLivenessModel(Context context) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] tmp = new byte[1024];
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.liveness_model);
            int len;
            while ((len = inputStream.read(tmp)) != -1) {
                outputStream.write(tmp, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the collected bytes.
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The resource stream is closed in finally even when reading fails; a failure while
            // closing is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputStream.toByteArray();
    }
}
