/*
 * Drives the OAuth deep link. prepareControl reads the stored login token and validates the
 * incoming parameters. startControl then asks the server for the third-party client's details and,
 * on success, opens either the login screen or the authorization screen. Validation result and
 * login state live in fields, so prepareControl must run before startControl; paramsValid starts
 * true, so skipping preparation lets any parameters through. The request parameters and the
 * fetched client info travel to the next activity as serializable extras.
 */
package com.vallanor.impay.scheme.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.vallanor.impay.scheme.data.ParenterInfo;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.SchemeResListener;
import com.google.gson.Gson;

public class SchemeOauthController implements SchemeController {
	public static String TAG = "SchemeOauthController";
	private SchemeOauthParams sOauthParams = null;
	/**
	 * 登录标志
	 */
	private boolean isLogin = false;
	/**
	 * Filled by the network callback and forwarded to the next activity; it stays null until a
	 * response arrives.
	 */
	private ParenterInfo parenterInfo = null;
	/**
	 * 必要参数是否合法
	 */
	private boolean paramsValid = true;
	private Context context;
	/**
	 * Preferences file from which checkToken reads the stored "token" key.
	 */
	private SharedPreferences mSetting;

	public SchemeOauthController(boolean inApp, SchemeOauthParams sOauthParams, Context context) {
		LogUtil.printInfo(TAG, "初始化SchemeOauthController");
		this.sOauthParams = sOauthParams;
		this.context = context;
		mSetting = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
	}

	@Override
	public void prepareControl() {
		// checkToken copies the token into the params before they are forwarded later.
		checkToken();// 判断即付宝是否已经登录过
		checkSchemeParams();// 判断接口参数是否合法
	}

	private void getParenterInfo() {
		// The query carries only client_id, which checkSchemeParams has already required to be
		// non-empty by the time startControl gets here.
		String url = SchemeConfig.OAUTH_PARENTER_INFO_URL + "?client_id=" + sOauthParams.getClient_id();
		JFRequest.get(url, new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				Gson gson = new Gson();
				parenterInfo = gson.fromJson(strData, ParenterInfo.class);
				// "0000" is the success code. Any other code is logged and no activity opens.
				if (parenterInfo.getResp_code().equals("0000")) {
					LogUtil.printInfo(TAG, "获取第三方信息成功：" + strData);
					LogUtil.printInfo(TAG, "获取第三方信息成功client_name："+(String)parenterInfo.getData().get("client_name"));
					LogUtil.printInfo(TAG, "获取第三方信息成功client_logo："+(String)parenterInfo.getData().get("client_logo"));
					intentToActivity();
				} else {
					LogUtil.printInfo(TAG, "获取第三方信息失败：" + parenterInfo.getResp_msg());
				}
			}

			@Override
			public void onError(VolleyError error, String errorMsg) {
				// A network failure ends the flow here with nothing shown.
				LogUtil.printInfo(TAG, "错误：" + errorMsg);
			}
		});
	}

	private void intentToActivity() {
		SchemeConfig config = SchemeConfig.getInstance();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("sOauthParams", sOauthParams);
		b.putSerializable("parenterInfo", parenterInfo);
		intent.putExtras(b);
		// Needed because context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// No stored token leads to the "login" entry and a stored token to the "oauth" entry; both
		// are resolved through SchemeConfig.
		if (isLogin == false) {
			intent.setClassName(context.getPackageName(), config.getSchemeOauthActivity("login"));
		}else{
			intent.setClassName(context.getPackageName(), config.getSchemeOauthActivity("oauth"));
		}
		context.startActivity(intent);

	}

	@Override
	public void startControl() {
		if (!paramsValid) {
			return;
		}
		getParenterInfo();

	}

	private void checkToken() {
		// A missing key and an empty value both count as not logged in.
		String session_id = mSetting.getString("token", "");
		if (session_id.equals("")) {
			LogUtil.printInfo(TAG, "checkToken()判断即付宝是否已经登录过:未登录");
			isLogin = false;
		} else {
			LogUtil.printInfo(TAG, "checkToken()判断即付宝是否已经登录过:已登录");
			// The token becomes the session id, so the next screen receives it inside
			// sOauthParams.
			sOauthParams.setSession_id(session_id);
			isLogin = true;
		}
	}

	public void checkSchemeParams() {
		LogUtil.printInfo(TAG, "checkSchemeParams()");
		// Reset so that a repeated call evaluates from scratch.
		paramsValid = true;
		String client_id = sOauthParams.getClient_id();
		if (client_id == null || client_id.equals("")) {
			paramsValid = false;
			LogUtil.printError(TAG, "checkSchemeParams()->client_id 为空");
			return;
		}
		String redirect_url = sOauthParams.getRedirect_url();
		if (redirect_url == null || redirect_url.equals("")) {
			paramsValid = false;
			LogUtil.printError(TAG, "checkSchemeParams()->redirect_url 为空");
			return;
		}
		if (sOauthParams.getScope() == null || sOauthParams.getScope().size() == 0) {
			paramsValid = false;
			LogUtil.printError(TAG, "checkSchemeParams()->scope 为空");
			return;
		}
		// From here on, a missing value is only logged and paramsValid stays true. Checking stops
		// at the first missing value; for example, an empty return_param means scene and sign are
		// never examined.
		String return_param = sOauthParams.getReturn_param();
		if (return_param == null || return_param.equals("")) {
			LogUtil.printError(TAG, "checkSchemeParams()->return_param 为空");
			return;
		}
		String scene = sOauthParams.getScene();
		if (scene == null || scene.equals("")) {
			LogUtil.printError(TAG, "checkSchemeParams()->scene 为空");
			return;
		}
		String sign = sOauthParams.getSign();
		if (sign == null || sign.equals(""))
			LogUtil.printError(TAG, "checkSchemeParams()->sign 为空");
	}
}
