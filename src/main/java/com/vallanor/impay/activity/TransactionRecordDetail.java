/*
 * Shows one transaction, received as a JSON string in the "transaction" extra, and lets the user
 * ask for a refund. Each field of the record is split with TranscationRecordTool.getSplit; part 0
 * fills the left-hand label views and part 1 fills the matching value views. When the transaction
 * name contains "营业款自动转存", onCreate also sends a "GetJFPalDetail4" request. Its reply fills a
 * collapsible sub-list that opens and closes when its header row is tapped. The refund button asks
 * for confirmation and then sends a "QuitGoods" request; handleResult tells the two replies apart
 * by application name and closes the screen after a refund succeeds.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.adapter.AwardAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransDetailList;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.ListViewSethight;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.reflect.TypeToken;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordDetail extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Value views, each filled from part 1 of a record field.
	 */
	private TextView tv_name, tv_moblieNo, tv_amount, tv_account, tv_date,
	tv_rennemex_balance, tv_rennemex_account, tv_payState_00;
	/**
	 * Label views, each filled from part 0 of a record field.
	 */
	TextView tv_left1, tv_left2, tv_left3, tv_left4, tv_left5, tv_left6,
			tv_left7, tv_left8;
	private TextView tv_fee;
	private TextView tv_method;
	ImageView iv_trans_status;
	private TextView tv_trans_status;
	private TextView tv_trans_status2;
	private TextView tv_account2;
	Button btn_return_goods_action;

	/**
	 * Parsed record; it stays null if the extra could not be parsed, and then onCreate fills none
	 * of the views.
	 */
	JSONObject trans;
	TranscationRecordTool transcationRecordTool;

	/**
	 * list和按钮
	 */
	private ListView list_trans_detail;
	private LinearLayout ln_trans_detail;
	private ImageView img_arrow;

	/**
	 * Sub-list rows; it starts empty so the size check in handleResult works even when parsing
	 * fails.
	 */
	private List<TransDetailList> mList = new ArrayList<TransDetailList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record_detail);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_transaction_detail);
		initNetwork();
		transcationRecordTool = new TranscationRecordTool();
		// 获取传入的交易明细
		String transStr = (String) this.getIntent().getSerializableExtra(
				"transaction");
		try {
			trans = new JSONObject(transStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// list
		list_trans_detail = (ListView) findViewById(R.id.list_trans_detail);
		// The sub-list starts collapsed; onClick shows and hides it.
		list_trans_detail.setVisibility(View.GONE);
		ln_trans_detail = (LinearLayout) findViewById(R.id.ln_transdetail);
		ln_trans_detail.setOnClickListener(this);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);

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
		tv_trans_status2 = (TextView) findViewById(R.id.tv_payState);
		tv_payState_00 = (TextView) findViewById(R.id.tv_payState_00);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_return_goods_action = (Button) findViewById(R.id.btn_return_goods_action);
		btn_return_goods_action.setOnClickListener(this);
		iv_trans_status = (ImageView) findViewById(R.id.iv_trans_status);
		tv_moblieNo = (TextView) findViewById(R.id.tv_moblieNo);
		// All view filling is in one try, so a missing key stops the remaining views from being
		// set, because org.json's get throws JSONException; only mobileno has its own try, so a
		// missing mobileno does not stop the rest.
		if (trans != null) {
			LogUtil.printInfo(trans.toString());
			try {
				((TextView)(findViewById(R.id.tv_amount_00))).setText(transcationRecordTool.getSplit(
						trans.get("bizAmount").toString(), 0)); 
				tv_left1.setText(transcationRecordTool.getSplit(trans
						.get("fee").toString(), 0));
				tv_left2.setText(transcationRecordTool.getSplit(
						trans.get("account").toString(), 0));
				tv_left3.setText(transcationRecordTool.getSplit(
						trans.get("balance").toString(), 0).replaceAll("账户余额", "营业收入余额"));
				tv_left4.setText(transcationRecordTool.getSplit(trans
						.get("mobileno").toString(), 0));
				tv_left6.setText(transcationRecordTool.getSplit(trans
						.get("payType").toString(), 0));
				tv_left7.setText(transcationRecordTool.getSplit(trans
						.get("localDate").toString(), 0));
				tv_left5.setText(transcationRecordTool.getSplit(trans
						.get("account2").toString(), 0));
				tv_fee.setText(transcationRecordTool.getSplit(
						trans.get("fee").toString(), 1));
				tv_name.setText(transcationRecordTool.getSplit(
						trans.get("transName").toString(), 1));
				tv_payState_00.setText(transcationRecordTool.getSplit(
						trans.get("payTag").toString(), 0));
				// A blank payment type is shown as "未知".
				if (StringUtils.isBlank(transcationRecordTool.getSplit(
						trans.get("payType").toString(), 1))) {
					tv_method.setText("未知");
				} else {
					tv_method.setText(transcationRecordTool.getSplit(
							trans.get("payType").toString(), 1).replaceAll(
									"账户支付", "营业收入"));
				}
				tv_amount.setText(transcationRecordTool.getSplit(
						trans.get("bizAmount").toString(), 1));
				tv_account.setText(transcationRecordTool.getSplit(
						trans.get("account").toString(), 1));
				tv_account2.setText(transcationRecordTool.getSplit(trans
						.get("account2").toString(), 1));
				tv_rennemex_account.setText(transcationRecordTool.getSplit(trans
						.get("account").toString(), 1));
				tv_trans_status.setText(transcationRecordTool.getSplit(
						trans.get("payTag").toString(), 1));
				tv_trans_status2.setText(transcationRecordTool.getSplit(
						trans.get("payTag").toString(), 1));
				tv_date.setText(transcationRecordTool.getSplit(
						trans.get("localDate").toString(), 1)
						+ " "
						+ transcationRecordTool.getSplit(trans.get("localTime")
								.toString(), 1));
				try {
					tv_moblieNo.setText(transcationRecordTool.getSplit(
							trans.get("mobileno").toString(), 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A balance of "无" is shown as "无记录".
				if (transcationRecordTool.getSplit(trans.get("balance")
						.toString(), 1).equals("无")) {
					tv_rennemex_balance.setText("无记录");
				} else {
					tv_rennemex_balance.setText(transcationRecordTool.getSplit(
							trans.get("balance").toString(), 1));
				}
				// A backStatus of "0" shows the success tick and keeps the refund button; any
				// other value hides the button with INVISIBLE, which keeps its space in the
				// layout.
				if (transcationRecordTool.getSplit(
						trans.get("backStatus").toString(), 1).equals("0")) {
					iv_trans_status.setImageResource(R.drawable.tick_success);
				} else {
					findViewById(R.id.btn_return_goods_action).setVisibility(
							View.INVISIBLE);
				}
				// These checks run after the backStatus check, so the failed and refund-pending
				// icons replace the success tick even when backStatus is "0".
				if (transcationRecordTool.getSplit(
						trans.get("payTag").toString(), 1).contains("交易失败")) {
					iv_trans_status.setImageResource(R.drawable.tick_failed);
				}else if (transcationRecordTool.getSplit(
						trans.get("payTag").toString(), 1).contains("申请退款中")) {
					iv_trans_status.setImageResource(R.drawable.icon_return_goods);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A separate try, so the sub-list section is still shown or hidden even when filling
			// the views above failed.
			try {
				if (!transcationRecordTool
						.getSplit(trans.get("transName").toString(), 1)
						.contains("营业款自动转存")) {
					ln_trans_detail.setVisibility(View.GONE);
				} else {
					getTransDetail(trans);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求交易详情
	 * @param trans
	 */
	private void getTransDetail(JSONObject trans) {
		try {
			// Date and time are sent with their separators removed, e.g. a time "14:30:59" is sent
			// as "143059". The phone number comes from the saved "BINDPHONENUM" setting, or "" if
			// it is not set.
			String localDate = (transcationRecordTool.getSplit(
					trans.get("localDate").toString(), 1).replace("-", ""));
			String localTime = transcationRecordTool.getSplit(
					trans.get("localTime").toString(), 1).replace(":", "");
			String localLogNo = transcationRecordTool.getSplit(
					trans.get("localLogNo").toString(), 1);
			payInfo.setDoAction("GetJFPalDetail4");
			AddHashMap("hxTranslogno", localLogNo);
			AddHashMap("hxTransdate", localDate);
			AddHashMap("hxTranstime", localTime);
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// After a refund the screen closes; returning to TransactionRecordActivity runs its
		// onRestart and onResume, which reload the list from offset 0.
		if (xmlData.getApplication().contains("QuitGoods")) {
			Toast.makeText(this, "退款成功", Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (xmlData.getApplication().equals("GetJFPalDetail4.Rsp")) {
			// JSON解析报文
			String response = xmlData.getJSONData();
			LogUtil.printError("GetRenneMexDetail4--->" + response);
			try {
				// transDetailList is read as a string and turned into TransDetailList objects by
				// JsonAdapter with a Gson TypeToken; if the reply is not valid JSON or has no such
				// key, mList keeps what it held before.
				JSONObject object = new JSONObject(response);
				mList = (List<TransDetailList>) JsonAdapter.getListBean(
						object.getString("transDetailList"),
						new TypeToken<List<TransDetailList>>() {
						}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 判断是否有数据
			if (mList.size() > 0) {
				// 设置适配器
				AwardAdapter adapter = new AwardAdapter(this, mList);
				// Resizing runs after setAdapter so it works from the new rows.
				list_trans_detail.setAdapter(adapter);
				ListViewSethight
						.setListViewHeightBasedOnChildren(list_trans_detail);

			} else {
				// With no rows, the whole header row is hidden so an empty section cannot be
				// opened.
				ln_trans_detail.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 退货
	 */
	private void doReturnGoods(JSONObject trans) {
		try {
			payInfo.setDoAction("QuitGoods");
			// orderId comes from part 1 of the record's field, and orderAmt is part 1 of amount
			// passed through MoneyEncoder.encodeToIcc; merchantId and bizType are fixed values.
			AddHashMap("orderId", transcationRecordTool.getSplit(
					trans.get("orderId").toString(), 1));
			AddHashMap("orderAmt", MoneyEncoder.encodeToIcc(transcationRecordTool.getSplit(
					trans.get("amount").toString(), 1)));

			AddHashMap("merchantId", "0002000006");
			AddHashMap("bizType", "0");
			String localDate = (transcationRecordTool.getSplit(
					trans.get("localDate").toString(), 1).replace("-", ""));
			String localTime = transcationRecordTool.getSplit(
					trans.get("localTime").toString(), 1).replace(":", "");
			String localLogNo = transcationRecordTool.getSplit(
					trans.get("localLogNo").toString(), 1);
			// The reference number joins the stripped date, the stripped time and the log number
			// with no separator, e.g. a time "143059" and log number "000123" give the date digits
			// followed by "143059000123".
			AddHashMap("sysFldTrnTxRefNo", new StringBuilder(String.valueOf(localDate))
					.append(localTime).append(localLogNo).toString());
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		} catch (Exception e) {
			// Any missing field or encoding failure skips startAction, so no request is sent and
			// the user sees no message.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_transdetail:
			// Tapping the header toggles the sub-list and switches the arrow between its up and
			// down images.
			if (list_trans_detail.getVisibility() == View.GONE) {
				list_trans_detail.setVisibility(View.VISIBLE);
				img_arrow.setBackgroundResource(R.drawable.transarrowup);
			} else {
				list_trans_detail.setVisibility(View.GONE);
				img_arrow.setBackgroundResource(R.drawable.transarrowdown);
			}
			break;
		case R.id.btn_return_goods_action:
			try {
				// The amount in the prompt is the same part 1 value that doReturnGoods later
				// encodes and sends. If reading it fails, the exception is caught and no dialog
				// appears.
				String message = MessageFormat.format("退款金额为{0}元,是否确认退款？",transcationRecordTool.getSplit(trans.get("amount").toString(), 1));
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle("提示")
						.setMessage(
								message)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the confirm button sends the refund; cancel has an
										// empty listener, so the dialog just closes.
										doReturnGoods(trans);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
