/*
 * Shows the member card's balance, number and creation date, and routes to the recharge, refund,
 * payment-detail and instruction screens. create fills the fields with "--" and disables the
 * action buttons. onResume then posts a MemberCardBalance.Req query whenever isNeedPull is set,
 * and the callbacks forward the reply or error to mHandler. mHandler either fills the fields or
 * shows a dialog that closes the screen. Each click sets isNeedPull to decide whether returning
 * here re-queries, and the refund click reads the balance back out of its text field.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.pipe.licai.XmlPipeResponse;
import com.vallanor.impay.pipe.licai.XmlRequest;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.JfXmlRequestParams;

public class VIPCardActivity extends BaseActivity implements View.OnClickListener {

	private DisplayMetrics metric;
	private SharedPreferences mSettings;
	
	private TextView mVipTvBalance; // 余额
	private TextView mVipTvVipcardNumber;// 卡号
	private TextView mVipTvVipcardDate; // 日期

	private IpayXMLData xmlData = null;

	/**
	 * Refund ratio copied from the last successful balance reply and passed on to the refund
	 * screen. It stays empty until such a reply arrives.
	 */
	private String reimburseScale = "";// 退款比例

	/**
	 * Message codes that let mHandler tell a balance reply from an error.
	 */
	private final int MEMBERCARDBALANCE = 800;// 余额查询
	private final int ERROR = 50;
	/**
	 * Whether the next onResume should re-query the balance. create sets it to true, so the first
	 * resume queries.
	 */
	private boolean isNeedPull = false;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vipcard);
		// 获取设备分辨率
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		isNeedPull = true;
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isNeedPull) {
			this.getQueryVIPCardAmount();
		}
	}

	private void init() {
		mVipTvBalance = (TextView) findViewById(R.id.vip_tv_balance);
		mVipTvVipcardNumber = (TextView) findViewById(R.id.vip_tv_vipcard_number);
		mVipTvVipcardDate = (TextView) findViewById(R.id.vip_tv_vipcard_date);
		findViewById(R.id.vip_tv_paydetail).setOnClickListener(this);
		findViewById(R.id.vip_btn_rechargeable).setOnClickListener(this);
		findViewById(R.id.vip_btn_money_back).setOnClickListener(this);
		findViewById(R.id.vip_tv_userInstruction).setOnClickListener(this);
		defualtData();
	}

	private void defualtData() {
		mVipTvBalance.setText("--");
		mVipTvVipcardNumber.setText("--");
		mVipTvVipcardDate.setText("--");
		// Keeps the recharge, refund and detail buttons unclickable while the fields still show
		// "--", so the refund click does not parse the placeholder before a balance reply arrives.
		setBtnState(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_tv_userInstruction: {
			// The instruction and payment-detail screens leave the balance unchanged, so returning
			// from them skips the re-query; the recharge and refund clicks set the flag back to
			// true.
			isNeedPull = false;
			Intent intent = new Intent();
			intent.setClass(this, UserInstructionActivity.class);
			intent.putExtra("INTRO_CODE", Constants.INTRO_CODE_VIP);
			startActivity(intent);
		}
			break;
		case R.id.vip_btn_rechargeable: {
			isNeedPull = true;
			Intent intent = new Intent(this, VIPCardRechargeableActivity.class);
			intent.putExtra("cardNum", mVipTvVipcardNumber.getText().toString()
					.trim());
			startActivity(intent);
		}
			break;
		case R.id.vip_btn_money_back: {
			isNeedPull = true;
			String str = mVipTvBalance.getText().toString().trim();
			// The encoded balance is divided by 100 before the check. For example, an encoded 85
			// gives 0.85, which is below 1 and shows the insufficient-balance toast, while 1250
			// gives 12.5 and opens the refund screen.
			double lastMoney = Double.parseDouble(MoneyEncoder
					.encodeToPost(str));
			lastMoney = lastMoney / 100;
			if (lastMoney < 1) {
				Toast.makeText(this, "你的卡内余额不足1元,无法退款.", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, VIPMoneyBackActivity.class);
				// The amount, refund ratio and card number are all passed as strings.
				intent.putExtra("money", lastMoney + "");
				intent.putExtra("reimburseScale", reimburseScale + "");
				intent.putExtra("cardNum", mVipTvVipcardNumber.getText()
						.toString().trim() + "");
				startActivity(intent);
			}
		}

			break;
		case R.id.vip_tv_paydetail: {
			isNeedPull = false;
			Intent intent = new Intent(this, VIPPayInfoActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 查询余额交易
	 */
	private void getQueryVIPCardAmount() {
		// Shows a cancelable wait dialog, then posts the balance request keyed by the bound phone
		// number stored under BINDPHONENUM.
		showLoadDialog(R.string.msg_wait_to_query_balance, true);
		XmlRequest xmlRequest = new XmlRequest(context, "https://app.pay-service.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("MemberCardBalance.Req");

		params.put("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		xmlRequest.post(params, new XmlPipeResponse() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancleLoadDialog();
				// Buttons are enabled here, before mHandler fills the fields from the reply.
				setBtnState(true);
				mHandler.sendMessage(mHandler.obtainMessage(MEMBERCARDBALANCE,
						xmlData));
			}

			@Override
			public void onError(String onErrorMessage) {
				setBtnState(false);
				cancleLoadDialog();
				// A null or empty error text gives a no-response toast instead of the error
				// dialog.
				if (onErrorMessage != null && !onErrorMessage.equals("")) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR,
							onErrorMessage));
				} else {
					toast(R.string.msg_error_net_no_response);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(Looper.myLooper()) {

		public void handleMessage(Message msg) {
			cancleLoadDialog();
			switch (msg.what) {
			case MEMBERCARDBALANCE:
				xmlData = (IpayXMLData) msg.obj;
				String money = xmlData.getAvailableBalance();
				// A balance not already prefixed with the ￥ sign is formatted by
				// MoneyEncoder.decodeFormat; a prefixed one is shown as received.
				if (!money.startsWith("￥")) {
					mVipTvBalance.setText(MoneyEncoder.decodeFormat(money));
				} else {
					mVipTvBalance.setText(money);
				}
				mVipTvVipcardNumber.setText(xmlData.getCardNo());
				mVipTvVipcardDate.setText(xmlData.getCreateTime());
				// Stored for the refund click, which passes it to the refund screen.
				reimburseScale = xmlData.getReimburseScale();
				break;
			case ERROR:
				String message = (String) msg.obj;
				if (message.equals("")) {
					message = getResources().getString(
							R.string.msg_error_net_failed);
				}
				showMessageDialog(VIPCardActivity.this, message);
				break;
			default:
				break;
			}
		}
	};

	// 对试框
	private void showMessageDialog(Context context, String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示信息");
		dialog.setMessage(text + "\n");
		// The dialog cannot be dismissed by back or by outside taps, so confirming is the only way
		// out, and confirming closes the activity.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	private void setBtnState(boolean isEnabled) {
		// Only enabling swaps the recharge button's background; disabling changes clickability
		// alone and leaves the background as it was.
		if (isEnabled) {
			findViewById(R.id.vip_btn_rechargeable).setBackground(
					getResources().getDrawable(R.drawable.btn_signup_bg));
		}
		findViewById(R.id.vip_btn_rechargeable).setClickable(isEnabled);
		findViewById(R.id.vip_tv_paydetail).setClickable(isEnabled);
		findViewById(R.id.vip_btn_money_back).setClickable(isEnabled);
	}

	

}
