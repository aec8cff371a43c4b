/*
 * Scales bitmaps and converts between encoded image bytes and Bitmap objects.
 */
package cn.lansatec.libproject.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：缩放、字节与位图互转
 */
public class ImgUtil {

    /**
     * 缩放到 width x height
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // The float casts avoid integer division, which would give 0 when shrinking. The separate
        // factors can change the aspect ratio: 200x100 to 100x100 gives 0.5 and 1.0.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap bytesToBimap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] bitmapToByte(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The boolean that compress returns is ignored, so a failed encode can yield an empty
        // array.
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }
}
