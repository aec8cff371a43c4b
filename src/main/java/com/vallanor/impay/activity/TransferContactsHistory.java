/*
 * Shows transfer contacts passed in as a JSON string extra named "contactsList" and lets the user
 * pick one. The extra is parsed into contact objects, and each becomes a name and card-id row in
 * the ListView. Tapping a row returns that contact as the Serializable "info" extra with RESULT_OK
 * and closes the screen. The rows and infos are filled in the same order, so a row's position also
 * indexes its contact.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.protocol.TransferSuperPaycontactsResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class TransferContactsHistory extends BaseActivity {
	/**
	 * Adapter rows, one map per contact, keyed "name" and "identity" to match the adapter's
	 * from-keys.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ListView lv_super_pay;
	private ArrayList<TransferSuperPaycontactsInfo> infos = new ArrayList<TransferSuperPaycontactsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_super_contacts_history);
		((RennemexApplication) getApplication()).addClass(getClass());
		
		lv_super_pay = (ListView) findViewById(R.id.lv_super_pay_card_history);
		
		String contactsList = getIntent().getStringExtra("contactsList");
		// Rows must be filled before the adapter is built and attached.
		setUi(contactsList);
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.transfer_super_contacts_history_item,
				new String[]{"name", "identity"},
				new int[]{R.id.tv_sp_contacts_name, R.id.tv_sp_contacts_iden});
		lv_super_pay.setAdapter(adapter);
		lv_super_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
				Intent intent = new Intent();
				// Position maps straight to infos because setUi added rows in the order of infos.
				intent.putExtra("info", (Serializable) infos.get(position));
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
	
	}

	/**
	 * 添加联系人列表
	 */
	private void setUi(String contactsList) {
		
		// With no extra, the list stays empty and the screen stays open.
		if (contactsList == null) {
			return;
		}
		TransferSuperPaycontactsResponse response = new TransferSuperPaycontactsResponse();
		// A parse failure is only logged; the result of getContactList then decides what happens.
		try {
			response.parseResponse(contactsList);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		infos = response.getContactList();
		// A null contact list closes the screen with no result set.
		if (infos == null) {
			finish();
			return ;
		}
		for (int i = 0; i < infos.size(); i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("name", infos.get(i).getItName());
			hashMap.put("identity", infos.get(i).getItCardId());
			list.add(hashMap);
		}
	}
  
	/**
	 * Left empty; this screen handles no response data.
	 */
	@Override
	protected void handleResult(IpayXMLData mData) {
		
	}

}
