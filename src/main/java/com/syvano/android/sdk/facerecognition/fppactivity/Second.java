/*
 * Keeps an activity open until an EventUI carrying the close-recognition status arrives on the
 * default EventBus.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.os.Bundle;

import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主要是接收让主页面都finish掉的消息
 */

public class Second extends Activity {
    /**
     * Registered with EventBus and closed by an EventUI with status 200; the registration
     * is released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_second);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    public void onEvent(EventUI eventUI) {
        int staus = eventUI.getStaus();
        // Other status values are ignored, so the activity stays open.
        if (staus == Constants.CLOSE_FACE_RECOGNITION_ACT) {
            finish();
        }
    }
}
