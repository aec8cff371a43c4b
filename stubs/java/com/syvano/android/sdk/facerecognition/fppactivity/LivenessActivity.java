// Stand-in for the Megvii liveness camera screen (the liveness engine is outside code): its detector needs a cached licence, which the licence server never grants (see licensemanager.Manager), so every run answers that the detection failed.
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvano.android.sdk.facerecognition.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        try {
            data.putExtra("result", new JSONObject().put("resultcode", R.string.liveness_detection_failed).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
