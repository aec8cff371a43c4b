// Stand-in for the Megvii ID-card scan camera screen (the ID-card quality engine is outside code): it needs a cached licence, which the licence server never grants (see licensemanager.Manager), so every scan is given up.
package com.syvano.android.sdk.facerecognition.faceid;

import android.app.Activity;
import android.os.Bundle;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
