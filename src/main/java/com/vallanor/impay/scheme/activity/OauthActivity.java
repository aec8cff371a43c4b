/*
 * Shows which third party is asking for access and which scopes it wants. On confirmation it asks
 * the authorization server for a code and opens the redirect address with that code. The params
 * and partner info both come from the Intent extras as Serializable objects. Each scope entry's
 * scopeValue is used for display and its scopeKey for the request. The JSON reply decides whether
 * the screen leaves for the redirect or shows a message.
 */
package com.vallanor.impay.scheme.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.scheme.controller.SchemeConfig;
import com.vallanor.impay.scheme.data.ParenterInfo;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.SchemeResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方授权确认界面：已登录（session_id）后显示第三方名称和授权范围，确认后取得授权码，带回重定向地址
 */
public class OauthActivity extends BaseActivity {

	private static String TAG = "OauthActivity";

	private SchemeOauthParams sOauthParams;// 授权信息
	private ParenterInfo parenterInfo;// 授权主体信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_activity);
		initTitle(R.string.text_oauth);

		Bundle bundle = getIntent().getExtras();
		// Both extras must be present, because they are used below without a null check.
		sOauthParams = (SchemeOauthParams) bundle.getSerializable("sOauthParams");
		parenterInfo = (ParenterInfo) bundle.getSerializable("parenterInfo");

		((TextView) findViewById(R.id.tv_client_name)).setText((String) parenterInfo.getData().get("client_name"));
		// Each named scope becomes a bullet line. Entries without scopeValue are left out, and
		// trim removes the final newline.
		StringBuilder scope = new StringBuilder();
		if (sOauthParams.getScope() != null) {
			for (HashMap<String, String> item : sOauthParams.getScope()) {
				if (item.get("scopeValue") != null) {
					scope.append("· ").append(item.get("scopeValue")).append("\n");
				}
			}
		}
		((TextView) findViewById(R.id.tv_scope)).setText(scope.toString().trim());
		Button btn_oauth = (Button) findViewById(R.id.btn_oauth);
		btn_oauth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOauth();
			}
		});
	}

	/**
	 * 用session_id向授权服务器申请授权码
	 */
	private void doOauth() {
		// The scopeKey values are joined with commas and no leading comma, so keys a and b give
		// "a,b".
		StringBuilder scope = new StringBuilder();
		if (sOauthParams.getScope() != null) {
			for (HashMap<String, String> item : sOauthParams.getScope()) {
				if (item.get("scopeKey") != null) {
					scope.append(scope.length() == 0 ? "" : ",").append(item.get("scopeKey"));
				}
			}
		}
		// Every query value is URL-encoded, with null sent as an empty string. For example, "a,b"
		// is sent as a%2Cb.
		String url = SchemeConfig.OAUTH_URL + "?client_id=" + encode(sOauthParams.getClient_id()) + "&session_id="
				+ encode(sOauthParams.getSession_id()) + "&scope=" + encode(scope.toString()) + "&redirect_url="
				+ encode(sOauthParams.getRedirect_url()) + "&scene=" + encode(sOauthParams.getScene());
		JFRequest.get(url, new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				LogUtil.printInfo(TAG, "授权返回：" + strData);
				try {
					JSONObject json = new JSONObject(strData);
					// Any resp_code other than "0000" shows resp_msg and keeps the screen open, so
					// the button can be pressed again.
					if ("0000".equals(json.optString("resp_code"))) {
						// A "0000" reply without data.code throws JSONException, which is handled
						// as an authorization failure.
						String code = json.getJSONObject("data").getString("code");
						// The code is joined with ? or &, depending on whether the redirect
						// already has a query. A redirect of "cb?s=1" with code 9 gives
						// "cb?s=1&code=9".
						String redirect = sOauthParams.getRedirect_url()
								+ (sOauthParams.getRedirect_url().contains("?") ? "&" : "?") + "code=" + code;
						// return_param is appended as it is, without encoding. Null or empty adds
						// nothing.
						if (sOauthParams.getReturn_param() != null && !sOauthParams.getReturn_param().equals("")) {
							redirect += "&" + sOauthParams.getReturn_param();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
						startActivity(intent);
						finish();
					} else {
						toast(json.optString("resp_msg"));
					}
				} catch (JSONException e) {
					toast(R.string.text_oauth_failed);
				}
			}

			@Override
			public void onError(VolleyError error, String message) {
				toast(R.string.text_oauth_failed);
			}
		});
	}

	/**
	 * Null becomes an empty string. UTF-8 is always supported by Java, so the catch only satisfies
	 * the checked exception.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Nothing to do here: the authorization reply arrives through the SchemeResListener in
	 * doOauth.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
