/*
 * Shows an example screen whose button either launches the camera, saving the photo to a fixed jpg
 * file on storage, or just closes the screen, depending on the "ifEnterPhoto" extra. After a
 * successful capture it returns result code 1 with a "showImg1" extra and finishes, so the caller
 * can react to the new photo.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

public class PortraitExampleActivity extends BaseActivity {
	private static String IMAGE_FILE_LOCATION = null;
	private Button btn_finish;
	private Uri imageUri = null;
	private Bitmap myBitmap1 = null;
	private boolean showImg2 = false, showImg3 = false,enterPhotoFlag = true;
	private static final int CUR_REQUEST_CAMERA = 11;
	private static final int LAST_REQUEST_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portrait_example);
		((RennemexApplication) getApplication()).addClass(getClass());
		// 设置标题
		initTitle(R.string.title_check_example_url);
		// 得到是否需要显示建议图层
		showImg2 = getIntent().getBooleanExtra("showImg2", false);
		showImg3 = getIntent().getBooleanExtra("showImg3", false);
		enterPhotoFlag = getIntent().getBooleanExtra("ifEnterPhoto", true);
		// The path is rebuilt on every onCreate: the external storage directory when it is
		// mounted, otherwise a fixed /sdcard path. Each capture overwrites the same file.
		if (this.avaiableSdcard())
			IMAGE_FILE_LOCATION = "file://"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/rennemex_auth1.jpg";
		else
			IMAGE_FILE_LOCATION = "file:///sdcard/rennemex_auth1.jpg";
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);

		btn_finish = (Button) findViewById(R.id.btn_i_know);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enterPhotoFlag) {// 进行拍照操作
					// 获取拍照功能
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// EXTRA_OUTPUT tells the camera app to write the full image to imageUri
					// instead of returning it in the result data.
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(getImageByCamera, CUR_REQUEST_CAMERA);
				} else {// 不拍照则关闭页面
					finish();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture on request 11 closes this screen; a cancel
		// leaves it open.
		super.onActivityResult(requestCode, resultCode, data);
		// 响应
		if (requestCode == CUR_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 完成拍照，弹出浮层
			Intent intent = new Intent(this, UploadprofileActivity.class);
			intent.putExtra("showImg1", true);
			// LAST_REQUEST_CAMERA (1) serves here as the result code handed back to the caller,
			// together with the showImg1 extra.
			setResult(LAST_REQUEST_CAMERA, intent);
			finish();
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	/** 检测是否加载了sd卡 */
	public boolean avaiableSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) { // 看SDCard是否mounted
			return true;
		} else {
			return false;
		}
	}
}
