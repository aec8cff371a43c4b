/*
 * Shrinks images: loadScaledBitmap subsamples a file to roughly fit 480 by 800 and hands the
 * result to compressBitmap, which re-encodes it as JPEG at falling quality until it is at most 100
 * KB and decodes it back to a Bitmap. compressToStream runs the same quality loop with a
 * caller-chosen limit and returns the JPEG bytes as a stream instead.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvano.android.sdk.facerecognition.facepp.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 类描述：图片加载工具类
 */
public class BitmapUtils {


    /**
     * 质量压缩
     *
     * @param image
     *
     * @return
     */
    public static Bitmap compressBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;

        // Size is compared in whole kilobytes by integer division, so 100.9 KB counts as 100 and
        // passes; the loop passes encode at 100, 90, 80 and so on.
        while (baos.toByteArray().length / 1024 > 100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * 把图片按比例缩小(默认宽：480 高：800)
     *
     * @param filePath
     *
     * @return
     */
    public static Bitmap loadScaledBitmap(String filePath) {
        //默认宽：480 高：800
        float boundWidth = 480.0f;
        float boundHeight = 800.0f;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 仅解析获取图片的尺寸
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        //恢复为解析完整图片
        opts.inJustDecodeBounds = false;

        //宽大于高时按宽缩放，高大于宽时按高缩放，宽高相等时不缩放
        int sampleSize = 1;
        // Only the longer side sets the factor, and it is truncated: 1920 by 1080 gives 1920 / 480
        // = 4, 1000 by 1500 gives 1500 / 800 = 1.875, so 1; a square image keeps 1.
        if (opts.outWidth > opts.outHeight && opts.outWidth > boundWidth) {
            sampleSize = (int) (opts.outWidth / boundWidth);
        } else if (opts.outWidth < opts.outHeight && opts.outHeight > boundHeight) {
            sampleSize = (int) (opts.outHeight / boundHeight);
        }

        //SampleSize最小是1，是1的时候原图显示 //最终缩放比例
        opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        //把图片存到Bitmap里面，并质量压缩
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

        // A file that cannot be decoded yields null here, and compressBitmap passes null straight
        // back.
        return compressBitmap(bitmap);
    }

    /**
     * 压缩图片至指定大小
     */
    public static InputStream compressToStream(Bitmap image, int length) {
        //压缩至指定大小
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//把压缩后的数据存放到baos中

        int step = 10;

        // length is a limit in kilobytes with the same whole-kilobyte test and a step of 10; the
        // image must not be null, since it is compressed without a check.
        while (baos.toByteArray().length / 1024 > length) { //循环判断如果压缩后图片是否大于指定大小,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= step;//每次都减少step
        }
        DebugLog.log("size = " + baos.toByteArray().length / 1024 + "kb");

        return new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
    }
}
