/*
 * Lets the user pick a bank branch for the BankInfo passed in under the "bank" extra, paging
 * through the results of a "GetBankBranch" query. onCreate sends the first query, the search
 * button restarts it with the typed keyword, and the footer bar asks for more from the current
 * offset. Each reply reaches handleResult, which appends to totalList and rebuilds the rows.
 * totalList and detailMapList stay index-aligned, so the position of a tapped row picks the
 * BankInfo returned as "result" with RESULT_OK.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class BankBranchListActivity extends BaseActivity {
	private EditText et_keyword;
	private Button btn_clean;
	private Button btn_search;
	private ListView listView;
	private View footView;
	private SimpleAdapter listItemAdapter;
	/**
	 * Counts the branches received so far; it is sent with each query and grows by the size of
	 * each reply, e.g. replies of 20 then 15 give 35.
	 */
	private int offset = 0;
	/**
	 * Set from the "bank" extra in onCreate; while it is null no query is sent.
	 */
	private BankInfo bankInfo = null;
	private ArrayList<BankInfo> totalList = null;
	/**
	 * Holds one map per entry of totalList, with the branch name under "key" for the adapter;
	 * updateList rebuilds it in full.
	 */
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_branch_list);
		((RennemexApplication) getApplication()).addClass(BankBranchListActivity.class);
		initTitle(R.string.title_choose_bank_branch);
		initNetwork();
		initFootView();
		totalList = new ArrayList<BankInfo>();
		et_keyword = (EditText) findViewById(R.id.etKeyword);
		btn_clean = (Button) findViewById(R.id.btnClear);
		btn_clean.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et_keyword.setText("");
			}
		});
		btn_search = (Button) findViewById(R.id.btnSearch);
		btn_search.setOnClickListener(new View.OnClickListener() {
			// A new search drops all earlier results, puts the "next page" footer back and restarts
			// paging from offset 0; without a "bank" extra there is no bankInfo and nothing is asked.
			public void onClick(View v) {
				if (totalList != null)
					totalList.clear();
				if (detailMapList != null)
					detailMapList.clear();
				// handleResult removes the footer after a last page, so it is only re-added when
				// absent, which keeps a single footer.
				if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(footView);
				listView.setAdapter(listItemAdapter);
				listItemAdapter.notifyDataSetChanged();
				offset = 0;
				if (bankInfo == null)
					return;
				payInfo.setDoAction("GetBankBranch");
				AddHashMap("bankId", bankInfo.getBankId());
				AddHashMap("bankProvinceId", bankInfo.getBankProvinceId());
				AddHashMap("bankCityId", bankInfo.getBankCityId());
				AddHashMap("offset", Integer.toString(offset));
				AddHashMap("condition", et_keyword.getText().toString());
				startAction(
						getResources().getString(R.string.msg_wait_to_query),
						true);
			}
		});
		// Assigned after the search listener is set up; that listener reads it only on a click, by
		// which time it is set.
		listView = (ListView) findViewById(R.id.lv_passenger);
		listView.setFastScrollEnabled(true);
		listItemAdapter = new SimpleAdapter(this, detailMapList,
				R.layout.list_items_cities,
				new String[] { "key" }, new int[] { R.id.tv_city });

		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView);
		}

		listView.setAdapter(listItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = getIntent();
				// The footer sits after all rows, so a row's position indexes totalList directly.
				intent.putExtra("result", (Serializable) totalList.get(arg2));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Intent intent = getIntent();
		bankInfo = (BankInfo) intent.getSerializableExtra("bank");
		// The first query uses offset 0 and whatever is in the keyword field, normally empty.
		if (bankInfo != null) {
			payInfo.setDoAction("GetBankBranch");
			AddHashMap("bankId", bankInfo.getBankId());
			AddHashMap("bankProvinceId", bankInfo.getBankProvinceId());
			AddHashMap("bankCityId", bankInfo.getBankCityId());
			AddHashMap("offset", Integer.toString(offset));
			AddHashMap("condition", et_keyword.getText().toString());
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Reads the reply from the inherited mEXMLData, not from the xmlData parameter.
		LogUtil.printInfo(mEXMLData.getJSONData());
		try {
			BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
			bankQuery.parseResponse(mEXMLData.getJSONData());
			// On the last page the next-page bar is removed so no further page can be asked for; a
			// new search puts it back.
			if (bankQuery.isLast())
				listView.removeFooterView(footView);

			if (bankQuery.getBankInfoList() != null) {
				totalList.addAll(bankQuery.getBankInfoList());
				updateList();
				// The offset moves only after the rows are updated, and only when a list came
				// back.
				offset += bankQuery.getBankInfoList().size();
			}

		} catch (ParseException e) {
			// A parse failure is only printed; the lists and the offset stay as they were.
			e.printStackTrace();
		}
	}

	// 列表底部的“下一页”，按当前偏移继续查询
	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);

		next_page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (bankInfo == null)
					return;
				payInfo.setDoAction("GetBankBranch");
				AddHashMap("bankId", bankInfo.getBankId());
				AddHashMap("bankProvinceId", bankInfo.getBankProvinceId());
				AddHashMap("bankCityId", bankInfo.getBankCityId());
				// Sends the offset as advanced by earlier replies, with the keyword currently in
				// the field.
				AddHashMap("offset", Integer.toString(offset));
				AddHashMap("condition", et_keyword.getText().toString());
				startAction(
						getResources().getString(R.string.msg_wait_to_query),
						true);

			}
		});
	}

	private void updateList() {
		if (detailMapList != null)
			detailMapList.clear();

		// Rebuilds every row from totalList rather than appending, which keeps both lists aligned
		// after each page.
		for (int i = 0; i < totalList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", totalList.get(i).getBankName());
			detailMapList.add(map);
		}
		// With no branches the list view is hidden, footer included.
		if (detailMapList == null || detailMapList.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			listItemAdapter.notifyDataSetChanged();
			listView.setAdapter(listItemAdapter);
			listView.setVisibility(View.VISIBLE);
		}
	}

}
