/*
 * Collects a credit card number (typed, or scanned with card.io), a cardholder name and a
 * repayment day, checks them, and sends a card query through the inherited network action.
 * onHandleClick validates the fields, fills payInfo and the request map, then calls startAction.
 * The reply comes back in handleResult, which branches on the result code. On success with
 * isCredit equal to "1" it opens CreditCardRepayActivity2 with the entered data; other codes show
 * dialogs offering retry, a card change or login. onActivityResult passes result codes 128 and 129
 * up to this screen's caller, and otherwise copies a scanned number into the card field.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CreditCardQueryInfo;
import com.vallanor.impay.data.CreditCardQueryModel;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.xml.IpayXMLData;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.MessageFormat;

public class CreditCardBindActivity extends BaseActivity {
	private TextView tv_day;
	private Button btn_day;
	private Button mBtnBind;
	private EditText mEtCardId;
	private EditText mEtName;
	private TextView resultTextView;
	final String TAG = getClass().getName();
	private ImageView scanButton;
	private int REQUESTCODE_BANKCARD_SCAN = 100;

	/**
	 * Items for the repayment-day chooser; a dialog index which selects day which + 1, so index 0
	 * shows "1".
	 */
	private final String[] dayArr = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
			"31" };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode. A child that returns 128 or 129 has that
		// code set as this screen's result too, and this screen closes, so the whole stack of
		// screens unwinds.
		switch (resultCode) {
		case 128:
			setResult(128);
			finish();
			break;
		case 129:
			setResult(129);
			finish();
			break;
		default:
			// Any other result code, including a card.io return, lands here; only an intent
			// carrying a scan result changes the card field.
			if (null != data
					&& data.hasExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data
						.getParcelableExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT);

				if (null != scanResult) {
					// The formatted number may contain spaces. Every later read of the card field
					// strips them before use.
					mEtCardId.setText(scanResult.getFormattedCardNumber());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_bind);

		((RennemexApplication) getApplication()).addClass(CreditCardBindActivity.class);
		initTitle(R.string.title_credit_card_bind);
		initNetwork();

		mEtCardId = (EditText) findViewById(R.id.et_cardid);
		ToolsUtil tool = new ToolsUtil();
		// The card field's text is always read with spaces removed, so any spacing added while the
		// user types never reaches the validation or the request.
		tool.bankNumAddSpace(mEtCardId);
		mEtName = (EditText) findViewById(R.id.et_name);
		tv_day = (TextView) findViewById(R.id.tv_day);
		btn_day = (Button) findViewById(R.id.btn_day);
		scanButton = (ImageView) findViewById(R.id.scanButton);

		// The default day is 1. The "日" suffix stays in the text and is passed on as lastDay in
		// handleResult.
		String date = "1";
		tv_day.setText(date + "日");

		mBtnBind = (Button) findViewById(R.id.btn_ok);
		
		mBtnBind.setOnClickListener(listener_v);
		tv_day.setOnClickListener(listener_v);
		btn_day.setOnClickListener(listener_v);
		scanButton.setOnClickListener(listener_v);
	}

	@SuppressLint("NewApi") @Override
	protected void onHandleClick(View v) {
		// 去掉软键盘
		View view = getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		if (v.getId() == R.id.btn_ok) {
			// Spaces are removed before the length checks. For example, "6222 0000 1234" counts as
			// 12 digits and passes the minimum below.
			String cardId = mEtCardId.getText().toString().replaceAll(" ", "");
			if (cardId.length() == 0) {
				Toast.makeText(
						
						this,
						MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null), getResources()
										.getString(R.string.hint_credit_card_id)), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mEtName.getText().toString().length() == 0) {
				Toast.makeText(this, MessageFormat.format(
						getResources().getString(R.string.hint_sth_is_null),
						getResources().getString(R.string.hint_name)), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// "•" is replaced with "·" both here and in the realName sent to the server, so either
			// dot character is accepted and the same form is checked and submitted.
			if (!StringUtils.checkChineseName(mEtName.getText().toString().replace("•", "·"))) {
				Toast.makeText(this, getResources().getString(
						R.string.check_chinese_not_match), Toast.LENGTH_SHORT).show();
				return;
			}
			// A name without a middle dot must be 2 to 8 characters long; a name with one may be 2
			// to 15. The replacement is one character for one, so measuring the raw text gives the
			// same length.
			if (!mEtName.getText().toString().replace("•", "·").contains("·") 
						&& (mEtName.getText().toString().length() < 2 
								|| mEtName.getText().toString().length() > 8)) {
				Toast.makeText(
						this,
						MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null), getResources()
										.getString(R.string.hint_real_name)), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mEtName.getText().toString().replace("•", "·").contains("·") 
					&& (mEtName.getText().toString().length() < 2 
					|| mEtName.getText().toString().length() > 15)) {
			Toast.makeText(
					this,
					MessageFormat.format(
							getResources().getString(
									R.string.hint_sth_is_null), getResources()
									.getString(R.string.hint_real_name)), Toast.LENGTH_SHORT).show();
			return;
		}
			// Only a minimum of 12 digits is enforced here; there is no upper bound.
			if (cardId.length() < 12) {
				Toast.makeText(this,
						getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT).show();
				return;
			}
			// The query action, the card number and the map entries built here make up the request
			// that startAction sends; its reply arrives in handleResult.
			payInfo.setDoAction("QueryCreditCardInfo2");
			payInfo.setOrderDesc(cardId);
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("realName", mEtName.getText().toString().replace("•", "·"));
			AddHashMap("accountNo", cardId);
			startAction(getResources().getString(R.string.msg_wait_to_query),true);

		} else if (v.getId() == R.id.tv_day || v.getId() == R.id.btn_day) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.msg_please_choose)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(dayArr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which runs from 0 to 30, matching the positions in dayArr.
							tv_day.setText(dayArr[which] + "日");
							dialog.dismiss();
						}
					}).show();
		} else if (R.id.scanButton == v.getId()) {
			// Expiry, CVV and postal code are not required, and manual entry stays allowed. The
			// result is read in the default branch of onActivityResult.
			Intent scanIntent = new Intent(this, CardIOActivity.class);
			scanIntent.putExtra(CardIOActivity.EXTRA_APP_TOKEN,
					MY_CARDIO_APP_TOKEN); // 请替换为有效 token
			scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false); // 不要求卡片提供过期时间
			scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false); // 不要求卡片提供
																			// CVV
			scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); // 不要求卡片提供邮编
			scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false); // 允许用户手动输入卡号

			startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
		}

		// Local handling runs first, then the base class sees the same click.
		super.onHandleClick(v);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// An empty strException means the request completed without a transport error; otherwise
		// the final branch shows that exception text with a retry.
		if (xmlData != null && strException.equals("")) {
			// No result value means no response. Retry clears the inherited isRunning flag and
			// then calls startAction again with the same wait message.
			if (xmlData.getResultValue() == null) {
				LogUtil.printInfo("CreditCardRepayActivity: msg_error_net_no_response");
				new AlertDialog.Builder(this)
						.setTitle(R.string.hint_info)
						.setCancelable(false)
						.setMessage(R.string.msg_error_net_no_response)
						.setNegativeButton(R.string.button_cancel, null)
						.setPositiveButton(R.string.button_retry,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										isRunning = false;
										startAction(
												getResources().getString(R.string.msg_wait_to_query),
												true);
									}
								}).show();
			} else if (xmlData.getResultValue().equals("0000")) {
				
				// These values are read from the fields as they are now, not as they were sent.
				// The name is passed as typed, without the dot replacement.
				String userName = mEtName.getText().toString();
				
				String cardNo = mEtCardId.getText().toString().replaceAll(" ", "");

				String lastDay = tv_day.getText().toString();
				
				CreditCardQueryModel model = JsonAdapter.getBaseBean(xmlData.getJSONData(), CreditCardQueryModel.class);
				
				// Only the first entry of the result list is used.
				CreditCardQueryInfo info = model.getResultBean().get(0);
				
				// "1" leads on to the repayment screen. Any other value shows a dialog whose
				// change-card button closes this screen.
				if( TextUtils.equals(info.getIsCredit(), "1")) {
					CreditCardRepayActivity2.launch(this, info, userName, cardNo,
							lastDay, 0);
				} else {
					new AlertDialog.Builder(this)
					.setTitle(R.string.hint_info)
					.setCancelable(false)
					.setMessage(R.string.hint_card_no_accept)
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_change_card,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
				}
			} else if (xmlData.getResultValue().equals("00B2")) {
				LogUtil.printInfo("CreditCardRepayActivity: INVALID_CARD");
				new AlertDialog.Builder(this)
						.setTitle(R.string.hint_info)
						.setMessage(xmlData.getResultMessage())
						.setCancelable(false)
						.setPositiveButton(
								R.string.button_ok,null)
						.show();
			} else if (xmlData.getResultValue().equals("0002")
					|| xmlData.getResultValue().equals("0001")) {
				LogUtil.printInfo("CreditCardRepayActivity: AUTH_EXPIRED");
				new AlertDialog.Builder(this)
						.setTitle(R.string.hint_info)
						.setMessage(R.string.hint_auth_is_expire)
						.setCancelable(false)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent it = new Intent(CreditCardBindActivity.this,
												LoginActivity.class);
										startActivityForResult(it, 0);
									}
								}).show();
			} else {
				LogUtil.printInfo("CreditCardRepayActivity: mEXMLData.getResultMessage()"
						+xmlData.getResultMessage());
				new AlertDialog.Builder(this)
						.setTitle(R.string.hint_info)
						.setCancelable(false)
						.setMessage(xmlData.getResultMessage())
						.setNegativeButton(R.string.button_cancel, null)
						.setPositiveButton(R.string.button_retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										isRunning = false;
										startAction(
												getResources().getString(R.string.msg_wait_to_query),
												true);
									}
								}).show();
			}
			// Runs after every result-code branch, so the reply's values are cleared before the
			// next response is handled.
			xmlData.cleanValue();
		} else {
			LogUtil.printInfo("CreditCardRepayActivity: null");
			new AlertDialog.Builder(this)
					.setTitle(R.string.hint_info)
					.setMessage(strException)
					.setCancelable(false)
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_retry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isRunning = false;
									startAction(
											getResources().getString(R.string.msg_wait_to_query),
											true);
								}
							}).show();
		}
	}

	/**
	 * Request code for the card.io scan. onActivityResult branches on the result code, not on this
	 * value.
	 */
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int

	/**
	 * Passed to card.io as EXTRA_APP_TOKEN when a scan starts.
	 */
	private static final String MY_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";

}
