/*
 * Shows the failed-liveness screen with a retry button. The retry starts LivenessActivity for a
 * result, and the returned JSON decides whether to open the success screen or a fresh copy of this
 * screen. Either way, this instance then finishes.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessErrorActivity extends TitleActivity implements View.OnClickListener {

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {

        // The title bar's left action only closes this screen.
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, "人脸识别");
        setContent(R.layout.activity_liveness_error);

        findViewById(R.id.bt_reLiveness).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the retry launched from onClick with PAGE_INTO_LIVENESS is handled; cancelled
        // results and other requests are ignored and this screen stays open.
        if (requestCode == Constants.PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            Log.e("TAG", "result:::" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int restCode = jsonObject.getInt("resultcode");
                // The parsed resultcode is compared with the resource id R.string.verify_success,
                // not with that string's text; any other value takes the error branch.
                if (restCode == R.string.verify_success) {
                    Intent intent = new Intent(this, LivenessSuccessActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LivenessErrorActivity.class);
                    startActivity(intent);
                }
                // Runs after either branch so the new screen replaces this one; a JSONException
                // skips it and leaves this screen showing.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_reLiveness){
            Intent intent = new Intent(this,LivenessActivity.class);
            startActivityForResult(intent,Constants.PAGE_INTO_LIVENESS);
        }

    }
}
