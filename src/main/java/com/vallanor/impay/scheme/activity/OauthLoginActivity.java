/*
 * Collects a phone number and password for a third-party authorization, sends them as an encoded
 * XML login request, and on success passes the session on to the authorization screen. onCreate
 * reads the serialized SchemeOauthParams and ParenterInfo extras before initView, which needs
 * parenterInfo for the tip text. The button calls doLogin, which validates input and then calls
 * doLoginRequest. That method builds its URL through packageRequeatURL, which reads the userID and
 * userPwd fields doLogin has just set. The SETTINGINFOS preferences are shared state: BINDPHONENUM
 * prefills the phone field, and it is rewritten along with token after a successful login.
 */
package com.vallanor.impay.scheme.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.scheme.data.ParenterInfo;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.scheme.data.UserLoginInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.RSAHelper;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.RequestString;
import com.vallanor.impay.volleynetwork.SchemeResListener;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * 第三方授权登录界面
 */
public class OauthLoginActivity extends BaseActivity{
	
	private static String TAG="OauthLoginActivity";
	
	private EditText et_user,et_pwd;//输入框
	private TextView tv_oauth_tip;
	private Button btn_login;//登录按钮
	
	private String userID;//用户输入－账号
	private String userPwd;//用户输入－密码
	
	private SchemeOauthParams sOauthParams;//授权信息
	private ParenterInfo parenterInfo;//授权主体信息
	
	private SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.printInfo(TAG, "当前activity->"+TAG);
		setContentView(R.layout.oauth_login_activity);
		
		//获取sharedpreferences对象
 		mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		
		// Both extras are required here, because getExtras returns null when the launching intent
		// carries none, and initView fails if parenterInfo is missing.
		Bundle bundle=getIntent().getExtras();
		sOauthParams=(SchemeOauthParams) bundle.getSerializable("sOauthParams");
		parenterInfo=(ParenterInfo) bundle.getSerializable("parenterInfo");
		
		initView();
		initTitle(R.string.text_oauth_login);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_user=(EditText) findViewById(R.id.et_user);
		et_user.setText(mSettings.getString("BINDPHONENUM", ""));
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		tv_oauth_tip=(TextView) findViewById(R.id.tv_oauth_tip);
		// The tip is assembled as tip1, then the partner's client_name from the parenterInfo data
		// map, then tip2, and the cast expects that map entry to be a String.
		tv_oauth_tip.setText(getResources().getString(R.string.text_rennemex_oauth_tip1)+
				(String)parenterInfo.getData().get("client_name")+getResources().getString(R.string.text_rennemex_oauth_tip2));
		//点击登录
		btn_login=(Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}
	
	protected void doLogin(){
		userID=et_user.getText().toString();
		// Accepts 11-digit numbers starting with 13, 15 (but not 154) or 18 with a limited third
		// digit; any other input only shows a toast, and nothing is sent.
		String phoneMatcher="^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		if(!userID.matches(phoneMatcher)){
			toast(R.string.hint_phone_number_error);
		}else {
			userPwd=et_pwd.getText().toString();
			// The password is not trimmed and is checked only for being empty.
			if(userPwd.length()==0){
				toast(MessageFormat.format(getString(R.string.hint_sth_is_null), getString(R.string.hint_password)));
			}else {
				doLoginRequest();
			}
		}
	}

	private void doLoginRequest(){
		String requestURL=packageRequeatURL();//设置参数
		
		// 网络请求
		JFRequest.get(requestURL, new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				LogUtil.printInfo(TAG, "登录成功，返回数据："+strData);
				Gson gson=new Gson();
				
				UserLoginInfo userLoginInfo=gson.fromJson(strData, UserLoginInfo.class);
				// A resp_code of "0000" is the only success case, while any other code shows a
				// generic failure toast, logs resp_msg and leaves the user on this screen.
				if(userLoginInfo.getResp_code().equals("0000")){// 成功
					//保存session_id
					mSettings.edit().putString("token", (String)userLoginInfo.getData().get("session_id"))
					.putString("BINDPHONENUM", userID)
					.commit();
					LogUtil.printInfo("token saved");
					sOauthParams.setSession_id((String)userLoginInfo.getData().get("session_id"));
					
					Intent intent=new Intent();
					intent.setClass(OauthLoginActivity.this, OauthActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("sOauthParams", sOauthParams);
					bundle.putSerializable("parenterInfo", parenterInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					// finish removes this screen, so going back from OauthActivity does not return
					// to the login form.
					finish();
				}else {
					toast("登录失败！");
					LogUtil.printInfo(TAG, "登录失败，失败信息："+userLoginInfo.getResp_msg());
				}
			}
			@Override
			public void onError(VolleyError error, String message) {
				LogUtil.printInfo(TAG, "请求失败："+message);
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
	}
	//组装数据
	private String packageRequeatURL(){
		String requestURL="http://203.0.113.10:28088/oauth-server/restful/user/login";
		
		// The payload is three key-value pairs that RequestString turns into request XML, and
		// RSAHelper encrypts the password with the phone number passed alongside it.
		RequestString re = new RequestString();  
		JMap j = new JMap();
		j.putValues("application", "UserLogin");
		j.putValues("mobileNo",userID);
		RSAHelper rsa=new RSAHelper();
		String enpwd = rsa.getPwdEncipher(userPwd,userID);
		j.putValues("password", enpwd);
		String requestXML =re.getRequestString(this,j.list);
		LogUtil.printInfo("封装的requestXM11111111111111L", requestXML);
		
		// Keeps only the text after the first "=", so "requestXml=<xml>" becomes "<xml>"; with no
		// "=", indexOf gives -1 and the whole string is kept.
		requestXML=requestXML.substring(requestXML.indexOf("=")+1, requestXML.length());
		LogUtil.printInfo("封装的requestXML", requestXML);
		try {
			// UTF-8 is a charset every Java platform must support, so the catch does not run in
			// practice, and the encoded XML is then appended as the requestXml query parameter.
			requestXML=URLEncoder.encode(requestXML, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestURL+="?requestXml="+requestXML;
		
		LogUtil.printInfo("封装的requestURL", requestURL);
		return requestURL;
	}
}
