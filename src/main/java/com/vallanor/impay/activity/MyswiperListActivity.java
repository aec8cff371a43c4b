/*
 * Lists the terminals and cards bound to the saved phone number. onCreate sets the
 * QueryBindTerminalAndCard action with a mobileNo parameter and starts the request. handleResult
 * parses the matching JSON reply through MySwiperResponse and installs a new SwiperListAdapter
 * over the returned list. The adapter draws each entry either as a terminal row or as a card row
 * with a bank logo.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.MySwiperList;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;

import org.json.simple.parser.ParseException;

public class MyswiperListActivity extends BaseActivity {
	private ArrayList<MySwiperList.SwiperInfo> trainOrderbean = new ArrayList<MySwiperList.SwiperInfo>();
	private ListView mswiperInfo = null;
	private SwiperListAdapter swiperAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myswiper);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(getResources().getString(R.string.title_my_swiper));
		mswiperInfo = (ListView) findViewById(R.id.lvfi);
		initNetwork();
		payInfo.setDoAction("QueryBindTerminalAndCard");
		// BINDPHONENUM falls back to an empty string when nothing was saved, and that empty value
		// is still sent.
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));

		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

		// Only replies whose application name contains the action set in onCreate are shown; all
		// others are ignored.
		if (xmlData.getApplication().contains("QueryBindTerminalAndCard")) {

			String jsonStr = xmlData.getJSONData();
			LogUtil.printInfo(jsonStr);
			MySwiperResponse swiperResponse = new MySwiperResponse();
			try {
				// A ParseException is only printed, and the code goes on with whatever list the
				// response holds.
				swiperResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			MySwiperList mlist = swiperResponse.getMySwiperList();

			// Each reply gets a fresh adapter instead of an update to the old one, so the list
			// always shows the latest reply.
			trainOrderbean = mlist.getSwiperinfo();
			swiperAdapter = new SwiperListAdapter(getApplicationContext(),
					trainOrderbean);
			mswiperInfo.setAdapter(swiperAdapter);

		}

	}

	private class SwiperListAdapter extends BaseAdapter {
		ArrayList<MySwiperList.SwiperInfo> listInfos = new ArrayList<MySwiperList.SwiperInfo>();
		private Context context;

		private LayoutInflater inflater;

		public SwiperListAdapter(Context context,
				ArrayList<MySwiperList.SwiperInfo> orderlistInfo) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.listInfos = orderlistInfo;
		}

		public void setTrainInfos(ArrayList<MySwiperList.SwiperInfo> orderlistInfo) {
			this.listInfos = orderlistInfo;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so a reply without entries shows no rows.
			return listInfos != null ? listInfos.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return listInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return listInfos.get(arg0).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call inflates a new row. Type "0" selects the
			// terminal layout; any other type, null included, selects the card layout.
			View view = null;
			if ("0".equals(listInfos.get(position).getType())) {
				view = inflater.inflate(R.layout.list_items_myswiper, parent,
						false);
				TextView tv_swiper = (TextView) view
						.findViewById(R.id.tv_swiper);
				tv_swiper.setText("刷卡器  " + listInfos.get(position).getTerminalId());
			} else {
				view = inflater.inflate(R.layout.list_items_myswiper1, parent,
						false);

				TextView tv_card = (TextView) view.findViewById(R.id.tv_card);
				ImageView iv_bank = (ImageView) view.findViewById(R.id.iv_bank);
				tv_card.setText(listInfos.get(position).getCardNo());
				// The drawable is found by name at runtime: a bank id of "102" looks for bank_102.
				// getIdentifier returns 0 when no such drawable exists, and bank_000 is used then.
				int id = getResources().getIdentifier(
						"bank_" + listInfos.get(position).getBankId(),
						"drawable", getPackageName());
				if (id == 0) {
					id = getResources().getIdentifier("bank_000", "drawable",
							getPackageName());
				}
				iv_bank.setImageResource(id);
			}

			return view;
		}

	}

}
