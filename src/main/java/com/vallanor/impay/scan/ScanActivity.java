package com.vallanor.impay.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.vallanor.impay.ui.rennemex.R;

import java.io.IOException;

/**
 * 扫一扫：从摄像头预览的每一帧里读二维码/条码（zxing），读到即止。带 extra "type" 打开；给调用者的结果为
 * RESULT_OK 与 "barcode"。type 为 "MainMenuActivity" 时（首页直接打开，不等结果）按内容打开授权登录或支付页。
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private String type;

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
		((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/** 预览帧（NV21，前 宽×高 字节为亮度）交给 zxing；这一帧里没有码时等下一帧 */
	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text;
		try {
			text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					frame, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (NotFoundException e) {
			return;
		}
		camera.setPreviewCallback(null);
		onScanned(text);
	}

	private void onScanned(String text) {
		if ("MainMenuActivity".equals(type)) {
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
		data.putExtra("barcode", text);
		setResult(RESULT_OK, data);
		finish();
	}
}
