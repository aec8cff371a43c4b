/*
 * Shows a recharge receipt from the PayInfo passed in the intent under "payInfo": the amount, the
 * system id, the date and time, and the name stored under "realName". The OK button and the back
 * key both set result code 128 and finish, and the OK button also starts MainMenuActivity.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 充值成功页面
 */
public class PaySuccessActivity extends BaseActivity {

	// 交易金额
	private TextView tv_balance;

	// 交易编号
	private TextView tv_tran_no;

	// 交易时间
	private TextView tv_tran_date;

	// 姓名
	private TextView tv_tran_name;

	// 确定按钮
	private Button btn_ok;

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_slip);
		((RennemexApplication) getApplication()).addClass(getClass());
		initNetwork();
		initTitle(R.string.text_title_rennemex_name);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_tran_no = (TextView) findViewById(R.id.tv_tran_no);
		tv_tran_date = (TextView) findViewById(R.id.tv_tran_date);
		tv_tran_name = (TextView) findViewById(R.id.tv_tran_name);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		// Replaces the inherited payInfo with the one from the intent; if that extra is absent,
		// the text views keep their layout text.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		if (payInfo != null) {
			tv_balance.setText(payInfo.getTransactAmount());
			tv_tran_no.setText(payInfo.getSystemId());
			// The date and time are joined with a single space.
			tv_tran_date.setText(payInfo.getDateSlip() + " " + payInfo.getTimeSlip());
			tv_tran_name.setText(mSettings.getString("realName", ""));
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(128);
				Intent intent = new Intent(PaySuccessActivity.this, MainMenuActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	/**
	 * 返回键处理
	 * 
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key sets a result; other keys go straight to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(128);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
