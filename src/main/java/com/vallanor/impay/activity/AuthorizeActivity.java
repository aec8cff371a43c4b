/*
 * Shows a scan-to-login confirmation screen for a payload passed in the "scan_info" intent extra.
 * The payload is decoded into a key/value map that fills the app name and icon. The login button
 * sends that map's fields as an "OpenLoginCheckSession" request. A matching "0000" reply or any
 * error replaces the login and cancel buttons with a single sureBtn and a status panel. The label
 * on sureBtn then decides whether the activity returns result code 100 or simply finishes.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ScanLoginUtil;
import com.vallanor.impay.utils.ToolImage;
import com.vallanor.impay.xml.IpayXMLData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权
 */
@SuppressLint("ResourceAsColor")
public class AuthorizeActivity extends BaseActivity implements View.OnClickListener {

	String scanInfo = "";
	private Button loginBtn,cancelBtn,sureBtn;
	private TextView nameTv,infoTv;
	private ImageView appImg;

	/**
	 * Replaced in initData by the decoder's result, which can be null; in that case the activity
	 * finishes before any click can read it.
	 */
	private Map<String, String> scanInfoMap = new HashMap<String, String>();

	private TextView titleTv;
	private LinearLayout authLly;
	private ImageView authImg;
	private String imgUrl;
	private ImageLoader universalimageloader;
	private TextView appNameTxt;
	private String appName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		((RennemexApplication) getApplication()).addClass(AuthorizeActivity.class);
		// initView must run before initData, because initData writes into appNameTxt, nameTv and
		// appImg and would hit null views otherwise.
		initNetwork();
		initView();
		initData();
	}

	private void initData() {

		// The loader is built from the application context rather than the activity.
		universalimageloader = ToolImage.initImageLoader(AuthorizeActivity.this
				.getApplicationContext());

		scanInfo = getIntent().getStringExtra("scan_info");
		scanInfoMap = ScanLoginUtil.decodeUrl(scanInfo);
		// A null map means the payload could not be decoded. The user sees a toast, and the caller
		// gets result code 100 with the unchanged intent, the same code the confirmed-success path
		// in onClick returns.
		if (scanInfoMap == null) {
			Toast.makeText(this, "抱歉，二维码信息不正确", Toast.LENGTH_SHORT).show();
			Intent intent = getIntent();
			setResult(100, intent);
			finish();
		} else {
			appName = scanInfoMap.get("name");
			imgUrl = scanInfoMap.get("imgUrl");
			appNameTxt.setText("授权应用:" + appName);
			nameTv.setText(appName + "登录确认");
			// The same auth_license drawable is passed for all three placeholder slots of the fade
			// options.
			universalimageloader.displayImage(imgUrl, appImg, ToolImage
					.getFadeOptions(R.drawable.auth_license,
							R.drawable.auth_license, R.drawable.auth_license));
		}

	}

	private void initView() {
		loginBtn = (Button) findViewById(R.id.gotoBtn);
		loginBtn.setOnClickListener(this);
		loginBtn.setVisibility(View.VISIBLE);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(View.VISIBLE);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		// sureBtn stays hidden until handleResult or onError shows it in place of the login and
		// cancel pair.
		sureBtn.setVisibility(View.GONE);
		nameTv = (TextView) findViewById(R.id.nameTv);
		infoTv = (TextView) findViewById(R.id.infoTv);
		infoTv.setVisibility(View.VISIBLE);
		appImg = (ImageView) findViewById(R.id.appImg);

		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("扫码登录");
		authLly = (LinearLayout) findViewById(R.id.authLLy);
		authImg = (ImageView) findViewById(R.id.auth_img);
		appNameTxt = (TextView) findViewById(R.id.appNameTxt);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Only replies whose application name contains "OpenLoginCheckSession" and whose result
		// value equals "0000" change the screen. Any other reply leaves the login and cancel
		// buttons in place.
		if (xmlData.getApplication().contains("OpenLoginCheckSession")) {
			if ("0000".equals(xmlData.getResultValue())) {
				authLly.setVisibility(View.VISIBLE);
				nameTv.setText(R.string.auth_success);
				nameTv.setTextColor(Color.rgb(77, 163, 211));
				infoTv.setVisibility(View.GONE);
				loginBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				sureBtn.setVisibility(View.VISIBLE);
				sureBtn.setText(R.string.auth_sure_btn);
				authImg.setBackgroundResource(R.drawable.auth_check);
			}
		}
	}
	
	@Override
	public void onError(IpayXMLData mEXMLData,String errorCode,String errorMsg) {
		// Every error, whatever its code, switches to the failure panel after the base class has
		// handled it. sureBtn gets the cancel label, so tapping it later just finishes.
		super.onError(mEXMLData,errorCode,errorMsg);
		authLly.setVisibility(View.VISIBLE);
		nameTv.setText(R.string.auth_faile);
		nameTv.setTextColor(getResources().getColor(R.color.app_gray_808080));
		infoTv.setVisibility(View.GONE);
		loginBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setText(R.string.auth_cancel_btn);
		authImg.setBackgroundResource(R.drawable.auth_error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotoBtn:// 去登录
			payInfo.setDoAction("OpenLoginCheckSession");
			// Scanned keys are renamed for the request: appId becomes client_id, scope becomes
			// user_scope and sign becomes signKey. A key missing from the map is passed as null by
			// Map.get.
			AddHashMap("tempCode", scanInfoMap.get("tempCode"));
			AddHashMap("client_id", scanInfoMap.get("appId"));
			AddHashMap("user_scope", scanInfoMap.get("scope"));
			AddHashMap("redirect_url", scanInfoMap.get("redirect_url"));
			AddHashMap("return_param", scanInfoMap.get("return_param"));
			AddHashMap("signKey", scanInfoMap.get("sign"));
			startAction("正在授权中", false);
			break;

		case R.id.cancelBtn:// 取消登录
			finish();
			break;
		case R.id.sureBtn:// 授权成功 返回 ；授权失败 取消 finish();
			// Compares the label currently shown with the literal "确认". Only a match returns
			// result code 100; any other label finishes without setting a result.
			if (sureBtn.getText().equals("确认")) {
				Intent intent = getIntent();
				setResult(100, intent);
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
