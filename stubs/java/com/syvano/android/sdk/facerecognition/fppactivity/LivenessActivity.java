// Stand-in for the Megvii liveness camera screen (the liveness engine is outside code): it judges the face that a run presents, keeps it as LivenessFace.jpg with its delta, and answers with a result code.
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.megvii.livenessdetection.LivenessLicenseManager;
import com.syvano.android.sdk.facerecognition.ImageFileSaver;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.FileUtils2;
import com.syvano.android.sdk.facerecognition.fpputil.SugarPrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessActivity extends Activity {

    private static byte[] presentedFace;
    private static boolean presentedActionsDone;

    /**
     * What is before the camera when the screen opens: a face picture (JPEG/PNG bytes; null for
     * nobody) and whether it did the actions asked for. Taken by the next run of the screen.
     */
    public static void present(byte[] face, boolean actionsDone) {
        presentedFace = face;
        presentedActionsDone = actionsDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] face = presentedFace;
        boolean actionsDone = presentedActionsDone;
        presentedFace = null;
        presentedActionsDone = false;

        int resultCode;
        if (new LivenessLicenseManager(this).checkCachedLicense() <= 0) {
            resultCode = R.string.liveness_detection_failed;
        } else if (face == null || BitmapFactory.decodeByteArray(face, 0, face.length) == null) {
            // nobody before the camera: the detection times out
            resultCode = R.string.liveness_detection_failed_timeout;
        } else if (!actionsDone) {
            resultCode = R.string.liveness_detection_failed;
        } else if (ImageFileSaver.saveToFile(FileUtils2.getCacheDirPath() + File.separator + "LivenessFace.jpg",
                new ByteArrayInputStream(face)) && SugarPrefs.putString("delta", delta(face))) {
            resultCode = R.string.verify_success;
        } else {
            resultCode = R.string.liveness_detection_failed;
        }
        Intent data = new Intent();
        try {
            data.putExtra("result", new JSONObject().put("resultcode", resultCode).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** the detector's check data for the server: a digest of the best face */
    private static String delta(byte[] face) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(face), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
