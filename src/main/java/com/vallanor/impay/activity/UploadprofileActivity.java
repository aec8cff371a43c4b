/*
 * Collects three photos and uploads them one per request. The system camera takes the two ID sides
 * into fixed files on external storage, and PortraitExampleActivity supplies the portrait. Each
 * photo is decoded at reduced size into bitmaps, indexed by its request code. The upload button
 * sends the front, and each handleResult call advances count to send the back and then the
 * portrait. After the third upload it stores authFlag 2, opens RealNameAuthStatusActivity, and
 * closes with result 129.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 上传实名照片：身份证正面、反面（相机拍摄）和本人头像（先看拍摄示例），
 * 依次提交UserIdentityPicUpload2（imgApplyType 01正面、02反面、03头像），完成后进入审核状态
 */
public class UploadprofileActivity extends BaseActivity {
	/**
	 * The request codes also serve as indexes into files and bitmaps. That is why both arrays have
	 * four slots and slot 0 is never used.
	 */
	private static final int REQUEST_FRONT = 2;
	private static final int REQUEST_BACK = 3;
	private static final int REQUEST_PORTRAIT = 1;

	private ImageView img_identity;
	private ImageView img_identity_reverse;
	private ImageView img_profile;
	// 照片文件：头像由PortraitExampleActivity拍摄到rennemex_auth1.jpg
	private final File[] files = new File[4];
	private final Bitmap[] bitmaps = new Bitmap[4];
	private int count;// 正在上传的照片序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_profile);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_real_name_auth);
		initNetwork();
		File dir = Environment.getExternalStorageDirectory();
		files[REQUEST_PORTRAIT] = new File(dir, "rennemex_auth1.jpg");
		files[REQUEST_FRONT] = new File(dir, "rennemex_auth2.jpg");
		files[REQUEST_BACK] = new File(dir, "rennemex_auth3.jpg");
		img_identity = (ImageView) findViewById(R.id.img_identity);
		img_identity_reverse = (ImageView) findViewById(R.id.img_identity_reverse);
		img_profile = (ImageView) findViewById(R.id.img_profile);
		img_identity.setOnClickListener(listener_v);
		img_identity_reverse.setOnClickListener(listener_v);
		img_profile.setOnClickListener(listener_v);
		((Button) findViewById(R.id.btn_upload)).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.img_identity) {
			takePhoto(REQUEST_FRONT);
		} else if (v.getId() == R.id.img_identity_reverse) {
			takePhoto(REQUEST_BACK);
		} else if (v.getId() == R.id.img_profile) {
			Intent intent = new Intent(this, PortraitExampleActivity.class);
			intent.putExtra("ifEnterPhoto", true);
			startActivityForResult(intent, REQUEST_PORTRAIT);
		} else if (v.getId() == R.id.btn_upload) {
			// Upload starts only when all three bitmaps exist, so a photo whose file could not be
			// decoded keeps its slot null and blocks this step.
			if (bitmaps[REQUEST_FRONT] == null || bitmaps[REQUEST_BACK] == null || bitmaps[REQUEST_PORTRAIT] == null) {
				toast(R.string.msg_error_upload_three_photos);
			} else {
				// count 1 marks the front upload, and handleResult moves it to 2 and then 3.
				count = 1;
				upload("01", bitmaps[REQUEST_FRONT]);
			}
		}
	}

	private void takePhoto(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
		// in data, so onActivityResult reads the file back.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(files[requestCode]));
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 129 from a child page is passed on, and this page closes as well.
		if (resultCode == 129) {
			setResult(129);
			finish();
			return;
		}
		// The portrait counts as taken only when the returned data has showImg1 set to true. The
		// ID sides need only RESULT_OK.
		boolean taken = requestCode == REQUEST_PORTRAIT ? data != null && data.getBooleanExtra("showImg1", false)
				: (requestCode == REQUEST_FRONT || requestCode == REQUEST_BACK) && resultCode == RESULT_OK;
		if (taken) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of the width and height. A 4000x3000 photo
			// becomes 1000x750, one sixteenth of the pixels.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(files[requestCode].getPath(), options);
			// A failed decode keeps any earlier bitmap and picture for that slot.
			if (bitmap != null) {
				bitmaps[requestCode] = bitmap;
				(requestCode == REQUEST_FRONT ? img_identity : requestCode == REQUEST_BACK ? img_identity_reverse
						: img_profile).setImageBitmap(bitmap);
			}
		}
	}

	private void upload(String imgApplyType, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 60. The same bytes are Base64-encoded into img and digested into
		// imgSign, so both describe exactly what is sent.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		byte[] content = out.toByteArray();
		payInfo.setDoAction("UserIdentityPicUpload2");
		cleanHashMap();
		AddHashMap("imgApplyType", imgApplyType);
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("img", Base64Utils.encode(content));
		AddHashMap("imgSign", CryptoUtils.getInstance().EncodeDigest(content));
		startAction(getString(R.string.msg_wait_to_uploading), false);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Each call moves to the next step. count 2 sends the back (02), 3 sends the portrait
		// (03), and any higher value finishes the flow.
		count++;
		if (count == 2) {
			upload("02", bitmaps[REQUEST_BACK]);
		} else if (count == 3) {
			upload("03", bitmaps[REQUEST_PORTRAIT]);
		} else {
			// authFlag is committed before the status page opens. Result 129 is the code that the
			// calling pages here forward to close themselves.
			mSettings.edit().putString("authFlag", "2").commit();
			Intent intent = new Intent();
			intent.setClass(this, RealNameAuthStatusActivity.class);
			intent.putExtra("authFlag", "2");
			startActivity(intent);
			setResult(129);
			finish();
		}
	}
}
