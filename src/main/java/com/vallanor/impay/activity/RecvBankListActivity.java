/*
 * Lists the user's bank cards and returns the card that is tapped. onCreate fills the list from a
 * JSON reply passed as the bankInfo extra, or otherwise from a query whose action depends on
 * bindType. Both paths end in showBanks, which replaces bankList and rebuilds the adapter, so list
 * positions always match bankList indexes. Adding a card opens BankDetailActivity, and a RESULT_OK
 * from it runs the query again to refresh the list.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

/**
 * 收款银行卡列表：显示用户已绑定的银行卡，选中一张后以 "bank"(BankInfo) 返回 RESULT_OK；
 * 可添加银行卡（BankDetailActivity）。
 * 调用方传入 bankInfo（GetBankCardList2 的应答）时直接显示，否则自己查询
 * （bindType 04 信用卡查 GetBankCardList3，其余查 GetBankCardList2）。
 * itemFailure 为 true 时列表只作查看，点击不返回。
 */
public class RecvBankListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mLvBanks;
	/**
	 * Indexed by row position in the click handler. Only showBanks replaces it.
	 */
	private ArrayList<BankInfo> bankList = new ArrayList<BankInfo>();
	/**
	 * Card type for the query and for the add-card page. A missing or empty extra becomes 01.
	 */
	private String bindType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recv_bank_list);
		((RennemexApplication) getApplication()).addClass(RecvBankListActivity.class);
		initTitle(R.string.title_recv_bank_list);
		initNetwork();

		bindType = getIntent().getStringExtra("bindType");
		if (bindType == null || bindType.length() == 0) {
			bindType = "01";
		}
		mLvBanks = (ListView) findViewById(R.id.lv_recv_banks);
		mLvBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When itemFailure is true, taps are ignored, so the list is view-only and the
				// caller gets no result from a tap.
				if (getIntent().getBooleanExtra("itemFailure", false)) {
					return;
				}
				// The incoming intent is reused as the result, so the caller gets back its own
				// extras plus bank.
				Intent intent = getIntent();
				intent.putExtra("bank", bankList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		((Button) findViewById(R.id.btn_add_bank)).setOnClickListener(this);

		String bankInfo = getIntent().getStringExtra("bankInfo");
		if (bankInfo != null && bankInfo.length() > 0) {
			showBanks(bankInfo);
		} else {
			queryBanks();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_bank) {
			Intent it = new Intent();
			it.setClass(this, BankDetailActivity.class);
			it.putExtra("bindType", bindType);
			it.putExtra("realName", getIntent().getStringExtra("realName"));
			it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
			startActivityForResult(it, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加银行卡成功后刷新列表
		if (resultCode == RESULT_OK) {
			queryBanks();
		}
	}

	private void queryBanks() {
		cleanHashMap();
		// Type 04 selects GetBankCardList3, and any other type, including the default 01, selects
		// GetBankCardList2. handleResult accepts only these two action names.
		payInfo.setDoAction("04".equals(bindType) ? "GetBankCardList3" : "GetBankCardList2");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("bindType", bindType);
		// Fixed values: no call changes them, so every query sends cardIdx 00 and cardNum 20.
		AddHashMap("cardIdx", "00");
		AddHashMap("cardNum", "20");
		startAction(getResources().getString(R.string.msg_wait_to_query), false);
	}

	private void showBanks(String json) {
		BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
		try {
			bankQuery.parseResponse(json);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		bankList = bankQuery.getBankInfoList();
		// A null list becomes empty, so the loop is skipped and the no-bank text is shown.
		if (bankList == null) {
			bankList = new ArrayList<BankInfo>();
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (BankInfo bank : bankList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The icon is looked up by the name bank_ plus bankId. getIdentifier returns 0 when no
			// such drawable exists, and bank_000 is used instead.
			int id = getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", getPackageName());
			if (id == 0) {
				id = getResources().getIdentifier("bank_000", "drawable", getPackageName());
			}
			String accountNo = bank.getAccountNo() == null ? "" : bank.getAccountNo();
			map.put("bank_items_image", id);
			map.put("bank_items_text", bank.getBankName());
			// Shows only the last four digits. For accountNo 1234567890123456 the text is 尾号3456,
			// a shorter number such as 123 is shown whole, and a null number shows nothing after
			// the prefix.
			map.put("bank_items_no", "尾号" + accountNo.substring(Math.max(0, accountNo.length() - 4)));
			listItem.add(map);
		}
		findViewById(R.id.tv_no_bank).setVisibility(bankList.isEmpty() ? View.VISIBLE : View.GONE);
		mLvBanks.setAdapter(new SimpleAdapter(this, listItem, R.layout.list_items_recv_banks,
				new String[] { "bank_items_image", "bank_items_text", "bank_items_no" },
				new int[] { R.id.bank_items_image, R.id.bank_items_text, R.id.bank_items_no }));
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Results for any other action leave the list untouched.
		if ("GetBankCardList2".equals(payInfo.getDoAction()) || "GetBankCardList3".equals(payInfo.getDoAction())) {
			showBanks(xmlData.getJSONData());
		}
	}
}
