/*
 * Shows one transaction in full from the JSON text that GatheringRecord puts in the "transaction"
 * extra. onCreate parses that text, looks up the views, then fills them. The index-0 piece of each
 * field from getSplit goes to the left-hand *_00 views, and the index-1 piece goes to the value
 * views. A few values pick fallback text, the return-goods button's visibility and the status
 * icon.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.JSONException;
import org.json.JSONObject;

public class GatheringRecordDetail extends BaseActivity {
	/**
	 * Stays null when the text cannot be parsed, and then no view is filled.
	 */
	JSONObject trans;
	private TextView tv_fee;
	private TextView tv_rennemex_account;
	private TextView tv_rennemex_balance;
	private TextView tv_name;
	private TextView tv_method;
	private TextView tv_amount;
	private TextView tv_account;
	private TextView tv_account2;

	TextView tv_left1;
	TextView tv_left2;
	TextView tv_left3;
	TextView tv_left4;
	TextView tv_left5;
	TextView tv_left6;
	TextView tv_left7;
	TextView tv_left8;

	private TextView tv_trans_status;
	private TextView tv_date;
	ImageView iv_trans_status;
	private TextView tv_moblieNo;
	TranscationRecordTool transcationRecordTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gathering_record_detail);
		// 将这个Activity登记到Application中
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.gathering_record_detail);
		transcationRecordTool = new TranscationRecordTool();
		// The extra was put as a String, which is Serializable, so the cast holds.
		String transStr = (String) getIntent().getSerializableExtra(
				"transaction");
		try {
			// Text written with json-simple in the list screen is read here with org.json; both
			// deal in plain JSON text.
			trans = new JSONObject(transStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_left1 = (TextView) findViewById(R.id.tv_fee_00);
		tv_left2 = (TextView) findViewById(R.id.tv_rennemex_account_00);
		tv_left3 = (TextView) findViewById(R.id.tv_rennemex_balance_00);
		tv_left4 = (TextView) findViewById(R.id.tv_moblieNo_00);
		tv_left6 = (TextView) findViewById(R.id.tv_payMethod_00);
		tv_left7 = (TextView) findViewById(R.id.tv_date_00);
		tv_left5 = (TextView) findViewById(R.id.tv_account2_00);

		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_method = (TextView) findViewById(R.id.tv_payMethod);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_account2 = (TextView) findViewById(R.id.tv_account2);
		tv_rennemex_balance = (TextView) findViewById(R.id.tv_rennemex_balance);
		tv_rennemex_account = (TextView) findViewById(R.id.tv_rennemex_account);
		tv_trans_status = (TextView) findViewById(R.id.tv_trans_status);
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_trans_status = (ImageView) findViewById(R.id.iv_trans_status);
		tv_moblieNo = (TextView) findViewById(R.id.tv_moblieNo);
		if (trans != null) {
			LogUtil.printInfo(trans.toString());
			// Any failure, such as a missing key for which org.json's get throws JSONException,
			// stops filling at that point. Views set before it keep their text, and the rest keep
			// their layout defaults.
			try {
				((TextView) findViewById(R.id.tv_amount_00)).setText(transcationRecordTool.getSplit(trans.get("bizAmount").toString(),0));
				tv_left1.setText(transcationRecordTool.getSplit(trans.get("fee").toString(),0));
				tv_left2.setText(transcationRecordTool.getSplit(trans.get("account").toString(),0));
				tv_left3.setText(transcationRecordTool.getSplit(trans.get("balance").toString(),0));
				tv_left4.setText(transcationRecordTool.getSplit(trans.get("mobileno").toString(),0));
				tv_left6.setText(transcationRecordTool.getSplit(trans.get("payType").toString(),0));
				tv_left7.setText(transcationRecordTool.getSplit(trans.get("localDate").toString(),0));
				tv_left5.setText(transcationRecordTool.getSplit(trans.get("account2").toString(),0));

				tv_fee.setText(transcationRecordTool.getSplit(trans.get("fee").toString(),1));
				tv_name.setText(transcationRecordTool.getSplit(trans.get("transName").toString(),1));
				// A blank pay type shows 未知 rather than an empty field.
				if (StringUtils.isBlank(transcationRecordTool.getSplit(trans.get("payType").toString(),1))){
					tv_method.setText("未知");
				}else{
					tv_method.setText(transcationRecordTool.getSplit(trans.get("payType").toString(), 1));
				}
				tv_amount.setText(transcationRecordTool.getSplit(trans.get("bizAmount").toString(), 1));
				tv_account.setText(transcationRecordTool.getSplit(trans.get("account").toString(), 1));
				tv_account2.setText(transcationRecordTool.getSplit(trans.get("account2").toString(), 1));
				// The account view and the rennemex account view both show the same account value.
				tv_rennemex_account.setText(transcationRecordTool.getSplit(trans.get("account").toString(), 1));
				tv_trans_status.setText(transcationRecordTool.getSplit(trans.get("payTag").toString(), 1));
				// Date and time are joined with one space.
				tv_date.setText(transcationRecordTool.getSplit(trans.get("localDate").toString(), 1)
						+ " "
						+ transcationRecordTool.getSplit(trans.get("localTime").toString(), 1));
				// Its own try means a failure on the mobile number does not skip the balance,
				// button and icon steps below.
				try {
					tv_moblieNo.setText(transcationRecordTool.getSplit(trans.get("mobileno").toString(), 1));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A balance of 无 is shown as 无记录.
				if (transcationRecordTool.getSplit(trans.get("balance").toString(), 1).equals("无")) {
					tv_rennemex_balance.setText("无记录");
				} else {
					tv_rennemex_balance.setText(transcationRecordTool.getSplit(trans.get("balance").toString(), 1));
				}
				// A backStatus of 0 shows the return-goods button and the success tick. Any other
				// value hides the button with INVISIBLE, which keeps its space in the layout.
				if (transcationRecordTool.getSplit(trans.get("backStatus").toString(), 1).equals("0")) {
					findViewById(R.id.btn_return_goods_action).setVisibility(
							View.VISIBLE);
					iv_trans_status.setImageResource(R.drawable.tick_success);

				} else {
					findViewById(R.id.btn_return_goods_action).setVisibility(
							View.INVISIBLE);
				}
				// Checked after backStatus, so a failed or refund-pending status replaces the
				// success tick. If neither text appears, the icon keeps whatever was set before.
				if (transcationRecordTool.getSplit(trans.get("payTag").toString(), 1).contains("交易失败")) {
					iv_trans_status.setImageResource(R.drawable.tick_failed);
				} else if (transcationRecordTool.getSplit(trans.get("payTag").toString(), 1).contains("申请退款中")) {
					iv_trans_status.setImageResource(R.drawable.icon_return_goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Required by BaseActivity; this screen starts no query of its own.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
