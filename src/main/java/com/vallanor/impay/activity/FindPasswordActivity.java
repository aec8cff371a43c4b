/*
 * Collects a phone number and a validation code, plus a real name and identity number for some
 * accounts, then passes them to ResetPasswordActivity. Typing an 11-character phone number sends a
 * user info query. Its result replaces authFlag, which decides whether the name and identity
 * fields are shown and checked. Requesting a code sends a request. When handleResult sees that
 * action, it starts a countdown in which a worker thread sleeps one second, posts message 262, and
 * the handler updates the text and starts the next worker until 40 ticks pass. Result code 128
 * from the reset screen closes this screen as well.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

import org.json.simple.parser.ParseException;

public class FindPasswordActivity extends BaseActivity implements ISmsReceiver{

	private EditText et_phoneNumber;
	private EditText et_realName;
	private EditText et_code;
	private EditText et_identity;
	private LinearLayout ll_userInfo;
	private TextView textView1;
	private Button btn_code;
	private Button btn_next;
	private TextView tv_get_validate_code;
	private TextView tv_find_pwd_call;
	
	private Thread waitThread = null;
	private ButtonOnClickListener btn_listener;
	private TextWatcher textWatcher;
	private int mCount = 0;
	private boolean isRunningWait = false;
	private boolean haveGetValidate = false;
	private String authFlag = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 128 from the child closes this screen too, whatever request code was used.
		// Any other result leaves the screen open.
		switch (resultCode) {
		case 128:
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		((RennemexApplication) getApplication()).addClass(getClass());
		// The flag from the launching intent sets the first layout below. handleResult may later
		// replace it with the server's value.
		authFlag = getIntent().getStringExtra("authFlag");
		LogUtil.printError(getClass().getName().toString()+"->authFlag:"+authFlag);
		initTitle(R.string.text_find_password);
		initNetwork();
		btn_listener = new ButtonOnClickListener();
		et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		et_realName = (EditText) findViewById(R.id.et_realName);
		et_code = (EditText) findViewById(R.id.et_validate_code);
		et_identity = (EditText) findViewById(R.id.et_identity);
		ll_userInfo = (LinearLayout) findViewById(R.id.ll_userInfo);
		textView1 = (TextView) findViewById(R.id.textView1);
		tv_get_validate_code = (TextView) findViewById(R.id.tv_get_validate_code);
		tv_find_pwd_call = (TextView) findViewById(R.id.tv_find_pwd_call);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_code = (Button) findViewById(R.id.btn_get_validate_code);

		tv_find_pwd_call.setText(MessageFormat.format(
				getResources().getString(R.string.text_find_password_content)
				,Constants.SERVICE_TEL));
		
		btn_next.setOnClickListener(btn_listener);
		btn_code.setOnClickListener(btn_listener);	
		tv_find_pwd_call.setOnClickListener(btn_listener);
		// The saved number is filled in before the watcher is attached at the next step, so
		// prefilling never triggers a user info query by itself.
		et_phoneNumber.setText(mSettings.getString("BINDPHONENUM", ""));
		textWatcher = new TextWatcher() {
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stores the whole current text, not only the changed part, for afterTextChanged
				// to measure.
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A complete phone number triggers a lookup of the user's auth level
				if(temp.length() == 11) {
					// Each edit that leaves exactly 11 characters sends a new query. Deleting one
					// character and retyping it queries again.
					payInfo.setDoAction("UserInfoQuery");
					AddHashMap("mobileNo", temp.toString());
					startActionForJson(getResources().getString(
							R.string.msg_wait_to_query), false);
				}
			}
		};
		et_phoneNumber.addTextChangedListener(textWatcher);
		// Flag "D" or "3" shows the real name and identity fields and hides the call link. Any
		// other value does the reverse. handleResult and the next button's checks apply the same
		// rule.
		if(authFlag.equals("D")||authFlag.equals("3")) {
			textView1.setVisibility(View.VISIBLE);
			ll_userInfo.setVisibility(View.VISIBLE);
			tv_find_pwd_call.setVisibility(View.GONE);
		}else {
			textView1.setVisibility(View.GONE);
			ll_userInfo.setVisibility(View.GONE);
			tv_find_pwd_call.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData){
		// The code request is recognized by the last action set on payInfo. The user info reply is
		// recognized by the response's application field.
		if(payInfo.getDoAction().equals("GetMobileMac")) {
			haveGetValidate = true;
			btn_code.setEnabled(false);
			// Resets the counter and starts the first one-second tick. The handler keeps chaining
			// ticks until mCount reaches 40.
			mCount = 0;
			isRunningWait = true;
			waitThread = new Thread(new waitThread());
			waitThread.start();
		}else if(xmlData.getApplication().contains("UserInfoQuery")){
			// "0000" here is the outer response result. The JSON body has its own result code,
			// checked separately. A ParseException is only printed, and the layout is left as it
			// was.
			if(xmlData.getResultValue().equals("0000")){
				String jsonStr = mEXMLData.getJSONData();
				LogUtil.printInfo("UserInfoQuery->>"+"返回用户信息数据："+jsonStr);
				QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
				try {
					queryUserResponse.parseResponse(jsonStr);
					if(queryUserResponse.getResultCode().equals("0000")){
						// From here on, visibility and the next button's validation follow the
						// server's flag, not the intent extra.
						authFlag = queryUserResponse.getUserInfo().getAuthFlag();
						if(authFlag.equals("D")||authFlag.equals("3")) {
							textView1.setVisibility(View.VISIBLE);
							ll_userInfo.setVisibility(View.VISIBLE);
							tv_find_pwd_call.setVisibility(View.GONE);
						}else {
							textView1.setVisibility(View.GONE);
							ll_userInfo.setVisibility(View.GONE);
							tv_find_pwd_call.setVisibility(View.VISIBLE);
						}
					}else {
						Toast.makeText(this, "该用户未注册！", Toast.LENGTH_LONG).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Drives the 40-second countdown before a new validation code may be requested
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each 262 message is one tick. While mCount is below 40, the remaining seconds are
			// shown padded to two digits and another worker is started. For example, mCount 33
			// gives 7, shown as "07", and mCount 1 gives "39". At 40 the button comes back and no
			// further worker is started.
			case 262:
				waitThread.interrupt();
				mCount++;
				if (isRunningWait) {
					if (mCount < 40) {
						String ss = Integer
								.toString(40 - mCount);
						if (ss.length() == 1) {
							ss = "0";
							ss += Integer.toString(40 - mCount);
						}
						tv_get_validate_code.setVisibility(View.VISIBLE);
						btn_code.setVisibility(View.GONE);
						tv_get_validate_code.setText(getResources().getString(
								R.string.msg_please_waitfor)
								+ ss
								+ getResources().getString(
										R.string.msg_second));
						// A new worker is started for each tick. It only sleeps and posts, so all
						// view changes happen in this handler.
						waitThread = new Thread(new waitThread());
						waitThread.start();
					} else {
						btn_code.setEnabled(true);
						btn_code.setVisibility(View.VISIBLE);
						btn_code.setText(R.string.text_get_validate_code);
						tv_get_validate_code.setVisibility(View.GONE);
						isRunningWait = false;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sleeps one second, then posts message 262. If the sleep is interrupted, the stack trace is
	 * printed and the message is still sent, just early.
	 */
	class waitThread implements Runnable {
		public void run() {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The handler clears this flag only in the branch that starts no new worker. So this
			// assignment cannot restart a countdown that has finished.
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}

	/**
	 * One listener serves the code button, the next button and the call link, chosen by view id.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			if (view.getId() == R.id.btn_get_validate_code) {
				// A code request needs only a non-empty number of at least 11 characters. The
				// leading "1" check is made only by the next button.
				if (et_phoneNumber.getText().toString().length() == 0) {
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources()
											.getString(
													R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(FindPasswordActivity.this,
							R.string.hint_phone_number_length_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				payInfo.setDoAction("GetMobileMac");
				payInfo.setPhoneNum(et_phoneNumber.getText().toString());
				// onAuthCodeResult, from ISmsReceiver, writes any code it is given into the code
				// field, so the user may not need to type it.
				registerSMSBroadcastReceiver();
				AddHashMap("mobileNo", et_phoneNumber.getText().toString());
				AddHashMap("appType", "RetrievePassword");
				payInfo.setSysType("RetrievePassword");
				AddHashMap("orderId", "");
				// Unlike the user info query, this uses startAction. Its completion reaches
				// handleResult through the GetMobileMac action set above.
				startAction(getResources().getString(
						R.string.msg_wait_to_get_code), false);
			} else if (view.getId() == R.id.btn_next) {
				if (et_phoneNumber.getText().toString().length() == 0) {
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources()
											.getString(
													R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a lower bound of 11 is checked on length, so a longer number starting with
				// "1" passes.
				if(!"1".equals(et_phoneNumber.getText().toString().substring(0, 1))) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.hint_phone_number_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(authFlag.equals("D")||authFlag.equals("3")) {
					if(et_realName.getText().toString().length() == 0) {
						Toast.makeText(
								FindPasswordActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources()
												.getString(
														R.string.hint_real_name)),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The name is trimmed, and "•" is replaced by "·", before checkChineseName
					// sees it.
					if(!StringUtils.checkChineseName(et_realName.getText().toString().trim().replace("•", "·"))){
						Toast.makeText(
								FindPasswordActivity.this,
								getResources()
										.getString(
												R.string.check_chinese_not_match),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A name without a middle dot must be 2 to 6 characters long, and one with a
					// dot 2 to 15. For example, a 9-character name containing a dot passes the
					// second rule but would fail the first. Lengths are taken on the untrimmed
					// text. Both failures reuse the "is empty" message.
					if(!et_realName.getText().toString().replace("•", "·").contains("·")&&
							(et_realName.getText().toString().length()<2||
							et_realName.getText().toString().length()>6)){
						Toast.makeText(
								FindPasswordActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources()
												.getString(
														R.string.hint_real_name)),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if(et_realName.getText().toString().replace("•", "·").contains("·")&&
							(et_realName.getText().toString().length()<2||
							et_realName.getText().toString().length()>15)){
						Toast.makeText(
								FindPasswordActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources()
												.getString(
														R.string.hint_real_name)),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if(et_identity.getText().toString().length() == 0) {
						Toast.makeText(
								FindPasswordActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources()
												.getString(
														R.string.hint_user_identity)),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Only the length is checked here: exactly 18 characters.
					if(et_identity.getText().toString().length() != 18) {
						Toast.makeText(
								FindPasswordActivity.this,
								getResources().getString(
										R.string.hint_user_identity_wrong),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// An empty code is reported first. A typed code is still rejected if no code
				// request has succeeded, because haveGetValidate is set only in handleResult.
				if (et_code.getText().toString().length() == 0) {
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_validate_code)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!haveGetValidate) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.hint_get_validate_code_first),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent it = new Intent(FindPasswordActivity.this,
						ResetPasswordActivity.class);
				it.putExtra("phone", et_phoneNumber.getText().toString());
				// Name and identity are sent only for flags "D" and "3". The name is sent with the
				// dot normalized but untrimmed.
				if(authFlag.equals("D")||authFlag.equals("3")) {
					it.putExtra("realName", et_realName.getText().toString().replace("•", "·"));
					it.putExtra("identity", et_identity.getText().toString());
				}
				it.putExtra("mobileMac", et_code.getText().toString());
				// The request code 0 does not matter here. onActivityResult looks only at the
				// result code.
				startActivityForResult(it, 0);
			}else if(R.id.tv_find_pwd_call == view.getId()){
				// ACTION_CALL dials at once instead of opening the dialer, and Android requires
				// the CALL_PHONE permission for it. The link is visible only for flags other than
				// "D" and "3".
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse(Constants.CONTACT_TEL));
				startActivity(intent);
			}
		}
	}

	/**
	 * Overwrites anything typed in the code field. It does not mark a code as requested.
	 */
	public void onAuthCodeResult(String authCode) {
		et_code.setText(authCode);
	}

}
