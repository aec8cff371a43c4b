// Stand-in for the camera scanner screen: a plain frame instead of the camera preview; a run presents the picture the camera would see through presentPicture(Bitmap), and zxing core decodes it.
package com.vallanor.impay.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.vallanor.impay.ui.rennemex.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：读出二维码/条码的内容。带 extra "type" 打开；给调用者的结果为 RESULT_OK 与 "barcode"
 * （读不出时为 "-1"）。type 为 "MainMenuActivity" 时（首页直接打开，不等结果）按内容打开授权登录或支付页。
 */
public class ScanActivity extends Activity {

	/** 摄像头此刻看到的画面（由运行方给出），解码后即清空 */
	private static Bitmap presentedPicture;
	private static ScanActivity resumedInstance;

	private String type;

	/** 把一幅画面放到摄像头前；扫码页正开着时立即解码 */
	public static void presentPicture(Bitmap picture) {
		presentedPicture = picture;
		if (resumedInstance != null) {
			resumedInstance.decodePresented();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		type = getIntent().getStringExtra("type");
		findViewById(R.id.scan_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedInstance = this;
		decodePresented();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (resumedInstance == this) {
			resumedInstance = null;
		}
	}

	private void decodePresented() {
		Bitmap picture = presentedPicture;
		if (picture == null || isFinishing()) {
			return;
		}
		presentedPicture = null;
		String text = decode(picture);
		((TextView) findViewById(R.id.scan_hint)).setText(text == null ? getString(R.string.scan_nothing) : text);
		onScanned(text);
	}

	/** zxing 解码画面，读不出时为 null */
	static String decode(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void onScanned(String text) {
		if ("MainMenuActivity".equals(type)) {
			if (text == null) {
				Toast.makeText(this, R.string.scan_nothing, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			if (text.startsWith("rennemex://")) {
				// 支付请求
				intent.setClassName(this, "com.vallanor.impay.sdk.CommonPayMethodSDKActivity");
				intent.putExtra("requestUrl", text);
			} else if (text.contains("tempCode=")) {
				// 扫码授权登录
				intent.setClassName(this, "com.vallanor.impay.activity.AuthorizeActivity");
				intent.putExtra("scan_info", text);
			} else {
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			startActivity(intent);
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("barcode", text == null ? "-1" : text);
		setResult(RESULT_OK, data);
		finish();
	}
}
