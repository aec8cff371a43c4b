package com.vallanor.impay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevex.pipe.request.GeneralRequest;
import com.dramevex.pipe.request.PipeResponse;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.pipe.licai.JfLicaiRequestParams;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 免费换刷卡器申请：HandSignActivity 查得可换机（change_device_query 返回 0000）后打开，
 * 填写收货人和地址，提交 change_device_apply（与查询同样的 req/ts/sign 报文）。
 */
public class ApplySwiperActivity extends BaseActivity {

	private EditText et_apply_name;
	private EditText et_apply_address;
	private Button btn_apply_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_swiper);
		initTitle(R.string.text_title_apply_swiper);
		et_apply_name = (EditText) findViewById(R.id.et_apply_name);
		et_apply_address = (EditText) findViewById(R.id.et_apply_address);
		btn_apply_submit = (Button) findViewById(R.id.btn_apply_submit);
		et_apply_name.setText(mSettings.getString("realName", ""));
		btn_apply_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}

	private void apply() {
		String name = et_apply_name.getText().toString().trim();
		String address = et_apply_address.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
			Toast.makeText(this, R.string.msg_error_apply_swiper_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("app_user", "rennemex");
			obj.put("login_user_mobile_no", mSettings.getString("BINDPHONENUM", ""));
			obj.put("receive_name", name);
			obj.put("receive_address", address);
			String reqStr = obj.toString();
			long time = System.currentTimeMillis();
			JfLicaiRequestParams params = new JfLicaiRequestParams();
			params.put("req", reqStr);
			params.put("ts", time + "");
			params.put("sign", CryptoUtils.MD5((URLEncoder.encode(reqStr + time) + "YOUR_SIGN_KEY")));
			showLoadDialog(R.string.msg_wait_to_submit, true);
			new GeneralRequest(this, "https://pay-service.example/nextpay_shop/v1/change_device_apply").post(params,
					new PipeResponse() {
						@Override
						public void success(int arg0, Object arg1) {
							cancleLoadDialog();
							try {
								// 与查询的回复相同：res=<json>&sign=...
								String resultTxt = URLDecoder.decode((String) arg1, "UTF-8").split("&sign")[0]
										.split("=", 2)[1];
								JSONObject result = new JSONObject(resultTxt);
								Toast.makeText(ApplySwiperActivity.this, result.optString("msg"), Toast.LENGTH_LONG).show();
								if ("0000".equals(result.optString("code"))) {
									finish();
								}
							} catch (Exception e) {
								LogUtil.printError("change_device_apply--->" + arg1);
							}
						}

						@Override
						public void error(int arg0, Object arg1) {
							cancleLoadDialog();
							Toast.makeText(ApplySwiperActivity.this, R.string.msg_error_net_no_response,
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
