/*
 * Static image helpers around one external-storage folder: snapshotting a view, saving JPEGs there
 * with media-store scanning, reading EXIF rotation, rotating, and Base64 conversion. General saves
 * go through writeJpeg, which names each file by the current millisecond. The per-user background
 * uses a fixed name built from the phone number and is overwritten on each save. Base64 conversion
 * relies on Base64Utils, so its single-line and default-decoding rules apply.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：控件截图、保存到存储卡、旋转、Base64 互转
 */
public class ImageUtils {

	/** 图片保存的目录：存储卡/rennemex */
	private static File getImageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "rennemex");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 存储卡是否可写 */
	private static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 用户（手机号）的“更多”页背景图路径，没有时返回 "" */
	public static String getMoreBgPath(String phone) {
		File file = new File(getImageDir(), phone + "_morebg.jpg");
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/** 把“更多”页背景图存为该用户（手机号）的文件，返回路径 */
	public static String saveBitmapToFile(Bitmap bitmap, String phone) throws IOException {
		File file = new File(getImageDir(), phone + "_morebg.jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws, and the
			// exception still reaches the caller.
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 按控件自身的宽度（未布局时按内容）测量、布局后，把它画成一张图 */
	public static Bitmap convertMeasureBitmap(View view) {
		// A laid-out view keeps its width exactly, while an unlaid view gets an unspecified width
		// and takes what its content asks for. Height is always unspecified, which gives the full
		// content height.
		int widthSpec = view.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Sizes are at least 1 because createBitmap throws on a zero dimension.
		int width = Math.max(view.getMeasuredWidth(), 1);
		int height = Math.max(view.getMeasuredHeight(), 1);
		view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 图片存入存储卡并通知媒体库（相册可见）；扫描完成后在主线程回调。返回文件的 Uri，失败时为 null */
	public static Uri saveImage(Context context, Bitmap bitmap, final OnScanResultListener listener) {
		final String path = writeJpeg(bitmap, 100);
		if (path == null) {
			return null;
		}
		// Scanner callbacks arrive on a background thread; posting through a main-looper Handler
		// lets the listener touch views.
		final Handler handler = new Handler(Looper.getMainLooper());
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(final String scanPath, final Uri uri) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									// The listener gets the file path from writeJpeg and the
									// media-store Uri from the scan, not the file Uri returned
									// below.
									listener.onSuccess(path, uri);
								}
							}
						});
					}
				});
		// Returned before scanning finishes, so the caller has the file Uri at once.
		return Uri.fromFile(new File(path));
	}

	/** 图片以 25 的质量存入存储卡（签购单），返回路径；没有存储卡或写失败时为 null */
	public static String saveImage25(Context context, Bitmap bitmap) {
		String path = writeJpeg(bitmap, 25);
		if (path != null) {
			MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);
		}
		return path;
	}

	private static String writeJpeg(Bitmap bitmap, int quality) {
		if (!hasSdcard()) {
			return null;
		}
		// Named by the current millisecond, so two saves in the same millisecond write the same
		// file.
		File file = new File(getImageDir(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 照片文件 EXIF 里记的旋转角度（0/90/180/270） */
	public static int getBitmapDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only pure rotations map to angles; every other orientation, mirrored ones included,
			// counts as 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 把图片转过 degree 度 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// With nothing to do, the input instance itself is returned.
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 图片（JPEG）转 Base64 文本，图片为空时返回 "" */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64Utils.encode(out.toByteArray());
	}

	/** Base64 文本转图片，解不出时为 null */
	public static Bitmap base64ToBitmap(String base64) {
		try {
			byte[] bytes = Base64Utils.decode(base64);
			// decode throws on malformed or null text, which the catch below handles; bytes that
			// are not an image make decodeByteArray return null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 图片存好并经媒体库扫描后回调 */
	public interface OnScanResultListener {
		void onSuccess(String path, Uri uri);
	}
}
