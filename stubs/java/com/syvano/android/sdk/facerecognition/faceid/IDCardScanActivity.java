// Stand-in for the Megvii ID-card scan camera screen (the ID-card quality engine is outside code): it returns the card side that a run presents, and on the front the portrait cut from it.
package com.syvano.android.sdk.facerecognition.faceid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

import java.io.ByteArrayOutputStream;

public class IDCardScanActivity extends Activity {

    private static byte[] presentedPicture;
    private static int presentedSide;

    /**
     * The card held before the camera: its picture (JPEG/PNG bytes) and the side shown, 0 front
     * (with the portrait), 1 back. Taken by the next scan.
     */
    public static void present(byte[] picture, int side) {
        presentedPicture = picture;
        presentedSide = side;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] picture = presentedPicture;
        int presented = presentedSide;
        presentedPicture = null;

        int side = getIntent().getIntExtra("side", 0);
        Bitmap card = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (card == null || presented != side || new IDCardQualityLicenseManager(this).checkCachedLicense() <= 0) {
            // no usable card of that side: the scan is given up
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("side", side);
        data.putExtra("idcardImg", picture);
        if (side == 0) {
            // the portrait sits in the right part of the front
            int w = card.getWidth();
            int h = card.getHeight();
            Bitmap portrait = Bitmap.createBitmap(card, w * 3 / 5, h / 10, w * 7 / 20, h * 7 / 10);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
            data.putExtra("portraitImg", out.toByteArray());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
