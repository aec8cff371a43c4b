/*
 * Takes the phone number, identity number, real name and mobileMac from Intent extras and lets the
 * user choose a new password. On every edit, VerifyPassword rates the typed text and one of the
 * three strength bars is lit. Pressing OK runs length, confirmation and strength checks in order.
 * Only a strong rating fills the inherited payInfo and request map and calls startAction.
 * handleResult and onError react to reply data by its result value, showing dialogs and closing
 * the screen with result code 128.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

public class ResetPasswordActivity extends BaseActivity {
	/**
	 * Strength levels returned by VerifyPassword and compared with ==, so the three values must
	 * stay distinct for the bar colouring and the submit gate to work.
	 */
	public static int PASSWORD_WEAK = 0;
	public static int PASSWORD_MIDDLE = 1;
	public static int PASSWORD_STRONG = 2;
	/**
	 * Filled from Intent extras in onCreate; getStringExtra yields null for a missing extra, and
	 * that null replaces the empty default.
	 */
	private String phone = "";
	private String identity = "";
	private String mobileMac="";
	private String realName="";
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	private Button btn_ok;
	private TextView tv_weak;
	private TextView tv_middle;
	private TextView tv_strong;
	private ButtonOnClickListener btn_clickListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		((RennemexApplication)getApplication()).addClass(getClass());
		btn_clickListener = new ButtonOnClickListener();
		initTitle(R.string.text_find_password);
		initNetwork();
		phone = getIntent().getStringExtra("phone");
		identity = getIntent().getStringExtra("identity");
		realName=getIntent().getStringExtra("realName");
		mobileMac=getIntent().getStringExtra("mobileMac");
		// Only the middle and strong bars are greyed here; the weak bar keeps its layout colour
		// until the first edit.
		tv_weak = (TextView) findViewById(R.id.tv_weak);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
		tv_strong = (TextView) findViewById(R.id.tv_strong);
		tv_strong.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
		et_new_pwd = (EditText) findViewById(R.id.et_new_password);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_password);
		new KeyboardUtil(this, et_new_pwd);
		new KeyboardUtil(this, et_confirm_pwd);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
		// Recomputes strength after every edit, so exactly one bar is lit: "abc" lights weak,
		// "abc123" lights middle and "Abc123" lights strong.
		et_new_pwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				int type = VerifyPassword();
				LogUtil.printInfo(Integer.toString(type));
				if (type == PASSWORD_WEAK) {
					tv_weak.setBackgroundColor(getResources().getColor(R.color.PASSWORD_WEAK));
					tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_strong
							.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
				} else if (type == PASSWORD_MIDDLE) {
					tv_weak
							.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_MIDDLE));
					tv_strong
							.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
				} else {
					tv_weak
							.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_middle
							.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_strong.setBackgroundColor(getResources().getColor(R.color.PASSWORD_STRONG));
				}
			}
		});
	}



	class ButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {

			// 提交重置接口
			if (v.getId() == R.id.btn_ok) {

				// Checks stop at the first failure, in this order: empty new password, fewer than
				// 6 chars, empty confirmation, mismatch, then strength.
				if (et_new_pwd.getText().toString().length() == 0) {
					Toast
							.makeText(
									ResetPasswordActivity.this,
									MessageFormat.format(
											getResources().getString(
													R.string.hint_sth_is_null),
											getResources().getString(
													R.string.hint_new_password)),
									Toast.LENGTH_SHORT).show();
					
				}
				else if (et_new_pwd.getText().toString().length() < 6) {
					// Length is counted in chars, so "Ab1!x" (5) is refused here before any
					// strength rating.
					Toast
							.makeText(
									ResetPasswordActivity.this,
									getResources().getString(R.string.msg_error_password_length_less_than_six),
									Toast.LENGTH_SHORT).show();
				} else if (et_confirm_pwd.getText().toString().length() == 0) {
					Toast
							.makeText(
									ResetPasswordActivity.this,
									MessageFormat.format(
											getResources().getString(
													R.string.hint_sth_is_null),
											getResources().getString(
													R.string.hint_confirm_password)),
									Toast.LENGTH_SHORT).show();

				} else if (!et_new_pwd.getText().toString().equals(
						et_confirm_pwd.getText().toString())) {
					Toast.makeText(ResetPasswordActivity.this,
							R.string.hint_password_not_match,
							Toast.LENGTH_SHORT).show();
				} else {

					// Weak and middle get the same hint, so at least three character classes are
					// needed to continue; "abc123" is refused while "abc12!" passes.
					int type = VerifyPassword();
					if (type == PASSWORD_WEAK)
					{
						toast("密码复杂度（必须数字，字母，字符）");
					}
					else if (type == PASSWORD_MIDDLE)
					{
						toast("密码复杂度（必须数字，字母，字符）");
					}
					else{
						try {
							// The new password is put on payInfo and read back for newPassword, so
							// both carry the same text; certType is always the fixed value "01".
							payInfo.setDoAction("RetrievePassword");
							payInfo.setNewPwd(et_new_pwd.getText().toString());
							AddHashMap("mobileNo",phone );
							AddHashMap("realName",realName);
							AddHashMap("certType","01");
							AddHashMap("certPid",identity);
							AddHashMap("newPassword",payInfo.getNewPwd());
							AddHashMap("mobileMac",mobileMac);
							startAction(getResources().getString(R.string.msg_wait_to_find_password), false);
				        	
						} catch (Exception e) {
						}
					}
				}
			}

		}
	}

	// 按字符类别（数字、大写、小写、其他）数量评定密码强度
	private int VerifyPassword() {
		// Classifies each char by code range: 48–57 digit, 65–90 upper case, 97–122 lower case,
		// and anything else as other, including spaces and non-ASCII letters.
		String password = et_new_pwd.getText().toString();
		int type_number = 0, type_digital = 0, type_character = 0, type_captial_character = 0, type_other = 0;
		if (!StringUtils.isBlank(password)) {
			char[] chars = password.toCharArray();
			for (int i = 0; i < password.length(); i++) {
				int value = (int) chars[i];
				if (value >= 48 && value <= 57) {
					type_digital++;
				}else if (value >= 65 && value <= 90) {
					type_captial_character++;
				} else if (value >= 97 && value <= 122) {
					type_character++;
				} else {
					type_other++;
				}
			}
			// Counts how many classes occur at least once, so repetition does not matter:
			// "aaaa1111" has two classes, just like "a1".
			if (type_digital > 0) {
				type_number++;
			}
			if (type_captial_character > 0) {
				type_number++;
			}
			if (type_character > 0) {
				type_number++;
			}
			if (type_other > 0) {
				type_number++;
			}
			// Zero or one class is weak, two is middle, and three or four is strong; "Pass12" has
			// upper, lower and digit, so 3 gives strong.
			return type_number <= 1 ? PASSWORD_WEAK : type_number == 2? PASSWORD_MIDDLE : PASSWORD_STRONG;
		} else {
			return PASSWORD_WEAK;
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Only the value "0000" gets a reaction here; any other value leaves the screen unchanged.
		if (xmlData.getResultValue().equals("0000")) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.hint_info)
			.setIcon(R.drawable.icon_success)
			.setMessage(R.string.msg_success_find_password)
			.setPositiveButton(R.string.button_ok,
			 new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// OK saves the phone from the Intent as BINDPHONENUM in the SETTINGINFOS
					// preferences, committed synchronously, before closing with result code 128.
					SharedPreferences mSettings = getSharedPreferences(
							"SETTINGINFOS", 0);
					mSettings
							.edit()
							.putString("BINDPHONENUM",
									phone).commit();

					setResult(128);
					finish();
				}
			}).show();
		
		}
	}

	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		// "HED7" gets a dialog with Constants.SERVICE_TEL appended to its message; any other error
		// is toasted only while the inherited isShow flag is set.
		if (mEXMLData.getResultValue().equals("HED7")) {
			new AlertDialog.Builder(ResetPasswordActivity.this).setTitle(
					cn.lansatec.libproject.R.string.app_name).setIcon(R.drawable.icon_help)
					.setMessage(
							getResources().getString(R.string.msg_error_call_customer_service_phone)
									+ Constants.SERVICE_TEL)
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel closes the screen with the same code 128 that the
									// success path uses.
									setResult(128);
									ResetPasswordActivity.this.finish();
								}
							}).setPositiveButton(R.string.button_call,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// ACTION_CALL dials Constants.CONTACT_TEL directly and needs
									// the CALL_PHONE permission; this screen stays open after the
									// call starts.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse(Constants.CONTACT_TEL));
									startActivity(intent);
								}
							}).show();
		} else {
			if (isShow)  {
				showToast(errorMsg);
			}
		}

	}
}
