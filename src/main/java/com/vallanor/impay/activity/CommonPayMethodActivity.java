/*
 * Shows an order's merchant, description and amount, lets the user pick one of four payment
 * methods, and turns that choice into an order request. The incoming PayInfo drives the screen:
 * its branch type decides whether the in-app payment view is set up, and its merchant ID and
 * product type decide which method rows are visible. The chosen method is kept in index (1 to 4).
 * doPay either submits at once or first queries a balance, and each submission path sets payInfo's
 * doAction to RequestOrder, which handleResult then branches on. A successful order reply opens
 * the confirm screen for a result, whose codes are passed back to this screen's caller, broadcast,
 * or simply end the screen; a separate scan-and-bind path starts from a server error dialog and
 * returns through onActivityResult.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.db.DBService;
import com.vallanor.impay.db.MyDatabase;
import com.vallanor.impay.pipe.licai.XmlPipeResponse;
import com.vallanor.impay.pipe.licai.XmlRequest;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.JsonObject;
import com.dramevex.pipe.request.JfXmlRequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 支付方式选择
 */
public class CommonPayMethodActivity extends BaseActivity {
	private static String TAG = "CommonPayMethodActivity";
	private static final int RENNEMEX_PAY_BRANCH_INSIDE_PAY = 1; // 内部支付(刷卡支付，余额支付，优惠券支付)
	private static final int RENNEMEX_PAY_BRANCH_SCHEME_PAY = 2; // 方案支付

	private TextView tv_transName, tv_transDesc, tv_transAmount, tv_transAccount, tv_account_title;// 商户名称 交易说明 交易金额
	private Button btn_pay;
	private ImageView rd_pay_bankcard, rd_pay_account, rd_pay_prepaycard, rd_pay_weixin; // 银行卡支付、账户支付、优惠券支付、微信支付按钮
	public static final int SCANBIND_REQUEST_CODE = 12;

	/**
	 * 选择刷卡器
	 */
	private RelativeLayout rl_choise_swiper;

	private TextView tv_swiper_name;
	String swipeName;
	/**
	 * Selected payment method: 1 bank card swipe, 2 account, 3 prepaid card (or NFC when
	 * supported), 4 the WeChat row; setMethodState, setEnabledBtnPay, doPay and handleResult all
	 * read it.
	 */
	private int index = 1;
	/**
	 * Card picked on a screen that returns through onActivityResult; cleared and dropped in
	 * onDestroy.
	 */
	private CardInfo cardInfo = null;
	/**
	 * Mirrors the stored SP_SWIPER_AUTO_DETECT setting, refreshed on every onResume so changes
	 * made in SwiperSettingActivity show up on return.
	 */
	private boolean autoDetect = false;
	/**
	 * Raw order description from the launching intent, used only for the account text of one
	 * merchant in initInsidePayView.
	 */
	private String orderDesc = null;

	private RelativeLayout rd_pay_bankcard_lay, rd_pay_account_lay, rd_pay_prepaycard_lay, rd_pay_weixin_lay;

	/**
	 * Copied from payInfo in onCreate; sumbitOrder builds request parameters only when this is the
	 * inside-pay value.
	 */
	private int branchType = RENNEMEX_PAY_BRANCH_INSIDE_PAY;// 默认为内部支付
	/**
	 * Balance text from the last member card balance reply; it is only stored here.
	 */
	private String vipCardMoney = "";// 优惠卡可用金额
	/**
	 * Stays empty until setSDKCancelData runs from initInsidePayView, so for other branch types
	 * the back key passes an empty string to sendSDKResult.
	 */
	private String sdk_cancel_result = "";// sdk取消订单发送结果

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The cancel result is sent on every back press, before the merchant check decides
			// whether to finish with a result code.
			sendSDKResult(sdk_cancel_result);
			if (payInfo != null
					&& (payInfo.getMerchantId().equals("0004000002") || payInfo.getMerchantId().equals("0004000021"))) {
				LogUtil.printInfo("Constants.RESULT_BACK_LOTTERY");
				// For these two merchants the caller gets result code 130; the key event still
				// reaches the base class afterwards.
				setResult(130);
				CommonPayMethodActivity.this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// A card returned by a picker screen submits at once: the union-account alias uses
				// pay tool 03, any other card uses 04 with its own index and ID.
				cardInfo = (CardInfo) data.getSerializableExtra("cardInfo");
				if (cardInfo != null) {
					// 当卡类型为合并账户时：
					if (cardInfo.getCardAliasName()
							.equals(getResources().getString(R.string.text_union_account))) {
						payInfo.setDoAction("RequestOrder");
						payInfo.setCardType("01");
						payInfo.setPayTool("03");
						payInfo.setCardId("合并账户");
						sumbitOrder("03");
					} else {
						// 普通的支付
						payInfo.setDoAction("RequestOrder");
						payInfo.setCardIdx(cardInfo.getCardIdx());
						payInfo.setCardId(cardInfo.getCardId());
						payInfo.setPayTool("04");
						sumbitOrder("04");
					}
				}
				// Checked separately from the card branch, so a scan result carrying no cardInfo
				// still reaches the bind request when it has a non-empty barcode.
				if (requestCode == SCANBIND_REQUEST_CODE) {// 扫码绑定
					String qrCode = data.getStringExtra("barcode");
					if (!TextUtils.isEmpty(qrCode)) {
						doClientScanBind(qrCode);
					}
				}
			}
		} else if (resultCode == 128) {
			// Code 128 from the confirm screen is passed unchanged to this screen's caller.
			setResult(128);
			finish();
		} else if (resultCode == 129) {
			LogUtil.printInfo("RESULT_SUCCESS");
			// Code 129 returns the launching intent itself, with result set to success, so the
			// caller gets its own extras back.
			Intent it = getIntent();
			it.putExtra("result", "success");
			setResult(129, it);
			finish();

		} else if (resultCode == 131) {
			finish();
		} else if (resultCode == 133) {
			String url = data.getStringExtra("url");
			LogUtil.printInfo("支付成功--》" + url);
			// 通知商户页面支付结果
			Intent intent = new Intent("PAY_RESULT");
			intent.putExtra("data", url);
			intent.putExtra("code", 1);
			CommonPayMethodActivity.this.sendBroadcast(intent);// 1表示支付成功
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_methodnew);
		((RennemexApplication) getApplication()).addClass(CommonPayMethodActivity.class);

		// The payInfo field belongs to the base class; it is filled here from the intent and stays
		// null when the extra is missing.
		initTitle(R.string.title_order);
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		orderDesc = getIntent().getStringExtra("orderDesc");

		// initView must run before initInsidePayView, because the latter sets text and visibility
		// on the views found here.
		initNetwork();
		initView();// 初始化控件

		setAdvertisingImg();
		showUserInstructionBtn(Constants.INTRO_CODE_HANDLINGREATE);

		// With no payInfo, or with the scheme or an unknown branch type, the rows keep the
		// defaults from initView and no method state is set.
		if (payInfo != null) {
			branchType = payInfo.getBranchType();
			switch (branchType) {
			case RENNEMEX_PAY_BRANCH_INSIDE_PAY:
				initInsidePayView();
				break;
			case RENNEMEX_PAY_BRANCH_SCHEME_PAY:
			default:
				break;
			}

		}

	}

	/**
	 * @Description 初始化内部支付的View
	 */
	private void initInsidePayView() {
		LogUtil.printError(TAG, "初始化内部支付的View");
		// For this merchant group the account text is the URL-decoded order description, and the
		// amount is shown formatted unless it already starts with the yuan sign.
		if (payInfo.getMerchantId().equals("0001000006") || payInfo.getMerchantId().equals("0017000001")
				|| payInfo.getMerchantId().equals("0017000001")) {
			try {
				tv_transAccount.setText(URLDecoder.decode(payInfo.getOrderDesc(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (!payInfo.getTransactAmount().startsWith("￥")) {
				tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getTransactAmount()));
			} else {
				tv_transAmount.setText(payInfo.getTransactAmount());
			}
		} else if (payInfo.getMerchantId().equals("0002000001")
				|| payInfo.getMerchantId().equals("0020000001")) {
			tv_transAccount.setText(StringUtils.disposeBankAccount(payInfo.getOrderDesc()));
		} else if (payInfo.getMerchantId().equals("0009000004")) {
			// This merchant shows a gathering-account title and takes its text from the intent's
			// orderDesc rather than payInfo's.
			rd_pay_account_lay.setVisibility(View.GONE);
			rd_pay_prepaycard_lay.setVisibility(View.GONE);
			tv_account_title.setText(getString(R.string.facepay_gathering_account));
			try {
				tv_transAccount.setText(URLDecoder.decode(orderDesc, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Fallback account text combines stored real name and bound phone, e.g.
			// "Zhang(13800000000)"; missing settings give "()".
			tv_transAccount.setText(
					mSettings.getString("realName", "") + "(" + mSettings.getString("BINDPHONENUM", "") + ")");
		}
		// From here on the account row stays hidden for every merchant; later blocks in this
		// method hide it again but none show it.
		rd_pay_account_lay.setVisibility(View.GONE);

		if (payInfo.getMerchantId().equals("0004000019")) {
			rd_pay_account_lay.setVisibility(View.GONE);
			rd_pay_prepaycard_lay.setVisibility(View.GONE);
			index = 1;
			try {
				tv_transDesc.setText(URLDecoder.decode(payInfo.getOrderDesc(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (payInfo.getMerchantId().equals("0001000001")) {
			tv_transDesc.setText(payInfo.getOrderDesc() + payInfo.getProductType());
		} else {
			tv_transDesc.setText(payInfo.getProductType());
		}
		// An amount such as "100" goes through MoneyEncoder.decodeFormat for display, while
		// "￥1.00" is shown as is.
		if (!payInfo.getTransactAmount().startsWith("￥")) {
			tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getTransactAmount()));
		} else {
			tv_transAmount.setText(payInfo.getTransactAmount());
		}

		// The blocks below run in order and each can override earlier visibility, so a later match
		// wins; for example 0017000001 ends with bank card, prepaid and WeChat rows visible.
		if ((payInfo.getMerchantId().equals("0002000003")) || payInfo.getMerchantId().equals("0004000009")
				|| payInfo.getMerchantId().equals("0004000001")
				|| (payInfo.getMerchantId().equals("0002000002") && payInfo.getProductId().equals("0000000001"))
				|| (payInfo.getMerchantId().equals("0002000001") && (payInfo.getCardType().equals("online")
						|| payInfo.getCardType().equals("offline")))) {
			LogUtil.printInfo("======MERCHANT_TYPE_TRANSFER====");
			rd_pay_account_lay.setVisibility(View.GONE);
			rd_pay_prepaycard_lay.setVisibility(View.GONE);
			index = 1;
		}

		// Forces the bank card row visible for this merchant and card type, and replaces the
		// account text with the raw order description.
		if (payInfo.getMerchantId().equals("0010000001") && payInfo.getCardType().equals("0000000000")) {
			rd_pay_bankcard_lay.setVisibility(View.VISIBLE);
			rd_pay_prepaycard_lay.setVisibility(View.GONE);
			tv_transAccount.setText(payInfo.getOrderDesc());
		}

		if (payInfo.getProductType() != null && payInfo.getProductType().equals("信用卡还款")
				&& payInfo.getCardType().equals("online")) {
			rd_pay_bankcard_lay.setVisibility(View.VISIBLE);
			rd_pay_prepaycard_lay.setVisibility(View.GONE);
			rd_pay_account_lay.setVisibility(View.GONE);
			index = 1;
		}

		if (payInfo.getProductType() != null && payInfo.getProductType().equals("福店")) {
			// The prepaid row starts hidden in initView, so this product type or merchant
			// 0017000001 are the ways it is shown here.
			rd_pay_prepaycard_lay.setVisibility(View.VISIBLE);
		}

		if (payInfo.getProductType() != null && payInfo.getProductType().equals("信用卡付费验证")) {
			rd_pay_bankcard_lay.setVisibility(View.VISIBLE);
			rd_pay_prepaycard_lay.setVisibility(View.GONE);
			rd_pay_account_lay.setVisibility(View.GONE);
			index = 1;
		}

		if (payInfo.getMerchantId().equals("0017000001")) {
			rd_pay_bankcard_lay.setVisibility(View.VISIBLE);
			rd_pay_prepaycard_lay.setVisibility(View.VISIBLE);
			rd_pay_account_lay.setVisibility(View.GONE);
			rd_pay_weixin_lay.setVisibility(View.VISIBLE);
		}

		// 如果手机支持nfc功能，则设定背景为nfc支付
		if (isEnableNFC()) {
			rd_pay_prepaycard.setBackgroundResource(R.drawable.btn_pay_nfc_bg);
			((TextView) findViewById(R.id.tv_prepay_card)).setText(R.string.title_pay_by_nfc_pay);
		}

		// Selection is applied after all visibility changes; index is 1 unless a later click
		// changes it.
		setSDKCancelData();
		// 初始化支付方式选中状态
		setMethodState(index);
	}

	private void initView() {
		tv_transAmount = (TextView) findViewById(R.id.tv_amount);

		rd_pay_bankcard = (ImageView) findViewById(R.id.rd_bank_card);
		rd_pay_bankcard.setOnClickListener(listener_v);
		rd_pay_account = (ImageView) findViewById(R.id.rd_account);
		rd_pay_account.setOnClickListener(listener_v);
		rd_pay_prepaycard = (ImageView) findViewById(R.id.rd_prepay_card);
		rd_pay_prepaycard.setOnClickListener(listener_v);

		rd_pay_weixin = (ImageView) findViewById(R.id.rd_pay_weixin);
		rd_pay_weixin.setOnClickListener(listener_v);

		rd_pay_bankcard_lay = (RelativeLayout) findViewById(R.id.rd_bank_card_lay);
		rd_pay_account_lay = (RelativeLayout) findViewById(R.id.rd_account_lay);
		rd_pay_prepaycard_lay = (RelativeLayout) findViewById(R.id.rd_prepay_card_lay);
		rd_pay_weixin_lay = (RelativeLayout) findViewById(R.id.rd_pay_weixin_lay);
		// Prepaid and WeChat rows start hidden and are shown only by initInsidePayView for certain
		// merchants or product types.
		rd_pay_prepaycard_lay.setVisibility(View.GONE);
		rd_pay_weixin_lay.setVisibility(View.GONE);

		tv_account_title = (TextView) findViewById(R.id.tv_account_title);
		tv_transName = (TextView) findViewById(R.id.tv_transName);
		tv_transDesc = (TextView) findViewById(R.id.tv_transDesc);
		tv_transAccount = (TextView) findViewById(R.id.tv_account);

		// 选择卡机信息
		rl_choise_swiper = (RelativeLayout) findViewById(R.id.rl_choise_swiper);
		// Tapping the swiper row opens the swiper settings; the new choice is picked up in
		// onResume.
		rl_choise_swiper.setOnClickListener(listener_v);

		tv_swiper_name = (TextView) findViewById(R.id.tv_swiper_name);

		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(listener_v);
	}

	/**
	 * Acts only when bank card swipe (index 1) is selected. The button is first disabled, then
	 * re-enabled by either branch; what differs is the label: the swiper short name plus a suffix
	 * when auto-detect is off, otherwise the swipe-to-other text.
	 */
	private void setEnabledBtnPay(boolean autoDetect, String swipeName) {
		if (this.index == 1) {// 只有在刷卡支付的情况下才可以生效，其它则不可以，默认是不生效
			btn_pay.setEnabled(false);
			btn_pay.setAlpha(0.5f);
			tv_swiper_name.setTextColor(getResources().getColor(R.color.FONT_GRAY));
			tv_swiper_name.setText(getString(R.string.text_auto_detect));

			if (!autoDetect) {
				btn_pay.setEnabled(true);
				btn_pay.setAlpha(1f);
				tv_swiper_name.setTextColor(getResources().getColor(R.color.FONT_ACCCOUNT_ITEM));
				tv_swiper_name
						.setText(swipeName + getResources().getString(R.string.text_swipe_name));
			} else if (autoDetect) {
				btn_pay.setEnabled(true);
				btn_pay.setAlpha(1f);
				tv_swiper_name.setTextColor(getResources().getColor(R.color.FONT_ACCCOUNT_ITEM));
				tv_swiper_name.setText(getString(R.string.text_swipe_name_to_other));
			}

		}
	}

	@Override
	protected void onResume() {
		// Auto-detect defaults to true and the device type to 8193 when those settings were never
		// saved.
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT", true);
		swipeName = SwipeController.getSwipeShortNameForType(this,
				mSettings.getInt("device_type", 8193));
		setEnabledBtnPay(autoDetect, swipeName);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// clear() comes from the base class; the card's own data is cleared before the reference
		// is dropped.
		clear();
		if (cardInfo != null) {
			cardInfo.clear();
		}
		cardInfo = null;
		super.onDestroy();
	}

	/**
	 * Leaving the bank card method hides the swiper chooser and enables the pay button without the
	 * auto-detect check.
	 */
	private void setInVisableChoiseSwiper() {
		btn_pay.setEnabled(true);
		btn_pay.setAlpha(1f);
		rl_choise_swiper.setVisibility(View.GONE);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.rd_bank_card) {
			// Choosing bank card shows the swiper chooser again and re-applies the button and
			// label rules from setEnabledBtnPay.
			this.index = 1;
			rl_choise_swiper.setVisibility(View.VISIBLE);
			setEnabledBtnPay(autoDetect, swipeName);
			setMethodState(index);
		} else if (v.getId() == R.id.rd_account) {
			setInVisableChoiseSwiper();
			this.index = 2;
			setMethodState(index);
		} else if (v.getId() == R.id.rd_prepay_card) {
			setInVisableChoiseSwiper();
			this.index = 3;
			setMethodState(index);
		} else if (v.getId() == R.id.rd_pay_weixin) {
			setInVisableChoiseSwiper();
			this.index = 4;
			setMethodState(index);
		} else if (v.getId() == R.id.btn_pay) {
			doPay();
		} else if (v.getId() == R.id.rl_choise_swiper) {
			Intent intent = new Intent();
			intent.setClass(this, SwiperSettingActivity.class);
			startActivity(intent);
		}

		// The base class still receives every click after the local handling.
		super.onHandleClick(v);
	}

	/**
	 * Marks exactly one row selected for index 1 to 4; any other value leaves all four unselected.
	 */
	private void setMethodState(int index) {
		rd_pay_bankcard_lay.setSelected(index == 1);
		rd_pay_account_lay.setSelected(index == 2);
		rd_pay_prepaycard_lay.setSelected(index == 3);
		rd_pay_weixin_lay.setSelected(index == 4);
	}

	private void doPay() {
		// Bank card, NFC and WeChat submit the order straight away; account and non-NFC prepaid
		// first query a balance and submit in the reply callback.
		if (index == 1) {
			payInfo.setDoAction("RequestOrder");
			sumbitOrder("01");
			startAction(getResources().getString(R.string.msg_wait_to_load), false);
		} else if (index == 2) {
			// 账户支付，查询账户余额
			getRenneMexAcctEnquiry();
		} else if (index == 3) {
			if (isEnableNFC()) {
				// NFC支付
				payInfo.setDoAction("RequestOrder");
				sumbitOrder("06");
				startAction(getResources().getString(R.string.msg_wait_to_load), false);
			} else {
				// 优惠卡支付，查询优惠卡余额
				getQueryVIPCardAmount();
			}
		} else if (index == 4) {
			payInfo.setDoAction("RequestOrder");
			sumbitOrder("05");
			startAction(getResources().getString(R.string.msg_wait_to_load), false);
		}
	}

	/**
	 * @param payTool
	 * @Description 提交订单的处理方法
	 */
	private void sumbitOrder(String payTool) {
		// The scheme branch and unknown branch types add no parameters, so a later startAction has
		// no order fields from this screen.
		switch (branchType) {
		case RENNEMEX_PAY_BRANCH_INSIDE_PAY:
			sumbitInSideOrder(payTool);
			break;
		case RENNEMEX_PAY_BRANCH_SCHEME_PAY:
		default:
			break;
		}

	}

	/**
	 * 设置内部支付订单的参数
	 */
	private void sumbitInSideOrder(String payTool) {
		LogUtil.printInfo(TAG + "-->sumbitInSideOrder", "设置内部支付的参数");
		// The pay tool is stored on payInfo and also sent as a request parameter, e.g. 01 for
		// swipe, 02 account, 03 prepaid card or union account, 04 chosen card, 05 WeChat, 06 NFC.
		payInfo.setPayTool(payTool);
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("merchantId", payInfo.getMerchantId());
		AddHashMap("productId", payInfo.getProductId());
		// The display amount is converted by MoneyEncoder.encodeToPost into the form sent to the
		// server.
		AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));

		if (StringUtils.isBlank(payInfo.getOrderDesc())) {
			AddHashMap("orderDesc", payInfo.getOrderDesc());
		} else {
			AddHashMap("orderDesc", payInfo.getOrderDesc());
		}
		// customerName is sent only when present, while a blank orderRemark is still sent as an
		// empty string.
		if (!TextUtils.isEmpty(payInfo.getCustomerName())) {
			AddHashMap("customerName", payInfo.getCustomerName());
		}
		AddHashMap("payTool", payTool);
		if (StringUtils.isBlank(payInfo.getOrderRemark())) {
			AddHashMap("orderRemark", "");
		} else {
			AddHashMap("orderRemark", payInfo.getOrderRemark());
		}
	}

	/**
	 * @Description 获取优惠卡余额
	 */
	private void getQueryVIPCardAmount() {
		XmlRequest xmlRequest = new XmlRequest(this, "https://app.pay-service.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("MemberCardBalance.Req");
		params.put("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		// This progress dialog is closed in both callbacks before anything else happens.
		showProgressDialog(getResources().getString(R.string.msg_wait_to_load), false);
		xmlRequest.post(params, new XmlPipeResponse() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancleDialog();
				// Only the balance value is copied to payInfo; the formatted balance text stays in
				// vipCardMoney.
				vipCardMoney = xmlData.getBalance();
				payInfo.setBalanceValue(xmlData.getBalanceValue());
				payInfo.setDoAction("RequestOrder");
				payInfo.setCardType("00");
				payInfo.setCardNo(xmlData.getCardNo());
				// 开始提交订单操作
				sumbitOrder("03");
				startAction(getResources().getString(R.string.msg_wait_to_load), false);
			}

			@Override
			public void onError(String onErrorMessage) {
				cancleDialog();
				// A blank server message falls back to the generic network failure text.
				if (!StringUtils.isBlank(onErrorMessage)) {
					toast(onErrorMessage);
				} else {
					toast(R.string.msg_error_net_failed);
				}
			}
		});
	}

	/**
	 * 查询账户余额
	 */
	public void getRenneMexAcctEnquiry() {
		XmlRequest xmlRequest = new XmlRequest(this, "https://app.pay-service.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("RenneMexAcctEnquiry.Req");
		params.put("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		params.put("acctType", "00");
		// The load dialog is closed here only in onError; the success path goes straight on to
		// startAction.
		showLoadDialog(R.string.msg_wait_to_query_balance, true);
		xmlRequest.post(params, new XmlPipeResponse() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				payInfo.setBalanceValue(xmlData.getBalanceValue());
				payInfo.setDoAction("RequestOrder");
				// 账户支付的卡类型设置
				payInfo.setCardType("00");
				// 开始进行交易操作
				sumbitOrder("02");
				startAction(getResources().getString(R.string.msg_wait_to_load), false);
			}

			@Override
			public void onError(String onErrorMessage) {
				toast(onErrorMessage);
				cancleLoadDialog();
			}
		});
	}

	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		// 统一处理
		if (TextUtils.equals("HEWX", mEXMLData.getResultValue())) {
			showScanBindHintFromServerDialog(mEXMLData.getResultMessage());
		} else if (TextUtils.equals("ScanCodeBind.Rsp", mEXMLData.getApplication())
				&& TextUtils.equals("PC08", mEXMLData.getResultValue())) {
			showHintFromServerDialog(mEXMLData.getResultMessage());
		} else {
			super.onError(mEXMLData, errorCode, errorMsg);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Branches on the doAction set before the request, so that value must be set before each
		// request starts.
		if ("RequestOrder".equals(payInfo.getDoAction())) {
			if (this.index == 4) {
				// For WeChat the reply's orderRemarkHash is passed as the image URL to the scan
				// pay screen, and the order fields are not copied.
				startActivity(new Intent(this, WeChatScanPayActivity.class).putExtra("imgUrl", xmlData.getOrderRemarkHash()));
			} else {
				// 获取交易响应数据，放到payInfo属性数据中
				payInfo.setOrderId(xmlData.getOrderId());
				payInfo.setRealAmt(xmlData.getRealAmt());
				payInfo.setMerchantName(xmlData.getRealName());
				payInfo.setOrderRemarkHash(xmlData.getOrderRemarkHash());
				// For this product type the order description is replaced with the new order ID
				// before the confirm screen sees it.
				if ("即付宝刷卡器".equals(payInfo.getProductType())) {
					payInfo.setOrderDesc(xmlData.getOrderId());
				}
				isRunning = false;
				LogUtil.printError(payInfo.getOrderDesc());
				LogUtil.printError("订单金额为：" + payInfo.getTransactAmount());
				LogUtil.printError("实际交易金额：" + payInfo.getRealAmt());
				Intent it = new Intent(this, CommonPayConfirmActivity.class);
				it.putExtra("payInfo", payInfo);
				// The confirm screen's result comes back to onActivityResult, where codes 128,
				// 129, 131 and 133 are handled.
				startActivityForResult(it, 0);
			}
		} else if ("RenneMexAcctEnquiry".equals(payInfo.getDoAction())) {

		} else if ("ScanCodeBind".equals(payInfo.getDoAction())) {
			// A successful bind reply shows the server's message in a plain dialog.
			showHintFromServerDialog(xmlData.getResultMessage());
		}
	}

	/**
	 * @Description SDK取消交易返回的信息
	 */
	private void setSDKCancelData() {
		JsonObject json = new JsonObject();
		json.addProperty("respCode", "0001");
		json.addProperty("respDesc", "订单取消");
		// The serialized JSON is stored for onKeyDown to send when the user backs out.
		sdk_cancel_result = json.toString();
	}

	public void setAdvertisingImg() {
		ImageView img=(ImageView) findViewById(R.id.go_to_renzheng);
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.bottom_banner);
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		// Only the width is used: the banner is scaled to screen width with its aspect ratio kept,
		// e.g. a 750x150 bitmap on a 1080-pixel screen gets height 1080*150/750 = 216.
		int screen_h = getDisplayMetrics(this).heightPixels;
		int screen_w = getDisplayMetrics(this).widthPixels;
		img.getLayoutParams().width=screen_w;
		img.getLayoutParams().height=screen_w*h/w;
		img.setImageBitmap(bmp);
	}
	public void goToRenzheng(View v) {
		// Users who pass the real-name check go to the credit card certification list; others are
		// asked to authenticate first.
		if(ValidateUtil.isAuthRealName(CommonPayMethodActivity.this)){
			Intent it = new Intent(CommonPayMethodActivity.this, CreditCardCertListActivity.class);
			startActivity(it);
		}else{
			showRealNameAuthDialog(getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}
	public void showRealNameAuthDialog(String message) {
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.button_lijirenzheng, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent();
						// authFlag defaults to "0": "0" opens an editable info form, "1" or "4"
						// opens it read-only, and any other value opens the authentication status
						// screen instead.
						String authFlag = mSettings.getString("authFlag", "0");
						it.setClass(CommonPayMethodActivity.this, FillUserInfoActivity.class);
						if ("0".equals(authFlag)) {// 未认证
							it.putExtra("readOnlyFlag", false);
						} else if ("1".equals(authFlag) || "4".equals(authFlag)) {
							it.putExtra("readOnlyFlag", true);
						} else {// 其它状态
							it.setClass(CommonPayMethodActivity.this, RealNameAuthStatusActivity.class);
						}
						startActivity(it);
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	public static DisplayMetrics getDisplayMetrics(Context context) {

	    Resources mResources;

	    // A null context falls back to the system resources, which still give display metrics.
	    if (context == null){
	        mResources = Resources.getSystem();

	    }else{
	        mResources = context.getResources();
	    }

	    return mResources.getDisplayMetrics();
	}

	/**
	 * 检查是否允许发送支付请求
	 */
	private boolean checkCanSendRequest(PayInfo payInfo) {
		boolean result = false;
		// Only the listed merchants are checked against the local database, using the bound phone
		// and the posted amount; any other merchant is allowed at once.
		if (payInfo.getMerchantId().equals("0017000001")
				|| payInfo.getMerchantId().equals("0004000011")
				|| payInfo.getMerchantId().equals("0017000001")) {
			// 创建数据库操作对象
			DBService dbService = new DBService(MyDatabase
					.getInstance(getApplicationContext()));
			result=dbService.checkCanSendRequest(mSettings.getString("BINDPHONENUM", ""),MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
        }else{
        	return true;
		}
		return result;
	}
	/**
	 * 调用主机扫码绑定商户功能
	 * @param qrCode
	 */
	private void doClientScanBind(String qrCode) {
		// 开始向服务器发送绑定商户请求
		payInfo.setDoAction("ScanCodeBind");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		// The QR code is URL-encoded before it is added to the bind request.
		AddHashMap("qrCode", URLEncoder.encode(qrCode));
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	// 用于提示的dialog
	public void showScanBindHintFromServerDialog(String message) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.hint_info1).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_scan_code, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 调起扫码，回调时调用客户端绑定功能
						Intent intent = new Intent(CommonPayMethodActivity.this, ScanActivity.class);
						// The type extra tells ScanActivity which screen called it; the barcode
						// comes back under SCANBIND_REQUEST_CODE and goes to doClientScanBind.
						intent.putExtra("type", "CommonPayMethodActivity_ScanBind"); // 识别调用此扫码的Activity
						startActivityForResult(intent, SCANBIND_REQUEST_CODE);
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	// 用于提示的dialog
	public void showHintFromServerDialog(String message) {
		// A one-button dialog that only shows the server message; it cannot be dismissed by back
		// or touching outside.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.hint_info1).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * This comes from the stored "isSupportNfc" setting, which the start (GuideActivity) writes from
	 * the device, and is false when the setting is unset.
	 */
	boolean isEnableNFC() {
		return mSettings.getBoolean("isSupportNfc", false);
	}

}
