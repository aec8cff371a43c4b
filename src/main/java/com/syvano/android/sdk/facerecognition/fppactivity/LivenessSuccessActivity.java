/*
 * Shows the liveness passed screen. Leaving through the title back area or the hardware back key
 * calls ZuidProvider.postIdCardStatusTwo and then finishes. The next button opens
 * ObtainIDCardActivity and finishes without that call.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.ZuidProvider;

public class LivenessSuccessActivity extends TitleActivity implements View.OnClickListener {


    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

        setTitle_LC(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZuidProvider.postIdCardStatusTwo();
                finish();
            }
        }, "人脸识别");
        setContent(R.layout.activity_liveness_success);

        findViewById(R.id.bt_next_IDCard).setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super, so the status call and finish here take the place of
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZuidProvider.postIdCardStatusTwo();
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_next_IDCard) {
            // The screen finishes after starting the next one, so back from ObtainIDCardActivity
            // does not return here.
            Intent intent = new Intent(this, ObtainIDCardActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
