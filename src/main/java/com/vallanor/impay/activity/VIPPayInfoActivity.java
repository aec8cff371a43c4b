/*
 * Shows a paged list of the bound phone's member-card transactions and opens a detail screen for
 * the one tapped. Each request posts an XML query whose offset is currPage. setTransactionUI
 * parses the reply, appends its records to transactionInfoList and rebuilds listData from that
 * whole list for the adapter. currPage grows by 10 after each reply while the running total is
 * non-zero; a footer bar asks for the next page and is removed once the server marks the last
 * page. onResume resets the offset and the loaded records and fetches the first page again.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.VIPPayDetailAdapter;
import com.vallanor.impay.pipe.licai.XmlPipeResponse;
import com.vallanor.impay.pipe.licai.XmlRequest;
import com.vallanor.impay.protocol.TransactionListResponse;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.JfXmlRequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class VIPPayInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Row maps shown by the adapter, rebuilt in order from transactionInfoList after each reply,
	 * so row i matches record i.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Running sum of the counts the server reports; only when it is zero does the no-records toast
	 * appear instead of rows.
	 */
	private int transactionNum = 0;
	private ArrayList<JSONObject> transactionInfoList = new ArrayList<JSONObject>();
	/**
	 * An offset sent to the server rather than a page number: it goes 0, 10, 20 and so on.
	 */
	private int currPage = 0;
	private VIPPayDetailAdapter adapter;
	private ListView mVipListPaydetail;
	private SharedPreferences preferences;
	private View footView;
	
	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vippayinfo);
		preferences = getSharedPreferences("SETTINGINFOS",
				Context.MODE_PRIVATE);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currPage=0; //页码清0,重新请求第一页数据
		transactionInfoList.clear();
		// The last-page reply removes the footer, so it is added back here before the first page
		// is requested again.
		if (mVipListPaydetail.getFooterViewsCount() == 0) {
			mVipListPaydetail.addFooterView(footView);
		}
		getRenneMexDetail3();
	}

	private void init() {
		mVipListPaydetail = (ListView) findViewById(R.id.vip_list_paydetail);

		adapter = new VIPPayDetailAdapter(this, R.layout.item_vippaydetail, listData);
		initFootView();

		mVipListPaydetail.addFooterView(footView);
		mVipListPaydetail.setAdapter(adapter);
		mVipListPaydetail
				.setOnItemClickListener(this);
	}
	
	private void initFootView(){
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page =  footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getRenneMexDetail3();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int posion, long arg3) {
		// The footer row comes after the last record, so its position equals the list size; this
		// guard keeps taps on it from indexing past the end.
		if (posion >= transactionInfoList.size()) {
			return;
		}
		Intent it = new Intent(this, TransactionRecordDetail.class);
		// The detail screen gets the raw JSON text of the tapped record.
		it.putExtra("transaction", transactionInfoList.get(posion).toString());
		startActivity(it);
	}
	
	private void getRenneMexDetail3() {
		XmlRequest xmlRequest = new XmlRequest(context, "https://app.payment.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("GetRenneMexDetail3.Req");
		params.put("detailSequence", "0");
		// The bound phone number comes from the settings store opened in create, with an empty
		// default.
		params.put("mobileNo", preferences.getString("BINDPHONENUM", ""));
		params.put("obj_loading", "0");
		params.put("offset", currPage+"");
		params.put("serverCode", "200100");
		showLoadDialog(R.string.msg_wait_to_query_payinfo, true);
		xmlRequest.post(params, new XmlPipeResponse() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				// The dialog is closed on both paths; on error nothing else changes, so the rows
				// and the offset stay as they were.
				cancleLoadDialog();
				setTransactionUI(xmlData.getJSONData());
			}

			@Override
			public void onError(String onErrorMessage) {
				cancleLoadDialog();
			}
		});
	}

	private void setTransactionUI(String resultStr) {
		TransactionListResponse capre = new TransactionListResponse();
		try {
			LogUtil.printInfo("resultStr", resultStr);
			// A parse failure is only printed, and the lines below still read whatever capre
			// holds.
			capre.parseResponse(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A flag of "1" marks the final page; dropping the footer stops further loads until
		// onResume adds it back.
		if (capre.getIsLast().equals("1")) {
			mVipListPaydetail.removeFooterView(footView);
		}

		transactionNum += capre.getTransactionCount();
		// Cleared and refilled from every loaded record, so each reply redraws all rows rather
		// than adding to them.
		listData.clear();
		if (transactionNum == 0) {
			toast(R.string.msg_error_no_transaction_record);
		} else {
			// After the first reply currPage moves from 0 to 10, so the next-page bar asks for
			// offset 10.
			currPage += 10;
			ArrayList<JSONObject> infos = capre.getTransactionInfoList();
			transactionInfoList.addAll(infos);
			if (transactionInfoList != null && transactionInfoList.size() > 0) {
				for (int i = 0; i < transactionInfoList.size(); i++) {
					TranscationRecordTool transcationRecordTool = new TranscationRecordTool();
					JSONObject trans = transactionInfoList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					String transName = transcationRecordTool.getSplit(
							trans.get("transName").toString(), 1);
					String amount = transcationRecordTool.getSplit(trans.get(
							"amount").toString(), 1);
					map.put("transName", transName);
					map.put("localDate", transcationRecordTool.getSplit(trans
							.get("localDate").toString(), 1));
					map.put("localTime", transcationRecordTool.getSplit(trans
							.get("localTime").toString(), 1));
					map.put("payType", transcationRecordTool.getSplit(trans.get(
							"payType").toString(), 1));
					map.put("payTag", transcationRecordTool.getSplit(trans.get(
							"payTag").toString(), 1));

					// Only records named 会员卡充值 get a plus sign, all others a minus: an amount of
					// 50 shows as {+50} or {-50}.
					map.put("amount", "会员卡充值".equals(transName) ? "{+" + amount
							+ "}" : "{-" + amount + "}");
					map.put("localLogNo", transcationRecordTool.getSplit(trans
							.get("localLogNo").toString(), 1));
					listData.add(map);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onRestart() {
		// 清空已加载信息
		if (transactionInfoList != null)
			transactionInfoList.clear();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		mVipListPaydetail.removeFooterView(footView);
		super.onDestroy();
	}

}
