/*
 * Logs a user in before a scheme payment and hands the order on to the payment-method screen.
 * onCreate reads the serialized SchemePayParams extra, initView wires the button to doLogin, and
 * onResume prefills the phone field from the stored member1 name. doLogin encrypts the password
 * and posts the UserLogin request while a non-cancelable loading dialog is shown. On success, the
 * callback writes the user profile and token into mSettings, then builds a PayInfo from
 * schemePayParams for CommonPayMethodActivity. The quit_funtion flag is set when a different phone
 * number logs in while an earlier login is still recorded.
 */
package com.vallanor.impay.scheme.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.customdialog.Custom9AlertBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.RSAHelper;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 第三方账户登录
 */
public class PayLoginActivity extends BaseActivity {

	private static String TAG = "PayLoginActivity";
	
	private EditText et_user,et_pwd;//输入框
	private Button btn_login;//登录按钮
	/**
	 * The dialog is kept in a field so both request callbacks can dismiss it, and it is assigned
	 * in showLoadDialog, which doLogin calls before posting.
	 */
	private Custom9AlertBuilder checkParamsDialog = null;
	private SchemePayParams schemePayParams = null; 
	
	/**
	 * Both fields are filled from stored state inside the success callback, just before
	 * quit_funtion is computed.
	 */
	private boolean isAlReadyLogin = false;// 是否已经是登录过
	private String olderPhoneNumber = "";  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_login_activity);
		
		// 页面之间传数据
		schemePayParams = (SchemePayParams) getIntent().getSerializableExtra("schemePayParams");
		
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		et_user=(EditText) findViewById(R.id.et_user);
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		
		//点击登录
		btn_login=(Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
	// 提示加载框
	private void showLoadDialog(String hintString, boolean cancelable) {
		// show Dialog
		checkParamsDialog = Custom9AlertBuilder.getInstance(this);
		checkParamsDialog.setAlertStyle(Custom9AlertBuilder.AlertStyle.LOADDIALOG);
		checkParamsDialog.setAnimWithDuration(700);
		checkParamsDialog.setEffect(Effectstype.Slidetop);
		// An empty hint falls back to a default loading text, and doLogin passes cancelable false,
		// so the dialog stays up until a callback dismisses it.
		checkParamsDialog.setLoadMessage(hintString.equals("") ? " 加载中..." : hintString);
		checkParamsDialog.isCancelable(cancelable);
		checkParamsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
		checkParamsDialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a member1 saved by an earlier successful login refills the
		// phone field, while an empty stored value leaves the field unchanged.
		if (mSettings.getString("member1", "") != null
				&& !"".equals(mSettings.getString("member1", ""))) {
			et_user.setText(mSettings.getString("member1", ""));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.printError(TAG, "onDestroy");
	}
	// 使用加载框
	private void doLogin() {
		final String user = et_user.getText().toString().trim();
		// The previous bound number is read before being overwritten with the typed one, which is
		// saved even if the login later fails, and this saved copy is what the success callback
		// compares against.
		final String older = mSettings.getString("BINDPHONENUM", "");
		mSettings.edit().putString("BINDPHONENUM", user).commit();
		String pwd =et_pwd.getText().toString().trim();
	
		JMap j = new JMap();
		j.putValues("application", "UserLogin");
		j.putValues("mobileNo",user);
		// 密码用rsa加密
		RSAHelper rsa=new RSAHelper();
		// The inputs are trimmed but not otherwise checked, and RSAHelper encrypts the password
		// together with the phone number.
		String enpwd = rsa.getPwdEncipher(pwd,user);
		
		j.putValues("password", enpwd);
		showLoadDialog("正在登录,请稍候...", false);
		JFRequest.post(this,j.list,new ResListener() {
			@Override
			public void onError(String error, String message) {
				// On error the dialog closes and the message is toasted, and of the preferences
				// only BINDPHONENUM has changed by this point.
				checkParamsDialog.dismiss();
				toast(message );
			}
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				isAlReadyLogin = mSettings.getBoolean("isLogin", false);
				olderPhoneNumber = older;  
				// For example, if isLogin was true, the older number was 13800000000 and the user
				// typed 13900000000, quit_funtion becomes true, whereas a first login or the same
				// number again gives false.
				if (isAlReadyLogin && !user.equals(olderPhoneNumber)  ) {
					mSettings.edit().putBoolean("quit_funtion", true).commit();
				}else {
					mSettings.edit().putBoolean("quit_funtion", false).commit();
				}
				// A single commit stores the response's profile fields, the token, both login-name
				// keys and the isLogin and needFlush flags, and quit_funtion is written again with
				// the same expression as above.
				mSettings.edit()
						.putString("authFlag", xmlData.getFlag())
						.putString("realName", xmlData.getRealName())
						.putString("usrIdentity", xmlData.getIdentity())
						.putString("usrType", xmlData.getType())
						.putString("token", xmlData.getToken())
						.putString("usrEmail", xmlData.getEmail())
						.putString("member1", user)//登录用户名
						.putString("BINDPHONENUM", user)//绑定的手机号
						.putBoolean("isLogin", true)
						.putBoolean("needFlush", true)
						.putBoolean("quit_funtion", isAlReadyLogin && !user.equals(olderPhoneNumber))  //是否要取消第三方商户的登陆信息
						.commit();
				PayInfo payInfo = new PayInfo();
				payInfo.setsParams(schemePayParams);
				payInfo.setProductType(schemePayParams.getProductName());  //产品类型(商品名称)
				payInfo.setTransactAmount(schemePayParams.getAmount());   //交易金额
				// The order description prefers subPartnerId and falls back to partnerId when the
				// sub-partner is null or empty.
				if (schemePayParams.getSubPartnerId()!= null && !schemePayParams.getSubPartnerId().equals("")) {
					payInfo.setOrderDesc(schemePayParams.getSubPartnerId());//商户名称(合作商唯一标识)
				}else {
					payInfo.setOrderDesc(schemePayParams.getPartnerId());//商户名称(合作商唯一标识)
				}
				// The branch type and fixed merchant id are set directly in the PayInfo and travel
				// with it to CommonPayMethodActivity.
				payInfo.setBranchType(2);
				payInfo.setMerchantId("0009000009");   
				payInfo.setProductId(schemePayParams.getProductId());
				payInfo.setPhoneNum(user);
				// The dialog is dismissed before the next screen starts, and finish removes this
				// login screen from the back stack.
				checkParamsDialog.dismiss();
				Intent intent = new Intent(PayLoginActivity.this,CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivity(intent);
				finish();
			}
		} );
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
