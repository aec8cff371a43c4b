/*
 * Shows the account tab of the host MainMenuActivity and reads nearly all of its state from the
 * host's SharedPreferences. onAttach stores the host, and onActivityCreated then assigns
 * mSettings, finds views and wires clicks (initView), and sets visibility and payInfo (initData);
 * each resume refreshes the name, phone and avatar. A missing or stale avatar starts a background
 * GetUserMugshot request, whose outcome reaches myMessageHandler through the shared fields
 * mEXMLData, strException and isRunning before saveUserMugshot caches and shows it. A photo chosen
 * in onActivityResult is scaled and uploaded through the host's startAction, and getData handles
 * replies by the action name on the host's payInfo. The preference key "USERMUGSHOT" plus the
 * bound phone number, which defaults to true, marks whether the avatar must be fetched again.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.MugshotResponse;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.view.CircleImageView;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

/**
 * 账户模块
 */
public class AccountManageMoreActivity2 extends Fragment implements
		View.OnClickListener {
	/**
	 * Static, so it holds the host of whichever instance attached last. onAttach sets it, and
	 * initView, initData and the navigation calls read it.
	 */
	private static MainMenuActivity mContext;
	private Uri originalUri = null; // 原始图片的Uri
	// 跳转页面的回调码
	private final int closeResultCode = 1;
	/**
	 * Only queryHead sets this to true. The worker thread posts a result, and the handler treats
	 * code 263, only while it is true.
	 */
	private boolean isRunning = false;

	private Button btnBack;

	private CircleImageView mHead;
	private TextView mName, mPhone, mWxBandState;

	private String authFlag = "";
	private String remark = "";
	private SharedPreferences mSettings;
	private PayInfo payInfo;
	/**
	 * Holds the avatar picked in onActivityResult. picForAlbum and picForImages reset it to null
	 * first, so a null value afterwards means loading failed and no upload runs.
	 */
	private Bitmap img_header_bp;// 用户上传头像后的原始图片
	private TextView contact_phone;
	private TextView mCertificationState;

	/**
	 * This and the next two fields are written by the worker thread in actionThread1 and read on
	 * the main thread after its message arrives.
	 */
	private HttpsUtils mHttpsUtil = null;
	public IpayXMLData mEXMLData = null;
	String strException = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainMenuActivity; any other activity throws
		// ClassCastException here.
		mContext = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated here, but initView looks views up on the activity, which only
		// works once this view is attached. That is why the lookup waits for onActivityCreated.
		View v = inflater.inflate(R.layout.account_manage_more2, container,
				false);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		// This must run before initView and initData, since both read mSettings at once.
		mSettings = mContext.mSettings;
		initView();
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Each id handled here is registered in initView through findViewAndOnClick, so clicks on
		// these views arrive here.
		switch (v.getId()) {
		case R.id.btn_back1:
			((MainMenuActivity) getActivity()).showTab(0);
			break;
		case R.id.acc_personal_info_lay:
			goToActivity(mContext, PersonalInfoActivity.class);
			break;
		case R.id.acc_qixin_lay:// 起薪付
			gotoQxf();
			break;
		case R.id.acc_vip_lay:
			goToActivity(mContext, VIPCardActivity.class);
			break;
		case R.id.acc_settings_lay:
			Intent in = new Intent(mContext, SettingsActivity.class);
			// Started from the fragment with request code 0, so the result returns to this
			// fragment's onActivityResult, where result code 1 sends the user to the login screen.
			startActivityForResult(in, 0);
			break;
		case R.id.acc_tutorial_lay:
			Intent intent = new Intent();
			// ACTION_VIEW with an http Uri lets an external browser open the tutorial page.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse("http://www.payapp.example/kdb/ic/jc/index.html");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.acc_help_lay:
			// 弹出帮助页面
			goToActivity(mContext, HelpActivity.class);
			break;
		case R.id.acc_records_lay:
			// 交易记录
			goToActivity(mContext, TransactionRecordActivity.class);
			break;
		case R.id.acc_share_lay:
			// 分享客户端
			goToActivity(mContext, ShareActivity.class);
			break;
		case R.id.acc_more_lay:
			goToActivity(mContext, MoreActivity.class);
			break;
		default:
			break;
		}
	}

	private void initView() {
		// Views are found on the host activity rather than on the fragment's root view.
		btnBack = (Button) mContext.findViewById(R.id.btn_back1);
		mHead = (CircleImageView) mContext.findViewById(R.id.acc_my_head);
		mName = (TextView) mContext.findViewById(R.id.acc_myname);
		mPhone = (TextView) mContext.findViewById(R.id.acc_myphone);
		mWxBandState = (TextView) mContext.findViewById(R.id.acc_wxband_tv);

		findViewAndOnClick(mContext, R.id.acc_personal_info_lay);
		findViewAndOnClick(mContext, R.id.acc_vip_lay);
		findViewAndOnClick(mContext, R.id.acc_settings_lay);
		findViewAndOnClick(mContext, R.id.acc_tutorial_lay);
		findViewAndOnClick(mContext, R.id.acc_help_lay);
		findViewAndOnClick(mContext, R.id.acc_records_lay);
		findViewAndOnClick(mContext, R.id.acc_share_lay);
		findViewAndOnClick(mContext, R.id.acc_more_lay);
		findViewAndOnClick(mContext, R.id.btn_back1);
		findViewAndOnClick(mContext, R.id.acc_qixin_lay);

		// 根据该标志位判断是否显示“起薪付”
		if (mSettings.getBoolean(
				mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", false)) {
			getActivity().findViewById(R.id.acc_qixin_lay).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.acc_qixin_lay).setVisibility(
					View.GONE);
		}
		// 对义务市场APK做特殊处理
		if (mSettings.getString("member1", "").equals(Constants.YIWU_ACCOUNT)) {
			getActivity().findViewById(R.id.acc_qixin_lay).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.acc_qixin_lay).setVisibility(
					View.GONE);
		}
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, so name, phone and avatar reflect changes made in other screens.
		showUserInfo();

		// 当头像信息待更新时，重新发送头像查询任务
		if (mSettings.getBoolean("needFlush", false)) {
			((MainMenuActivity) getActivity()).queryPortrait();
		}
	}

	private void initData() {

		// 根据该标志位判断是否显示“起薪付”
		if (mSettings.getBoolean(
				mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", false)
				|| mSettings.getString("member1", "").equals(Constants.YIWU_ACCOUNT)) {
			getActivity().findViewById(R.id.acc_qixin_lay).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.acc_qixin_lay).setVisibility(
					View.GONE);
		}

		// Takes the host's payInfo reference at this moment; the upload branch of getData compares
		// this field's action.
		payInfo = mContext.payInfo;
		AccountUIBottom2.init(mContext);
	}

	private void findViewAndOnClick(Activity context, int id) {
		// The id must exist in the activity's current layout, or the null lookup result throws
		// NullPointerException.
		context.findViewById(id).setOnClickListener(this);
	}

	/**
	 * 传入任意指定的Activity，实现界面跳转
	 * 
	 * @param context
	 * @param cl
	 */
	private void goToActivity(Context context, Class<?> cl) {
		Intent it = new Intent(context, cl);
		startActivity(it);
	}

	/**
	 * 设置微信绑定状态
	 */
	private void setWxBandStates() {
		// Only the exact value "0" shows the bound text; any other value, including an absent key
		// (""), shows the unbound text.
		if (mSettings.getString("wx_user_code", "").equals("0")) {
			mWxBandState.setText("已绑定");
		} else {
			mWxBandState.setText("未绑定");
		}
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		mPhone.setText(mSettings.getString("BINDPHONENUM", ""));
		mName.setText(mSettings.getString("realName", ""));
		// The cached avatar is looked up by phone number; if none is found, queryHead decides
		// whether to fetch it from the server.
		Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
				"BINDPHONENUM", ""));
		if (bp != null)
			mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
		else {
			queryHead();
		}
	}

	/**
	 * 认证状态，如果mSettings未保存“认证状态”则默认为“0”
	 */
	public void setAuthStatus() {
		try {
			// An absent key gives "0". Codes 0 and 1 ask for verification, 2, 5 and 6 show in
			// progress, 3 and 8 passed, 4, 7 and C failed, D review, E card verification failed.
			// Orange text marks states that need action.
			authFlag = mSettings.getString("authFlag", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (authFlag.equals("0")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("1")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("2") || authFlag.equals("5")
				|| authFlag.equals("6")) {
			remark = "正在认证...";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));
		} else if (authFlag.equals("3") || authFlag.equals("8")) {
			remark = "认证通过";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));
		} else if (authFlag.equals("4") || authFlag.equals("7")) {
			remark = "认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("C")) {
			remark = "认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("D")) {
			remark = "复审中";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("E")) {
			remark = "信用卡认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		}
		// A flag matching no branch keeps the remark from the previous call or from getData.
		mCertificationState.setText(remark);
	}

	/**
	 * 绑定微信
	 */
	private void bindWeiXin() {
		// bundFlag becomes "0" only when wx_user_code is "0", and "1" otherwise. The screen opens
		// only when wx_agents_code is "0" and qrcode_url is non-empty; otherwise a toast appears.
		String bandStatus = ((MainMenuActivity) getActivity()).mSettings
				.getString("wx_user_code", "");
		String agentStatus = ((MainMenuActivity) getActivity()).mSettings
				.getString("wx_agents_code", "");
		String qrCodeUri = ((MainMenuActivity) getActivity()).mSettings
				.getString("qrcode_url", "");
		Intent intent = new Intent(getActivity(), BundWxActivity.class);
		intent.putExtra("bundFlag", "1");
		// 增加二维码的判断，如果暂时没有二维码或者是微信号，则弹框提示“暂未开通微信号”。

		if (bandStatus.equals("")) {
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "1");
				// Request code 1 returns to onActivityResult; it is not 2, so the bind-state text
				// is not refreshed there, and result code 1 leads to login.
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG)
						.show();
			}
		} else if (bandStatus.equals("0")) {
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "0");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "1");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 实名认证
	 */
	private void certificationStep() {
		// 0和1需要填写个人信息
		if (authFlag.equals("0")) {
			// 个人信息填写
			Intent it = new Intent(getActivity(), FillUserInfoActivity.class);
			startActivity(it);
		} else if (authFlag.equals("1")) {
			// 重新填写个人信息
			Intent it = new Intent(getActivity(), FillUserInfoActivity.class);
			startActivity(it);
		} else if (authFlag.equals("4") || authFlag.equals("E")) {
			Intent it = new Intent(getActivity(), RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B") || authFlag.equals("2")
                || authFlag.equals("3") || authFlag.equals("5")
                || authFlag.equals("6") || authFlag.equals("7")
                || authFlag.equals("8") || authFlag.equals("C")
                || authFlag.equals("D")) {
			Intent it = new Intent(getActivity(), RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B")) {

		}
	}

	private void showSafeExitDialog() {
		// Confirming sets needFlush and the avatar flag to true, then opens LoginActivity and
		// finishes the host, so the next session fetches the avatar again.
		new AlertDialog.Builder(getActivity())
				.setTitle(cn.lansatec.libproject.R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.hint_logout)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@SuppressLint("InlinedApi")
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 安全退出后，系统自动跳到登录界面
                                //将同步标识设置为true
								Intent it = new Intent(getActivity(),
										LoginActivity.class);

								((MainMenuActivity) getActivity()).mSettings.edit().putBoolean("needFlush", true).commit();
								((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("USERMUGSHOT"+
										((MainMenuActivity)getActivity()).mSettings.getString("BINDPHONENUM",""),true).commit();
								// Both flags are committed before the login screen starts, so that
								// screen already sees them.
								startActivity(it);
								getActivity().finish();
							}
						}).show();
	}

	private void gotoQxf() {
		// Only users who pass ValidateUtil.isAuthRealName reach the web view; others get the
		// host's verification prompt. The next two methods use the same gate.
		if(ValidateUtil.isAuthRealName(getActivity())){
			startActivity(new Intent(mContext, CordovaViewActivity.class)
					.putExtra("url", CordovaUrlTool.URL_QXF));
		}else{
			mContext.showRealNameAuthDialog(mContext.getResources()
					.getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}

	/**
	 * 商户资质上传
	 */
	private void gotoMerchantQualified() {
		if(ValidateUtil.isAuthRealName(getActivity())) {
			goToActivity(mContext, MerchantQualifiedActivity.class);
		} else {
			mContext.showRealNameAuthDialog(mContext.getResources()
					.getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}

	private void gotoCreditCardCertList() {
		if (ValidateUtil.isAuthRealName(getActivity())) {
			Intent it = new Intent(mContext, CreditCardCertListActivity.class);
			mContext.startActivity(it);
		} else {
			mContext.showRealNameAuthDialog(mContext.getResources()
					.getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}

	/**
	 * 直接拨打客服电话
	 */
	private void showContactDialog() {
		// ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(android.content.Intent.ACTION_CALL,
				Uri.parse(Constants.CONTACT_TEL));
		startActivity(intent);
	}

	/**
	 * 查询用户头像
	 */
	private void queryHead() {
		PayInfo queryPayInfo = new PayInfo();
		// Replaces the host's preference reference with the "SETTINGINFOS" file for the rest of
		// this fragment's life.
		mSettings = getActivity().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);

		queryPayInfo.setIMEI(mSettings.getString("imei", ""));
		queryPayInfo
				.setIPAddress(mSettings.getString("ip_address", ""));
		queryPayInfo.setPhoneNum(mSettings.getString("BINDPHONENUM",
				""));

		// Logged-out users get no request and keep whatever image the view already shows.
		if (mSettings.getBoolean("isLogin", false)) {
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
					"BINDPHONENUM", ""));
			// The flag defaults to true, meaning fetch again, so the cached file is used only when
			// the flag is explicitly false. A missing file with the flag false matches neither
			// branch and changes nothing.
			if (bp != null
					&& !mSettings.getBoolean("USERMUGSHOT"
							+ mSettings.getString("BINDPHONENUM", ""),
							true)) {
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			} else if (mSettings.getBoolean("USERMUGSHOT"
					+ mSettings.getString("BINDPHONENUM", ""), true)) {
				// The default picture is shown while the request runs, so an old or empty image is
				// not left in view.
				mHead.setImageBitmap(((BitmapDrawable) this.getResources()
						.getDrawable(R.drawable.account_user_pic)).getBitmap());
				queryPayInfo.setDoAction("GetUserMugshot");
				// Must be set before the thread starts, because the worker checks it after the
				// request returns.
				isRunning = true;
				ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
				((BaseActivity) getActivity()).AddHashMap(params, "mobileNo",
						mSettings.getString("BINDPHONENUM", ""));
				queryPayInfo.setParam(params);
				// The request runs off the main thread, and its outcome comes back through
				// myMessageHandler.
				Thread actionThread = new Thread(new actionThread1(queryPayInfo));
				actionThread.start();
			}
		} // 用户未登陆，不执行查询头像操作
	}

	/**
	 * 接口调用线程类
	 */
	class actionThread1 implements Runnable {
		/**
		 * The request's own PayInfo, which hides the fragment's payInfo field inside this class.
		 */
		PayInfo payInfo;

		public actionThread1(PayInfo payInfo) {
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			try {
				// Clears the shared fields first, so a result from an earlier request cannot be
				// mistaken for this one.
				strException = "";
				mEXMLData = null;
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(getActivity(), true,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				// The message text comes from the HTTPS helper, and the handler shows it as a
				// toast for code 263.
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}

			// isRunning is set only by queryHead, so results are posted to the handler only after
			// a portrait query has started. A failed request still posts, with message code 263.
			if (isRunning) {
				Message message = new Message();
				// Code 263 marks a failure: either no data or a non-empty exception message. Any
				// action other than the two named leaves what at its default 0, which is the
				// bank-list branch.
				if (mEXMLData == null || !"".equals(strException)) {
					message.what = 263;
				} else if (payInfo.getDoAction().equals("GetBankList")) {
					message.what = 0;
				} else if (payInfo.getDoAction().equals("GetUserMugshot")) {
					message.what = 1;
				}
				myMessageHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created with the thread that builds the fragment, so handleMessage runs on the main thread
	 * and may touch views.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 263:
				if (isRunning) {
					// The worker sends 263 only when data is null or strException is non-empty, so
					// in practice the else branch runs and shows strException.
					if (mEXMLData != null && strException.equals("")) {
						if (mEXMLData.getResultValue() == null) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.msg_error_net_no_response),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), strException,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					return;
				}
				break;
			case 1:// 用户头像
				try {
					// Exceptions are only logged, leaving the default picture and the fetch-again
					// flag as they were.
					saveUserMugshot(mEXMLData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:
				try {
					// Only result "0000" with non-empty JSON is stored under
					// Constants.bankHeadListString, and that also clears the host's isRunning
					// flag.
					if (mEXMLData.getResultValue().equals("0000")
							&& !"".equals(mEXMLData.getJSONData())) {
						// 将getBankList获取到的银行列表进行保存
						((MainMenuActivity) getActivity()).isRunning = false;
						mSettings
								.edit()
								.putString(Constants.bankHeadListString,
										mEXMLData.getJSONData()).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Bytes of the last avatar decoded by saveUserMugshot.
	 */
	private byte[] mContent = null;

	/**
	 * 用户头像保存
	 * 
	 * @param xmlData
	 */
	public void saveUserMugshot(IpayXMLData xmlData) {
		MugshotResponse mugshotResponse = new MugshotResponse();
		// A null result skips everything, so the flag stays true and the next resume fetches
		// again.
		String data = mugshotResponse.parseData(xmlData.getJSONData());
		if (data != null) {
			String urlDecoded;
			try {
				// The URL-decoded text is both written to the cache by saveImg and Base64-decoded
				// into image bytes. The flag is then set false so queryHead uses the cache next
				// time.
				urlDecoded = URLDecoder.decode(data);
				ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM",
						" "), urlDecoded, true);
				mContent = Base64Utils.decode(urlDecoded);
				mSettings
						.edit()
						.putBoolean(
								"USERMUGSHOT"
										+ mSettings.getString(
												"BINDPHONENUM", ""),
								false).commit();
				Bitmap img_header_bp = byteArrayToImage(mContent);
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(img_header_bp));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private Bitmap byteArrayToImage(byte[] byteArrayIn) {
		// BitmapFactory returns null when the bytes are not a decodable image, and that null is
		// passed on to the caller.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayIn, 0,
				byteArrayIn.length, null);
		if (bitmap == null) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 实名认证弹出框
	 * 
	 * @param context
	 * @param message
	 */
	public void showRealNameAuthDialog(final Context context, String message) {
		// The OK button picks the target by authFlag: "0" opens an editable form, "1" or "4" opens
		// a read-only form, and any other value opens the status screen.
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.button_lijirenzheng,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it = new Intent();
								String authFlag = mSettings.getString(
										"authFlag", "0");

								it.setClass(context,
										FillUserInfoActivity.class);
								if ("0".equals(authFlag)) {
									// 未认证，填写页面不为只读
									it.putExtra("readOnlyFlag", false);
								} else if ("1".equals(authFlag)
										|| "4".equals(authFlag)) {
									// 认证失败
									it.putExtra("readOnlyFlag", true);
								} else {
									it.setClass(context,
											RealNameAuthStatusActivity.class);
								}
								context.startActivity(it);
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 上传头像
	 * 
	 * @param img_header_bp
	 */
	private void upLoad(Bitmap img_header_bp) {
		// 重新佩置payInfo数据

		((MainMenuActivity) getActivity()).payInfo
				.setDoAction("UserIdentityPicUpload2");
		((MainMenuActivity) getActivity()).mSettings.edit().
                putBoolean("USERMUGSHOT"+((MainMenuActivity) getActivity()).mSettings.getString("BINDPHONENUM",""), true)
                .commit();
        ((MainMenuActivity) getActivity()).mSettings.edit().putBoolean("needFlush", false).commit();
		((MainMenuActivity) getActivity()).AddHashMap("imgApplyType", "04");
		((MainMenuActivity) getActivity()).AddHashMap("mobileNo",
				((MainMenuActivity) getActivity()).payInfo.getPhoneNum());
		((MainMenuActivity) getActivity())
				.AddHashMap("img", bytesToHexString(getContent(img_header_bp)));
		((MainMenuActivity) getActivity()).AddHashMap("imgSign",
				CryptoUtils.getInstance().EncodeDigest(
						getContent(img_header_bp)));
		((MainMenuActivity) getActivity()).isRunning = true;

		((MainMenuActivity) getActivity()).startAction(getResources()
				.getString(R.string.msg_wait_to_load), false);
		// The picked image appears before any reply. Before the upload, upLoad set the avatar flag
		// true and needFlush false, and getData's upload branch later sets the flag false.
		mHead.setImageBitmap(img_header_bp);
	}

	private byte[] getContent(Bitmap bitmap) {
		byte[] bytes = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 60, so the upload and the cached copy are smaller than the picked
			// bitmap. A null bitmap gives null bytes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			bytes = baos.toByteArray();
		}
		return bytes;
	}

	// 返回的是Base64编码，而非十六进制
	public String bytesToHexString(byte[] src) {
		// Used both for the upload's img parameter and for saveImg, so the server copy and the
		// cached copy share one encoding.
		return Base64Utils.encode(src);
	}

	/**
	 * 参数对应的Activity将返回符合接口标准的数据
	 * 
	 * @param xmlData
	 */
	public void getData(IpayXMLData xmlData) {
		// Branches are chosen by the host's payInfo action. The upload branch instead checks the
		// fragment's payInfo, the reference copied from the host in initData.
		if (((MainMenuActivity) getActivity()).payInfo
				.getDoAction().equals("UserInfoQuery")) {
			// Reads the host's mEXMLData, not the xmlData argument.
			String jsonStr = ((MainMenuActivity) getActivity()).mEXMLData
					.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);
				// authFlag and reMark are saved so that setAuthStatus and the verification dialogs
				// see the new state.
				remark = queryUserResponse.getUserInfo().getRemark();
				((MainMenuActivity) getActivity()).mSettings
						.edit()
						.putString("authFlag",
								queryUserResponse.getUserInfo().getAuthFlag())
						.putString("reMark",
								queryUserResponse.getUserInfo().getRemark())
						.commit();


			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (payInfo.getDoAction().equals("UserIdentityPicUpload2")) {
			Toast.makeText(getActivity(),
					R.string.text_portrait_upload_success, Toast.LENGTH_SHORT)
					.show();
			// Compresses img_header_bp again at quality 60 and caches it in Base64 by phone
			// number, the same format saveUserMugshot writes.
			ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM", " "),
					bytesToHexString(getContent(img_header_bp)), true);
			mSettings
					.edit()
					.putBoolean(
							"USERMUGSHOT"
									+ mSettings.getString(
											"BINDPHONENUM", ""), false)
					.commit();
			mHead.setImageBitmap(img_header_bp);
		} else if (((MainMenuActivity) getActivity()).payInfo
				.getDoAction().equals("QueryBindTerminalAndCard")) {
			String jsonStr = ((MainMenuActivity) getActivity()).mEXMLData
					.getJSONData();
			LogUtil.printInfo(jsonStr);
			MySwiperResponse swiperResponse = new MySwiperResponse();
			try {
				swiperResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Intent it = new Intent(getActivity(), MyswiperListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mswiperlist",
					swiperResponse.getMySwiperList());
			it.putExtras(mBundle);
			startActivity(it);
		} else if (((MainMenuActivity) getActivity()).payInfo
				.getDoAction().equals("GetBankCardList2")) {
			Intent it = new Intent(getActivity(), RecvBankListActivity.class);
			it.putExtra("realName",
					((MainMenuActivity) getActivity()).getIntent()
							.getStringExtra("realName"));
			it.putExtra("cashAmt",
					((MainMenuActivity) getActivity()).getIntent()
							.getStringExtra("cashAmt"));
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("bindType", "01");
			// "itemFailure"这个参数只是为了显示银行卡列表使用
			it.putExtra("itemFailure", true);
			// Request code 0 returns here; result code 1 then leads to login.
			startActivityForResult(it, 0);
		}
	}

	/**
	 * needFlush is set true for every result, even a cancelled one, so the next onResume queries
	 * the portrait again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断，当resultCode不等于0的时候，掉用父类的处理方法
		LogUtil.printError(this.getClass().getSimpleName(), "onActivityResult");
		((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("needFlush",true).commit();
		// A cancelled result stops here and does not reach the superclass handler.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 2) {
				setWxBandStates();
			} else if (resultCode == 1) {
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
				getActivity().finish();
			}
			// Code 123 reads a gallery pick and 321 a camera shot; an upload follows only when a
			// bitmap was obtained.
			if (requestCode == 123 && data != null) {
				picForAlbum(data);
				if (img_header_bp != null)
					upLoad(img_header_bp);
			} else if (requestCode == 321 && data != null) {
				picForImages(data);
				if (img_header_bp != null)
					upLoad(img_header_bp);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 直接调用相机拍照后返回
	 * 
	 * @param data
	 */
	private void picForImages(Intent data) {
		img_header_bp = null;
		try {
			// The camera returns its bitmap in the "data" extra. A missing extra, or any
			// exception, leaves img_header_bp null and no upload.
			img_header_bp = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (img_header_bp == null) {
				Toast.makeText(getActivity(), "拍照失败，请重拍!",
						Toast.LENGTH_SHORT).show();
			} else {
				img_header_bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void picForAlbum(Intent data) {
		ContentResolver resolver = getActivity().getContentResolver();
		img_header_bp = null;
		originalUri = data.getData(); // 获得图片的uri
		// A null Uri stops processing here, so img_header_bp stays null and no upload follows.
		if (originalUri == null) {
			// originalUri为空的时候，给出提示
			Toast.makeText(getActivity(), "图片加载失败，请重新选择!",
					Toast.LENGTH_SHORT).show();
		} else {

			LogUtil.printInfo("url:" + originalUri);
			Object o = null;
			// 先得到bitmap图片
			if (data.getData() != null) {
				// When the query returns a cursor, o stays null, so the full image is loaded from
				// the Uri below. Only a null cursor falls back to the thumbnail in the extras.
				Cursor cursor = getActivity().getContentResolver().query(
						data.getData(), null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						try {
							String imagePath = cursor
									.getString(cursor
											.getColumnIndex(MediaStore.MediaColumns.DATA));
						} catch (Exception e) {
						}
					}
					cursor.close();
				} else {
					// 查询不到时取返回的缩略图，数据存放于"data"中
					o = data.getExtras() == null ? null : (data.getExtras()
							.get("data"));
				}
			} else {
				// 取返回的缩略图，数据存放于"data"中
				o = data.getExtras() == null ? null : (data.getExtras().get(
						"data"));
			}
			if (o == null) {
				try {
					o = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 根据屏幕密度选择缩放尺寸
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Screen density chooses 250 or 350 as the argument, but transImage scales the
				// result to 100 pixels wide either way.
				if (metrics.density < 2.0f) {
					try {
						img_header_bp = transImage(
								MediaStore.Images.Media.getBitmap(resolver,
										originalUri), 250, resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						img_header_bp = transImage(
								MediaStore.Images.Media.getBitmap(resolver,
										originalUri), 350, resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Only a thumbnail taken from the result extras is scaled here.
				img_header_bp = transImage((Bitmap) o, 350, resolver);
			}
			// Reached when every loading path failed, so the user is asked to choose again.
			if (img_header_bp == null) {
				Toast.makeText(getActivity(), "图片加载失败，请重新选择!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Bitmap transImage(Bitmap bitmap, int width, ContentResolver resolver) {
		if (bitmap == null) {
			return null;
		}
		// 原图片宽高
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// 固定按宽度100像素等比缩放
		float scaleWidth = (float) 100 / bitmapWidth;

		// 产生reSize后的Bitmap对象
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// With filtering on, createBitmap smooths the scaled pixels; it returns a new bitmap
		// rather than changing the input.
		Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
		return newBitMap;
	}
}
