/*
 * Sends text, optionally with an image, straight to a named share screen of another app through an
 * ACTION_SEND intent. The public methods differ only in the target component and in how the image
 * Uri is obtained. share picks the MIME type from whether a Uri is present, and shows a toast when
 * the app is not installed.
 */
package com.vallanor.impay.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 分享到微信好友、微信朋友圈、QQ 好友（系统分享 Intent 直接发给对应应用）
 */
public class AndroidShare {

	/** 只分享文字（其他值：带上所给的图） */
	public static final int TEXT = 0;

	private Context context;

	public AndroidShare(Context context) {
		this.context = context;
	}

	/** 分享给微信好友；type 为 TEXT 时不带图 */
	public void shareWeChatFriend(String text, int type, Uri image) {
		share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信", text, type == TEXT ? null : image);
	}

	/** 分享到微信朋友圈（朋友圈须带一张图） */
	public void shareWeChatFriendCircle(String text, Drawable drawable) {
		Uri image = null;
		if (drawable != null) {
			Bitmap bitmap;
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				// Drawables without a bitmap, such as plain colours, can report an intrinsic size
				// of -1, so each side is kept at least 1 pixel for createBitmap.
				bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
						Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
			// Inserting the image into the media store yields a content Uri that the other app can
			// read; a null result leaves image null, and the post goes out as text only.
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", text);
			if (url != null) {
				image = Uri.parse(url);
			}
		}
		share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", text, image);
	}

	/** 分享给 QQ 好友；type 为 TEXT 时不带图 */
	public void shareQQFriend(String text, int type, Uri image) {
		share("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ", text, type == TEXT ? null : image);
	}

	private void share(String packageName, String className, String appName, String text, Uri image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(packageName, className));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("Kdescription", text);
		if (image != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, image);
		} else {
			intent.setType("text/plain");
		}
		// Required because the context may not be an activity, and starting an activity from a
		// non-activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未安装" + appName, Toast.LENGTH_SHORT).show();
		}
	}
}
