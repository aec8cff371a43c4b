/*
 * Password settings menu built in code: a vertical LinearLayout holds the title header and a
 * ListView with two rows, login password and query password. onCreate must call initView before
 * initData, because initData attaches the adapter and the click listener to the ListView that
 * initView creates. Row clicks are routed by position to ModifyPwdActivity or QueryPwdActivity.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.PwdManagementAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.List;

public class PassWordManagerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	// listitem内容 图标+标题
	private List<PassWordManagerInfo> listPM = null;

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		((RennemexApplication) getApplication()).addClass(getClass());
		initView();
		initData();
	}

	/**
	 * 初始化控件信息
	 */
	private void initView() {
		// No XML layout is used; the root is created here and set as the content view at the end
		// of the method.
		LinearLayout bootLayout = new LinearLayout(this);
		bootLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		bootLayout.setLayoutParams(lp);

		// 添加header部分
		View view = LayoutInflater.from(this).inflate(
				R.layout.header_with_title, null);
		((TextView) view.findViewById(R.id.tv_title))
				.setText(R.string.title_passwordManager);

		listView = new ListView(this);
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(lp);
		// A divider height of 0 removes the lines between rows.
		listView.setDividerHeight(0);

		// The header is added first so that it sits above the list in the vertical layout.
		bootLayout.addView(view);
		bootLayout.addView(listView);
		setContentView(bootLayout);
	}

	/**
	 * 加载listdata的数据，供带listiview使用
	 */
	private void initData() {
		listPM = new ArrayList<PassWordManagerInfo>();
		PassWordManagerInfo pmi = new PassWordManagerInfo(
				R.drawable.account_modity_pw_icon, "登录密码");
		PassWordManagerInfo pmi_check = new PassWordManagerInfo(
				R.drawable.swiper_setting, "查询密码");

		// The order here fixes the positions that onItemClick switches on: position 0 is the login
		// password and position 1 is the query password.
		listPM.add(pmi);
		listPM.add(pmi_check);

		listView.setAdapter(new PwdManagementAdapter(this,
				R.layout.layoutitem_passwordmanager, listPM));
		listView.setOnItemClickListener(this);
	}

	/**
	 * 条目选择监听事件
	 */
	public void onItemClick(AdapterView<?> adapterV, View view, int i, long arg3) {
		// Any position other than 0 or 1 does nothing; the list holds only two rows.
		switch (i) {
		case 0:
			Intent intent = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case 1:
			startActivity(new Intent(this, QueryPwdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Holds a drawable resource id and a title for one row. Being static, it can be created
	 * without an instance of this activity.
	 */
	public static class PassWordManagerInfo {
		private int imgIcon;
		private String strTitle;

		public PassWordManagerInfo() {

		}

		public PassWordManagerInfo(int imageIcon, String title) {
			setImgIcon(imageIcon);
			setStrTitle(title);
		}

		public int getImgIcon() {
			return imgIcon;
		}

		public void setImgIcon(int imgIcon) {
			this.imgIcon = imgIcon;
		}

		public String getStrTitle() {
			return strTitle;
		}

		public void setStrTitle(String strTitle) {
			this.strTitle = strTitle;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page, and the key is still passed on to the base handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
