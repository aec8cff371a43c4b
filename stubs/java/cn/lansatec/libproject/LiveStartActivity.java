// Stand-in for the Lansatec liveness camera screen (the liveness engine is outside code): it judges the face that a run presents and reports it to the builder's callback.
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class LiveStartActivity extends Activity {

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
        Bulider bulider = Bulider.current;
        byte[] face = presentedFace;
        boolean actionsDone = presentedActionsDone;
        presentedFace = null;
        presentedActionsDone = false;

        boolean fail = true;
        if (bulider != null && bulider.frontLiveCallback != null && !TextUtils.isEmpty(Bulider.licence)) {
            // the engine finds a face only in a picture it can decode; with none the time runs out
            Bitmap bitmap = face == null ? null : BitmapFactory.decodeByteArray(face, 0, face.length);
            String faceInfo = null;
            byte[] cliped = null;
            if (bitmap != null) {
                faceInfo = "{\"width\":" + bitmap.getWidth() + ",\"height\":" + bitmap.getHeight() + "}";
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                cliped = out.toByteArray();
            } else {
                face = null;
            }
            Bulider.bestFaceData = face;
            bulider.frontLiveCallback.onFrontLivessFinished(face, faceInfo, face, faceInfo, cliped,
                    face != null && actionsDone);
            fail = bulider.faceResult != Bulider.FACE_RESULT_PASSED;
        }
        Intent data = new Intent();
        data.putExtra("fail", fail);
        setResult(RESULT_OK, data);
        finish();
    }
}
