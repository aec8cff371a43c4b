/*
 * Shows the user's transaction history as a paged list and opens a detail screen for a tapped
 * record. Each request is a "GetJFPalDetail3" action carrying the phone number, a fixed "all"
 * server code and a record offset. Its reply comes back through handleResult, which passes it to
 * setTransactionUI. currPage holds the offset of the next page and transactionNum counts the
 * records received so far; both go back to zero whenever the list is fetched from the start, on
 * resume and after a refund. transactionInfoList holds the raw JSON records and listData the
 * display maps built from them at the same indexes, which both the item click and the adapter rely
 * on.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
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

public class TransactionRecordActivity extends BaseActivity {

	private ListView listView;
	private MyBaseAdapter adapter;
	/**
	 * Display rows read by MyBaseAdapter; after each reply they are rebuilt in full from
	 * transactionInfoList, so row i describes record i.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Raw records from every page fetched since the last reset, in arrival order; the item click
	 * sends the record at the tapped position to the detail screen as a JSON string.
	 */
	private ArrayList<JSONObject> transactionInfoList = new ArrayList<JSONObject>();
	private View footView;
	/**
	 * Button inside the footer row; it stays hidden until the first reply arrives.
	 */
	private View next_page;

	/**
	 * Running total of record counts reported by the server since the last reset; zero after a
	 * reply means no page so far has held a record.
	 */
	private int transactionNum = 0;
	/**
	 * Offset sent with the next request: it starts at 0 and grows by 10 after each reply with
	 * records, so the third page request sends "20".
	 */
	private int currPage = 0;
	private int openIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_transaction_record);
        initNetwork();
		initFootView();
		listView = (ListView) findViewById(R.id.lv_passenger);
		showUserInstructionBtn(Constants.INTRO_CODE_TRANSLOG);
		adapter = new MyBaseAdapter(this);

		// The footer is added before setAdapter, since older Android versions only show footers
		// added in that order.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(TransactionRecordActivity.this,
						TransactionRecordDetail.class);
				// Positions index transactionInfoList directly; a tap on the footer row passes an
				// index one past the last record and is ignored.
				if (position >= transactionInfoList.size()) {
					return;
				}
				it.putExtra("transaction",
						transactionInfoList.get(position).toString());
				startActivity(it);
			}
		});
	}

	@Override
	protected void onRestart() {
		// onRestart runs before onResume when the user comes back to this screen, so old records
		// are dropped before onResume asks again for offset 0 and the new first page is not
		// appended after them.
		if (transactionInfoList != null) {
			transactionInfoList.clear();
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume restarts from the first page; the footer is added back here because an
		// earlier last-page reply may have removed it.
		currPage = 0;
		transactionNum = 0;
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView);
		}
		// Parameters are staged with AddHashMap and sent by startAction; the footer button and the
		// refund path send the same three parameters.
		payInfo.setDoAction("GetJFPalDetail3");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("serverCode", "all");
		AddHashMap("offset", new StringBuilder(String.valueOf(currPage)).toString());
		// Rows still on screen are cleared before the new request so the first page does not
		// appear twice.
		if (!adapter.isEmpty()) {
			transactionInfoList.clear();
			listData.clear();
			adapter.notifyDataSetChanged();
		}
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void onDestroy() {
		listView.removeFooterView(footView);
		clear();
		super.onDestroy();
	}

	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		next_page = footView.findViewById(R.id.next_page);
		// setTransactionUI makes the button visible once the first reply arrives.
		next_page.setVisibility(View.GONE);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the page at currPage, which setTransactionUI advanced by 10 after the
				// previous reply.
				payInfo.setDoAction("GetJFPalDetail3");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("serverCode", "all");
				AddHashMap("offset", new StringBuilder(String.valueOf(currPage)).toString());
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			}
		});
	}

	private void setTransactionUI(String resultStr){
		next_page.setVisibility(View.VISIBLE);
		TransactionListResponse capre = new TransactionListResponse();
		try {
			LogUtil.printInfo("resultStr", resultStr);
			capre.parseResponse(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An isLast value of "1" marks the final page, so the footer and its button are removed;
		// onResume and the refund path add them back.
		if (capre.getIsLast().equals("1")) {
			// 如果是最后一页，去掉脚
			listView.removeFooterView(footView);
		}
		// Counts are summed across pages, so the empty-history toast shows only if no page has
		// returned a record; a later empty page after earlier ones still advances currPage by 10.
		transactionNum += capre.getTransactionCount();
		listData.clear();

		if (transactionNum == 0) {
			// 没有交易记录
			Toast.makeText(this, getResources().getString(R.string.msg_error_no_transaction_record), Toast.LENGTH_SHORT).show();
		} else {
			// 将获取到的记录按条添加到适配器中
			currPage = currPage + 10;
			// 根据数据列表解析需要填充到View中的数据
			ArrayList<JSONObject> infos = capre.getTransactionInfoList();

			transactionInfoList.addAll(infos);
			// 将全部交易记录转换为列表数据
			if (transactionInfoList != null && transactionInfoList.size() > 0) {
				for (int i = 0; i < transactionInfoList.size(); i++) {
					// Each display value is part 1 of the record's field as split by getSplit;
					// payType also has "账户支付" replaced with "营业收入".
					TranscationRecordTool transcationRecordTool = new TranscationRecordTool();
					JSONObject trans = transactionInfoList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("transName", transcationRecordTool.getSplit(
							trans.get("transName").toString(), 1));
					map.put("localDate", transcationRecordTool.getSplit(
							trans.get("localDate").toString(), 1));
					map.put("localTime", transcationRecordTool.getSplit(
							trans.get("localTime").toString(), 1));
					map.put(
							"payType",
							transcationRecordTool
									.getSplit(trans.get("payType").toString(), 1)
									.replaceAll("账户支付",
											"营业收入"));
					map.put("payTag", transcationRecordTool.getSplit(trans.get(
							"payTag").toString(), 1));
					map.put("amount", transcationRecordTool.getSplit(trans.get(
							"amount").toString(), 1));
					map.put("localLogNo", transcationRecordTool.getSplit(trans
							.get("localLogNo").toString(), 1));
					listData.add(map);
				}
			}
		}
		// Runs in the empty case too, so a list that was just cleared is redrawn.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo(xmlData.getJSONData());
		if (xmlData.getApplication().contains("GetJFPalDetail3")) {
			setTransactionUI(xmlData.getJSONData());
		}
		if (xmlData.getApplication().contains("QuitGoods")) {
			Toast.makeText(this, "退款成功", Toast.LENGTH_SHORT).show();
			payInfo.setDoAction("GetJFPalDetail3");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("serverCode", "all");
			// After a refund the list is fetched again from offset 0, so the lists and paging
			// state are reset here.
			currPage = 0;
			transactionNum = 0;
			transactionInfoList.clear();
			listData.clear();
			adapter.notifyDataSetChanged();
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footView);
			}
			AddHashMap("offset", "0");
			startAction(getResources().getString(R.string.msg_wait_to_query), true);
		}
	}

	public class MyBaseAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts only listData rows; the footer is added to the ListView and is not part of
			// this adapter.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its views once and keeps them in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.list_item_record, null);
				holder.tv_trans_name = (TextView) convertView
						.findViewById(R.id.tv_trans_name);
				holder.tv_trans_data = (TextView) convertView
						.findViewById(R.id.tv_trans_data);
				holder.tv_trans_time = (TextView) convertView
						.findViewById(R.id.tv_trans_time);
				holder.tv_trans_pay_method = (TextView) convertView
						.findViewById(R.id.tv_trans_pay_method);
				holder.tv_trans_status = (TextView) convertView
						.findViewById(R.id.tv_trans_status);
				holder.tv_trans_amount = (TextView) convertView
						.findViewById(R.id.tv_trans_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_trans_name.setText((CharSequence) listData.get(position)
					.get("transName"));
			holder.tv_trans_data.setText((CharSequence) listData.get(position)
					.get("localDate"));
			// Only the first five characters of the time are shown, e.g. "14:30:59" becomes
			// "14:30".
			holder.tv_trans_time.setText(listData.get(position).get("localTime")
					.toString().substring(0, 5));
			// The same "账户支付" to "营业收入" replacement that setTransactionUI applies is applied again
			// here.
			holder.tv_trans_pay_method.setText(listData.get(position)
					.get("payType").toString()
					.replaceAll("账户支付", "营业收入"));
			holder.tv_trans_status.setText((CharSequence) listData
					.get(position).get("payTag"));
			// Rows whose status contains "交易失败" get grey text; all others get blue.
			if (listData.get(position).get("payTag").toString()
					.contains("交易失败")) {
				holder.tv_trans_status.setTextColor(getResources().getColor(
						R.color.app_gray_999999));
			} else {
				holder.tv_trans_status.setTextColor(getResources().getColor(
						R.color.app_bule_56b0d4));
			}
			holder.tv_trans_amount.setText((CharSequence) listData
					.get(position).get("amount"));
			return convertView;
		}

		public final class ViewHolder {
			public TextView tv_trans_name;
			public TextView tv_trans_data;
			public TextView tv_trans_time;
			public TextView tv_trans_pay_method;
			public TextView tv_trans_status;
			public TextView tv_trans_amount;
		}
	}
}
