/*
 * Shows the success screen after a real-name authentication payment. onCreate sets the layout,
 * registers this activity class with the application and sets the title. initView then looks up
 * the order, type, amount and time views and gives the finish button an empty click listener.
 * Server replies passed to handleResult are ignored.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 *实名认证缴费成功页面
 */
public class RealNameAuthPaySuccessActivity extends BaseActivity {

	private TextView tv_dealOrderId; // 订单号
	private TextView text_trans_type; // 交易类型
	private TextView tv_dealMoney; // 交易金额
	private TextView tv_dealTime; // 交易时间
	private TextView tv_cardId; // 卡号

	private Button btn_ok; // 完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_auth_pay_success_activity);

		// Registers the class with the application object, as the other screens in this package
		// do.
		RennemexApplication application = (RennemexApplication) getApplication();
		application.addClass(getClass());

		initTitle(R.string.title_credit_auth);
		initView();
	}

	private void initView() {
		text_trans_type = (TextView) findViewById(R.id.text_trans_type);
		tv_dealTime = (TextView) findViewById(R.id.tv_dealTime);
		tv_dealTime = (TextView) findViewById(R.id.tv_dealTime);
		tv_dealMoney = (TextView) findViewById(R.id.tv_dealMoney);
		tv_dealOrderId = (TextView) findViewById(R.id.tv_dealOrderId);
		// The click listener does nothing, so tapping finish has no effect in this class.
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}
}
