// Stand-in for the Lansatec ID-card OCR camera screen (the OCR engine is outside code): it returns the card picture that a run presents and the fields read from it.
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class OcrCameraActivity extends Activity {
    public static final String FILEPATH_KEY = "filepath";

    /** result code of a scan that found no card in time (IDCardUtil.REQ_FAIL) */
    private static final int RESULT_TIMEOUT = 101;
    private static final String[] FRONT_FIELDS = {"name", "sex", "race", "id", "birth", "address"};
    private static final String[] BACK_FIELDS = {"authority", "validdate1", "validdate2"};

    private static byte[] presentedPicture;
    private static Map<String, String> presentedFields;

    /**
     * The card held before the camera: its picture and the fields printed on it (front: name, sex,
     * race, id, birth, address; back: authority, validdate1, validdate2). Taken by the next scan.
     */
    public static void present(byte[] picture, Map<String, String> fields) {
        presentedPicture = picture;
        presentedFields = fields;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] picture = presentedPicture;
        Map<String, String> fields = presentedFields;
        presentedPicture = null;
        presentedFields = null;

        boolean front = getIntent().getIntExtra("ocr_flag", 1) == 1;
        String[] keys = front ? FRONT_FIELDS : BACK_FIELDS;
        boolean read = !TextUtils.isEmpty(getIntent().getStringExtra("LICENCE")) && picture != null && fields != null;
        for (int i = 0; read && i < keys.length; i++) {
            read = !TextUtils.isEmpty(fields.get(keys[i]));
        }
        if (!read) {
            // no card side that the engine can read: it times out
            setResult(RESULT_TIMEOUT);
            finish();
            return;
        }
        File file = new File(getCacheDir(), front ? "ocr_front.jpg" : "ocr_back.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(picture);
            out.close();
        } catch (IOException e) {
            setResult(RESULT_TIMEOUT);
            finish();
            return;
        }
        Intent data = new Intent();
        for (String key : keys) {
            data.putExtra(key, fields.get(key));
        }
        data.putExtra(FILEPATH_KEY, file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
