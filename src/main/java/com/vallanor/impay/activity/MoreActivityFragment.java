/*
 * Shows the "more" screen inside MoreActivity and routes taps on its rows through one shared click
 * listener. Taps open other activities, share a text message, open a help page or start an update
 * check. The update check puts action ClientUpdate2, the IMEI and the IP address into the host's
 * PayInfo, then calls MoreActivity.startAction. getData parses the returned JSON, and
 * updateVersion offers the download in a dialog. onActivityCreated must run before any click or
 * getData, because it takes mSettings and payInfo from the host.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.protocol.UpdateResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class MoreActivityFragment extends Fragment {

	private TextView tv_version;
	private OnViewClickListener view_listener = null;
	/**
	 * Update URL for the optional-update dialog; updateVersion sets it and the dialog's confirm
	 * button reads it back.
	 */
	private String strUrl;
	private TextView tv_contact_us;
	private TextView tv_follow_us;
	private TextView tv_share;
	private TextView tv_suggestion;
	private LinearLayout llswiper;
	private TextView tv_swiper_setting;
	private TextView tv_switch_usr;
	private SharedPreferences mSettings;
	private PayInfo payInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The rows are looked up through getActivity() in onActivityCreated, so this layout must
		// already be attached to the host by then.
		return inflater.inflate(R.layout.more, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view_listener = new OnViewClickListener();
		getActivity().findViewById(R.id.rl_01).setOnClickListener(
				view_listener);
		getActivity().findViewById(R.id.rl_swpiper).setOnClickListener(
				view_listener);
		getActivity().findViewById(R.id.rl_check_version).setOnClickListener(
				view_listener);
		getActivity().findViewById(R.id.rl_wechat_us).setOnClickListener(
				view_listener);
		// The WeChat row gets a listener but is hidden straight away, and hidden again below, so
		// its branch in onClick cannot be reached while it stays gone.
		getActivity().findViewById(R.id.rl_wechat_us).setVisibility(View.GONE);
		getActivity().findViewById(R.id.rl_suggestion_us).setOnClickListener(
				view_listener);
		getActivity().findViewById(R.id.rl_share_us).setOnClickListener(
				view_listener);
		getActivity().findViewById(R.id.rl_version_us).setOnClickListener(
				view_listener);
		getActivity().findViewById(R.id.rl_help).setOnClickListener(
				view_listener);
		tv_follow_us = (TextView) getActivity().findViewById(R.id.tv_wechat_us);
		llswiper = (LinearLayout)getActivity().findViewById(R.id.llswiper);
		LogUtil.printInfo("index=" + Integer.toString("demopay".indexOf("_pay")));
		// The literal has no "_pay" in it, so indexOf returns -1; both branches hide the
		// card-reader section either way.
		if("demopay".indexOf("_pay") == -1){
			llswiper.setVisibility(View.GONE);
		}else{
			llswiper.setVisibility(View.GONE);
		}
		
		// equals is case-sensitive, so "demopay" never matches "DEMOPAY" and this block always
		// runs, hiding the WeChat row and its label.
		if(!"demopay".equals("DEMOPAY")){
			getActivity().findViewById(R.id.rl_wechat_us).setVisibility(View.GONE);
			tv_follow_us.setVisibility(View.GONE);
		}
		// Holds references to the host's own objects, so the values the check-version click puts
		// into payInfo are what startAction sends; the cast throws if the host is not a
		// MoreActivity.
		mSettings = ((MoreActivity)getActivity()).mSettings;
		payInfo = ((MoreActivity)getActivity()).payInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		this.view_listener = null;
		System.gc();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		System.gc();
		super.onDetach();
	}

	public void getData(IpayXMLData xmlData) {
		// Acts only while the shared action is ClientUpdate2, the value the check-version click
		// sets; any other action is ignored.
		if (payInfo.getDoAction().equals("ClientUpdate2")) {
			String jsonStr = xmlData.getJSONData();
			UpdateResponse response = new UpdateResponse();
			// On a parse error the stack trace is printed, the user is told the check failed
			// and updateVersion is not run.
			try {
				response.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "检查更新失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			updateVersion(response.getUpdateInfo());
		}
	}

	private void updateVersion(final UpdateInfo updateInfo) {
		// A null UpdateInfo or a blank update URL means there is nothing newer, and the user gets
		// a toast instead of a dialog.
		if (updateInfo != null && !StringUtils.isBlank(updateInfo.getUpdateUrl())) {
			if (updateInfo.getMustUpdate() == true) {// 如果要求强制更新
				// This final local is captured by the listener and shadows the field, so the field
				// is left unchanged on the forced path.
				final String strUrl = updateInfo.getUpdateUrl();
				// With setCancelable(false) the forced dialog cannot be dismissed; its only button
				// opens the URL and finishes the activity.
				new AlertDialog.Builder(getActivity())
						.setTitle("提示信息")
						.setMessage(R.string.hint_query_must_update)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
										Uri uri = Uri.parse(strUrl);
										Intent intent = new Intent(
												"android.intent.action.VIEW",
												uri);
										startActivity(intent);
										getActivity().finish();
									}
								}).show();
			} else {
				// Kept in the field because the listener reads MoreActivityFragment.this.strUrl
				// when it is clicked, not when the dialog is built.
				strUrl = updateInfo.getUpdateUrl();
				new AlertDialog.Builder(getActivity())
						.setTitle("提示信息")
						.setMessage(R.string.hint_query_whether_update)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
										Uri uri = Uri
												.parse(MoreActivityFragment.this.strUrl);
										Intent intent = new Intent(
												"android.intent.action.VIEW",
												uri);
										startActivity(intent);
										getActivity().finish();
										// Ends the whole process once the view intent has been
										// sent, after the activity is finished.
										System.exit(0);
										System.gc();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
									}
								}).show();
			}
		} else {
			Toast.makeText(getActivity(),
					R.string.text_more_update_version_info,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One instance serves every clickable row; onClick compares the tapped view's id with each row
	 * id in turn.
	 */
	class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == R.id.rl_suggestion_us) {
				Intent it = new Intent(getActivity(),
						MoreSuggestionActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.rl_share_us) {
				try {
					final Intent emailIntent3 = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent3.setType("text/*");
					final String subject3 = "Share";
					emailIntent3.putExtra(android.content.Intent.EXTRA_SUBJECT,
							subject3);
					final String text3 = "我正在使用掌上钱包移动支付，随时随地刷卡缴费还款支付，下载地址：http://www.mobilepay.example/d.html";
					emailIntent3.putExtra(android.content.Intent.EXTRA_TEXT,
							text3);
					emailIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(emailIntent3,
							getActivity().getTitle()));
				} catch (Exception e) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.msg_error_not_support_email),
							Toast.LENGTH_SHORT).show();
				}
			} else if (arg0.getId() == R.id.rl_version_us) {
				Intent it = new Intent(getActivity(), VersionActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.rl_01) {
				Intent it = new Intent(getActivity(), CardInfoListActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.rl_wechat_us) {
				Intent it = new Intent(getActivity(), MoreFollowUsActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.rl_check_version) {
				// These fields must be filled before startAction runs, because the host sends the
				// request from this shared PayInfo; a missing preference becomes an empty string.
				payInfo.setDoAction("ClientUpdate2");
				payInfo.setIMEI(mSettings.getString("imei", ""));
				payInfo.setIPAddress(mSettings.getString("ip_address", ""));
				((MoreActivity) getActivity()).startAction(
						getResources().getString(R.string.msg_wait_to_load),
						true);
			}else if(arg0.getId() == R.id.rl_swpiper){
				Intent it = new Intent(getActivity(), MyswiperListActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.rl_help) {
				Intent it = new Intent(getActivity(), CordovaViewActivity.class);
				// Opens the help page in the web view activity, which reads the "url" and "title"
				// extras.
				it.putExtra("url", CordovaUrlTool.URL_CUSTOMER_HELP);
				it.putExtra("title", "常见问题");
				startActivity(it);// 帮助文档

			}
		}
	}
}
