/*
 * Decodes an image file and returns it re-encoded as PNG and then as Base64 text without line
 * breaks, or an empty string when the file cannot be decoded.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class Base64ImageEncoder {
    public static String encodeFileToBase64(String path){
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        byte[] bts = null;
        String value;
        if(bitmap == null){
            value = "";
        }else{
            Log.e("TAG", "bitmap width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect, and the output is PNG whatever
            // the source format was.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,bos);
            bts = Base64.encode(bos.toByteArray(), Base64.NO_WRAP);
            value = new String(bts);
        }
        return value;

    }

}
