// Stand-in for the Lansatec ID-card OCR camera screen (the OCR engine is outside code): no valid licence for the SDK is in the tree, so it refuses the licence it is given, as the SDK does, and the scan ends as failed.
package cn.lansatec.libproject;

import android.app.Activity;
import android.os.Bundle;

public class OcrCameraActivity extends Activity {
    public static final String FILEPATH_KEY = "filepath";

    /** result code of a scan that the SDK refuses for its licence: neither read (RESULT_OK), timed out (101) nor cancelled */
    private static final int RESULT_LICENCE_REFUSED = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_LICENCE_REFUSED);
        finish();
    }
}
