/*
 * Shows a list of banks with icons and hands the tapped bank back to the activity that started
 * this one. onCreate first tries the bank list cached as JSON in mSettings, and falls back to a
 * GetBankList server request. That request runs on a worker thread, which stores the reply in
 * mEXMLData and then posts message 0 to mHandler so parsing and list building happen on the main
 * thread. bankList backs both the adapter rows and the click lookup, so each rebuild of it must be
 * followed by initData.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class BankHeadListActivity extends BaseActivity {
	private SimpleAdapter listItemAdapter; // 适配器


	/**
	 * Assigned on the worker thread, and also read there in the catch block when the post fails.
	 */
	HttpsUtils mHttpsUtil;
	private ListView mLvBanks;

	/**
	 * Shared by the row-building code and the click handler, so row positions index straight into
	 * it.
	 */
	private ArrayList<BankInfo> bankList = null;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only one sent, by actionThread1 after its post attempt.
			switch (msg.what) {
			case 0: {
				BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
				try {
					bankQuery.parseResponse(mEXMLData.getJSONData());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// If parsing threw, the list is still read from bankQuery, and the rows are
				// rebuilt only when it is non-null.
				bankList = bankQuery.getBankInfoList();
				if (bankList != null)
					initData();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightaircompanychoose);
		((RennemexApplication) getApplication()).addClass(BankHeadListActivity.class); // 往列表中添加Activity
		initTitle(R.string.title_choose_bank_head);

		// 初始化https
		initNetwork();

		mLvBanks = (ListView) findViewById(R.id.lvfac);
		// arg2 is the tapped row's position; because initData builds one row per bankList entry in
		// order, it selects the matching BankInfo.
		mLvBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The result is sent back on the same intent that started this activity, so its
				// other extras go back to the caller too.
				Intent intent = getIntent();
				intent.putExtra("result", (Serializable) bankList.get(arg2));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		parseBank();

	}

	void initData() {
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < bankList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// getIdentifier returns 0 when no drawable has that name, for example "bank_" + "102"
			// with no bank_102 resource, so such banks get the bank_000 icon instead.
			int id = getResources().getIdentifier("bank_" + bankList.get(i).getBankId(), "drawable", getPackageName());
			if (id == 0) {
				id = getResources().getIdentifier("bank_000", "drawable", getPackageName());
			}
			map.put("bank_items_image", id);
			map.put("bank_items_text", bankList.get(i).getBankName());
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.list_items_banks, new String[] { "bank_items_image", "bank_items_text" }, new int[] {
				R.id.bank_items_image, R.id.bank_items_text });
		// 添加并且显示
		mLvBanks.setAdapter(listItemAdapter);

	}

	private void parseBank() {
		try {
			BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
			// With nothing cached, the default " " is parsed instead, and a parse failure or an
			// empty list leads to a server fetch.
			bankQuery.parseResponse(mSettings.getString(Constants.bankHeadListString, " "));
			bankList = bankQuery.getBankInfoList();
		} catch (ParseException e1) {
			getBanklist();
			return;
		}
		if (bankList != null && bankList.size() > 0) {
			initData();
		} else {
			getBanklist();
		}
	}

	private void getBanklist() {
		// 从服务器获取银行列表

		PayInfo payInfo = new PayInfo();
		// mSettings is swapped for the SETTINGINFOS preferences before the device IMEI and IP
		// address are read from it.
		mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum("");
		payInfo.setDoAction("GetBankList");

		ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
		params.clear();
		// Stays true so the worker thread will post its result once the request returns.
		isRunning = true;
		payInfo.setParam(params);
		Thread actionThread = new Thread(new actionThread1(payInfo));
		actionThread.start();
	}

	// 网络请求线程
	class actionThread1 implements Runnable {
		PayInfo payInfo;

		public actionThread1(PayInfo payinfo) {
			payInfo = payinfo;
		}

		@Override
		public void run() {
			strException = "";
			try {
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(BankHeadListActivity.this, true, payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}
			// Without this check the reply is dropped, so no message is posted.
			if (isRunning)
				mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		try {
			// The old list is emptied before the new reply is parsed, so a failed parse leaves an
			// empty list rather than stale banks.
			if (bankList != null) {
				bankList.clear();
			}
			BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
			bankQuery.parseResponse(mEXMLData.getJSONData());
			bankList = bankQuery.getBankInfoList();
			if (bankList != null)
				initData();
			else
				Toast.makeText(BankHeadListActivity.this, "\u670d\u52a1\u5668\u54cd\u5e94\u5f02\u5e38", Toast.LENGTH_SHORT).show();
		} catch (ParseException e1) {
			e1.printStackTrace();
			// The rows shown follow the emptied list, so no tap reads past its end.
			if (bankList != null)
				initData();
			Toast.makeText(BankHeadListActivity.this, "\u670d\u52a1\u5668\u54cd\u5e94\u5f02\u5e38", Toast.LENGTH_SHORT).show();
		}
	}
}
