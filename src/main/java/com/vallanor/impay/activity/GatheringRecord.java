/*
 * Shows the user's collection transaction records as a paged list and opens one record's detail
 * screen on tap. onResume resets paging and sends the first query at offset 0. handleResult passes
 * each matching response to setTransactionUI, which appends that page to transactionInfoList,
 * advances currPage by 10 and rebuilds the rows. The footer's button asks for the next page at the
 * current offset, and the footer is removed once a response marks the last page. onRestart empties
 * the stored records so the reload in onResume does not repeat them.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.TransactionListResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class GatheringRecord extends BaseActivity {

	private SimpleAdapter mAdapter;

	/**
	 * Rebuilt in full from transactionInfoList on each response, so row i and record i stay
	 * aligned.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();

	private ListView lv_gathering_record;
	/**
	 * 交易信息
	 */
	private ArrayList<JSONObject> transactionInfoList = new ArrayList<JSONObject>();
	private View footView;

	/**
	 * Running total of records received since the last reset; it is only tested for zero, which
	 * chooses the empty-list toast.
	 */
	private int transactionNum = 0;
	/**
	 * 查询起点
	 */
	private int currPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gathering_record);
		// 将这个Activity登记到Application中
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.gathering_record_title);
		initNetwork();
		initFootView();
		// initFootView must run first, since initListView attaches footView to the list.
		initListView();
	}

	private void initListView(){

		lv_gathering_record = (ListView) findViewById(R.id.lv_gathering_record);
		mAdapter = new SimpleAdapter(this, listData, R.layout.list_item_record, new String[]{"transName", "localDate", "localTime", "payType", "payTag", "amount"},
				new int[]{R.id.tv_trans_name, R.id.tv_trans_data, R.id.tv_trans_time, R.id.tv_trans_pay_method, R.id.tv_trans_status, R.id.tv_trans_amount});
		// The footer is added before setAdapter, as older Android releases require.
		lv_gathering_record.addFooterView(footView);
		lv_gathering_record.setAdapter(mAdapter);
		lv_gathering_record
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						// Positions at or past the record count belong to the footer row, so a tap
						// there opens nothing.
						if (arg2 >= transactionInfoList.size()) {
							return;
						}
						Intent it = new Intent(GatheringRecord.this,
								GatheringRecordDetail.class);
						// The record travels as JSON text in the "transaction" extra, which
						// GatheringRecordDetail reads back and parses.
						it.putExtra("transaction", transactionInfoList.get(arg2)
								.toString());
						startActivity(it);
					}

				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume restarts from offset 0. For example, after three pages (currPage 30),
		// returning to this screen queries offset 0 again.
		currPage = 0;
		transactionNum = 0;
		// Puts back the footer that a last-page response may have removed.
		if (lv_gathering_record.getFooterViewsCount() == 0) {
			lv_gathering_record.addFooterView(footView);
		}
		payInfo.setDoAction("GetJFPalDetail3");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("serverCode", "200099");
		AddHashMap("offset", currPage + "");
		// Empties the visible rows so stale ones are not shown while the new query runs.
		if (!mAdapter.isEmpty()) {
			listData.clear();
			mAdapter.notifyDataSetChanged();
		}
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void onDestroy() {
		lv_gathering_record.removeFooterView(footView);
		clear();
		super.onDestroy();
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo("返回的交易记录的json数据："+xmlData.getJSONData());
		if (xmlData.getApplication().contains("GetJFPalDetail3")) {
			setTransactionUI(xmlData.getJSONData());
		}
	}

	private void setTransactionUI(String resultStr) {
		TransactionListResponse capre = new TransactionListResponse();
		try {
			LogUtil.printInfo("resultStr", resultStr);
			// A parse failure is only logged, and the code below still reads capre.
			capre.parseResponse(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "1" marks the last page; removing the footer stops further page requests.
		if (capre.getIsLast().equals("1")) {
			lv_gathering_record.removeFooterView(footView);
		}
		transactionNum = transactionNum + capre.getTransactionCount();

		// Rows are rebuilt from all records loaded so far, not only from the new page.
		listData.clear();
		if (transactionNum == 0) {
			Toast.makeText(GatheringRecord.this,
					getResources().getString(R.string.msg_error_no_transaction_record),
					Toast.LENGTH_SHORT).show();
		} else {
			// The offset moves by a fixed 10 per response, whatever count came back: a response to
			// offset 0 makes the next request use offset 10, then 20.
			currPage = currPage + 10;
			ArrayList<JSONObject> infos = capre.getTransactionInfoList();
			transactionInfoList.addAll(infos);

			if (transactionInfoList != null) {
				if (transactionInfoList.size() > 0) {
					for (int i = 0; i < transactionInfoList.size(); i++) {
						TranscationRecordTool transcationRecordTool = new TranscationRecordTool();
						JSONObject trans = transactionInfoList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The index-1 piece of each field is shown, as the detail screen does for
						// its value views. Each record needs all seven keys, since json-simple's
						// get returns null for an absent one.
						map.put("transName", transcationRecordTool.getSplit(trans.get("transName").toString(), 1));
						map.put("localDate", transcationRecordTool.getSplit(trans.get("localDate").toString(), 1));
						map.put("localTime", transcationRecordTool.getSplit(trans.get("localTime").toString(), 1));
						map.put("payType", transcationRecordTool.getSplit(trans.get("payType").toString(), 1));
						map.put("payTag", transcationRecordTool.getSplit(trans.get("payTag").toString(), 1));
						map.put("amount", transcationRecordTool.getSplit(trans.get("amount").toString(), 1));
						map.put("localLogNo", transcationRecordTool.getSplit(trans.get("localLogNo").toString(), 1));
						listData.add(map);
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the same request as onResume but at the current offset, so it asks for the next page
	 * without resetting.
	 */
	private void getData() {
		payInfo.setDoAction("GetJFPalDetail3");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("serverCode", "200099");
		AddHashMap("offset", currPage + "");
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void onRestart() {
		// Runs before onResume on a return to this screen; without it the reload from offset 0
		// would append the same records again.
		if (transactionInfoList != null) {
			transactionInfoList.clear();
		}
		super.onRestart();
	}

	/**
	 * 初始化底部按钮
	 */
	private void initFootView() {
		// Inflated without a parent; the list becomes its parent when the view is added as a
		// footer.
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payInfo.setDoAction("GetJFPalDetail3");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("serverCode", "200099");
				// Uses currPage as already advanced by the previous response, so each tap loads
				// the page after the ones shown.
				AddHashMap("offset", currPage + "");
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			}
		});
	}
}
