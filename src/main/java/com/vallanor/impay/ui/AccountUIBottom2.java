/*
 * Drives the account screen's bottom actions: it builds the four action entries, maps each action
 * name to a click handler and runs the network lookups those handlers need. Everything is static
 * and relies on init having set the shared Context and the "SETTINGINFOS" preferences first. A
 * click checks real-name status, shows the loading dialog and posts a request; its callback queues
 * a message on mHandlerUI one second later. The handler closes the dialog and then starts a
 * bank-list, bank-detail or business activity, or forwards balance results to the page handler
 * registered by getRenneMexAcctEnquiry. The last fetched balance is kept in static fields and
 * reused by later bank-card intents.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallanor.impay.activity.BankDetailActivity;
import com.vallanor.impay.activity.BusinessToCashActivity2;
import com.vallanor.impay.activity.HomeActivity;
import com.vallanor.impay.activity.MyTinyShopActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.TransactionRecordActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.pipe.licai.XmlPipeResponse;
import com.vallanor.impay.pipe.licai.XmlRequest;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.JfXmlRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class AccountUIBottom2 {
	private static Context context;

	private static final String PAYHISTORY = "交易记录";
	private static final String PUBLICPAY = "普提货款";
	private static final String MYFUDIAN = "我的福店";
	private static final String PAYUSER = "提款账户";

	/**
	 * Set by getRenneMexAcctEnquiry and cleared after one balance result is forwarded, so each
	 * registration gets at most one message.
	 */
	public static Handler mHandlerPage; // 需跳转的界面，点查询余额请求返回后再跳转用此Handler通知

	private static boolean hasHorizontalLine = true;
	private static boolean hasVerticalLine = true;
	private static boolean hasLastHorizontal = false;
	private static boolean hasStartHorizontal = true;

	private static int horizontalCount = 2;
	private static int horizontalSize = 3;

	private String actionName; // 名称
	private int imgIcon; // 资源文件的编号

	private static SharedPreferences mSettings;

	private static Custom9LoadDialogBuilder loadDialog;

	/**
	 * Sent as arg1 with the bank-card request; the handler compares it only with oncePayType to
	 * pick the "drawMoney" extra.
	 */
	private static int oncePayType = 12818;
	private static int publicPayType = 12819;
	private static int extractPayType = 12819;

	/**
	 * Message codes for mHandlerUI: _1 opens the bank list, _2 chooses by card count, and
	 * JFPALACCTENQUIRY caches and forwards the balance.
	 */
	private static final int GETBANKCARDLIST2_1 = 152337;
	private static final int GETBANKCARDLIST2_2 = 152338; // 等于0跳转到添加银行卡页面,不等于0跳转到业务办理主页面
	private static final int JFPALACCTENQUIRY = 152339; // 查询账户余额

	public static View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Handles views tagged "oncePay" and passes oncePayType, so the opened screen gets
			// drawMoney "oncePay".
			if (v.getTag().equals("oncePay")) {
				if (ValidateUtil.isAuthRealName(context)) {
					doDrawingAccount(PUBLICPAY, oncePayType);
				} else {
					showRealNameAuthDialog(context, context.getString(R.string.text_fill_user_info_first));
				}
			}

		}
	};

	/**
	 * Both balance fields hold only what the last balance enquiry returned and stay null until one
	 * succeeds; bank-card intents pass them on as they are.
	 */
	private static String cashAmt;// 余额
	private static String cashAvailableAmt;// 可提款金额
	private static IpayXMLData mEXMLData = null;

	/**
	 * Bound to the looper of the thread that first loads this class, so messages are handled on
	 * that thread.
	 */
	static Handler mHandlerUI = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Every handled message closes the loading dialog first, including the case where
			// parsing fails and no activity starts.
			cancleLoadDialog();
			switch (msg.what) {
			case GETBANKCARDLIST2_1: {
				mEXMLData = (IpayXMLData) msg.obj;
				Intent it = new Intent(context, RecvBankListActivity.class);
				it.putExtra("realName", mSettings.getString("realName", ""));
				it.putExtra("cashAmt", cashAmt);
				it.putExtra("bankInfo", mEXMLData.getJSONData());
				it.putExtra("bindType", "01");
				it.putExtra("itemFailure", true);
				context.startActivity(it);
			}
				break;
			case GETBANKCARDLIST2_2: {
				mEXMLData = (IpayXMLData) msg.obj;
				int type = msg.arg1;
				BankQueryResponseMessage capre = new BankQueryResponseMessage();
				try {
					capre.parseResponse(mEXMLData.getJSONData());
				} catch (ParseException e) {
					e.printStackTrace();
					// A response that cannot be parsed ends the case here, so no screen opens.
					break;
				}
				if (capre.getBankCount() == 0) {
					Intent itBank = new Intent(context, BankDetailActivity.class);
					itBank.putExtra("bindType", "01");
					itBank.putExtra("realName", mSettings.getString("realName", ""));
					itBank.putExtra("cashAmt", cashAmt);
					itBank.putExtra("cashAvailableAmt", cashAvailableAmt);
					// Example: accountLoan sends publicPayType 12819, which is not 12818, so the
					// extra is "publicPay"; oncePayType 12818 gives "oncePay".
					itBank.putExtra("drawMoney", type == oncePayType ? "oncePay" : "publicPay");
					context.startActivity(itBank);
				} else {
					Intent itBusiness = new Intent(context, BusinessToCashActivity2.class);
					itBusiness.putExtra("realName", mSettings.getString("realName", ""));
					itBusiness.putExtra("cashAmt", cashAmt);
					itBusiness.putExtra("cashAvailableAmt", cashAvailableAmt);
					itBusiness.putExtra("bankInfo", mEXMLData.getJSONData());
					itBusiness.putExtra("bindType", "01");
					itBusiness.putExtra("drawMoney", type == oncePayType ? "oncePay" : "publicPay");
					context.startActivity(itBusiness);
				}
			}
				break;
			case JFPALACCTENQUIRY: {
				mEXMLData = (IpayXMLData) msg.obj;
				cashAmt = mEXMLData.getBalanceValue();
				cashAvailableAmt = mEXMLData.getBalanceB();

				// The message is taken from mHandlerUI's pool, but sending it through mHandlerPage
				// makes that handler its target.
				Message message = mHandlerUI.obtainMessage();
				message.what = HomeActivity.PROGRESS;
				message.obj = mEXMLData;
				if (mHandlerPage != null) {
					mHandlerPage.sendMessage(message);
				}
				mHandlerPage = null;
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for the user's bank cards with the bound phone number and fixed paging values. The
	 * result is routed by the type string: PAYUSER opens the bank list and PUBLICPAY decides
	 * between adding a card and the business screen. Any other type posts nothing and leaves the
	 * dialog open.
	 */
	private static void doDrawingAccount(final String type, final int payType) {
		XmlRequest xmlRequest = new XmlRequest(context, "https://app.payment.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("GetBankCardList2.Req");
		params.put("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		params.put("bindType", "01");
		params.put("cardIdx", "00");
		params.put("cardNum", "20");
		showLoadDialog(R.string.msg_wait_to_query, true);
		xmlRequest.post(params, new XmlPipeResponse() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				if (PAYUSER.equals(type)) {
					sendHandlerMessage(GETBANKCARDLIST2_1, payType, xmlData);
				} else if (PUBLICPAY.equals(type)) {
					sendHandlerMessage(GETBANKCARDLIST2_2, payType, xmlData);
				}

			}

			@Override
			public void onError(String onErrorMessage) {
				toast(onErrorMessage);
				cancleLoadDialog();

			}
		});
	}

	/**
	 * Lets callers follow a balance enquiry: onStart runs before the request is built, and
	 * onFinish runs once on success or on error.
	 */
	public interface RenneMexAcctEnquiryListener {
		public void onStart();

		public void onFinish();
	}

	public static void getRenneMexAcctEnquiry(boolean isShowLoading, Handler handlerPage) {
		getRenneMexAcctEnquiry(isShowLoading, handlerPage, null);
	}

	/**
	 * Registers handlerPage, which replaces any earlier registration, to receive the result as a
	 * HomeActivity.PROGRESS message. The loading dialog is optional here, but mHandlerUI closes
	 * any open dialog when the result arrives.
	 */
	public static void getRenneMexAcctEnquiry(boolean isShowLoading, Handler handlerPage,
			final RenneMexAcctEnquiryListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		mHandlerPage = handlerPage;
		XmlRequest xmlRequest = new XmlRequest(context, "https://app.payment.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("RenneMexAcctEnquiry.Req");
		params.put("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		params.put("acctType", "00");
		if (isShowLoading) {
			showLoadDialog(R.string.msg_wait_to_query_balance, true);
		}
		xmlRequest.post(params, new XmlPipeResponse() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				sendHandlerMessage(JFPALACCTENQUIRY, 0, xmlData);
				// onFinish runs as soon as the message is queued, about one second before the
				// cached balance fields are updated.
				if (listener != null) {
					listener.onFinish();
				}

			}

			@Override
			public void onError(String onErrorMessage) {
				toast(onErrorMessage);
				cancleLoadDialog();
				if (listener != null) {
					listener.onFinish();
				}
			}
		});
	}

	// 发送handler消息
	private static void sendHandlerMessage(int what, int type, IpayXMLData mEXMLData) {
		Message msg = mHandlerUI.obtainMessage();
		msg.arg1 = type;
		msg.obj = mEXMLData;
		msg.what = what;
		// The one-second delay means the dialog stays visible at least that long after a fast
		// response.
		mHandlerUI.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Must run before any other static method here, because they all read context or mSettings.
	 */
	public static void init(Context mContext) {
		context = mContext;
		mSettings = mContext.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
	}

	// 获取竖线不带margin距离
	public static LinearLayout getVerLineLayout(Context mContext) {
		LinearLayout layoutVerLine = new LinearLayout(mContext);
		layoutVerLine.setBackgroundColor(((Activity) mContext).getResources().getColor(R.color.line));
		layoutVerLine.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		return layoutVerLine;
	}

	// 获取横线不带margin距离
	public static LinearLayout getHorLineLayout(Context mContext, int wh) {
		LinearLayout layoutHorLine = new LinearLayout(mContext);
		layoutHorLine.setBackgroundColor(((Activity) mContext).getResources().getColor(R.color.line));
		layoutHorLine.setLayoutParams(new LinearLayout.LayoutParams(wh, 1));
		return layoutHorLine;
	}

	/**
	 * Returns null for a name that is not one of the four action constants. The MYFUDIAN listener
	 * does nothing on click, and the PAYUSER one shows its own literal message instead of a string
	 * resource.
	 */
	public static View.OnClickListener getViewOnClickListener(final String actionName, final Context context) {

		View.OnClickListener listener = null;

		// 点交易记录
		if (PAYHISTORY.equals(actionName)) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, TransactionRecordActivity.class);
					context.startActivity(it);
				}
			};
		}

		// 点普提货款
		if (PUBLICPAY.equals(actionName)) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ValidateUtil.isAuthRealName(context)) {
						doDrawingAccount(PUBLICPAY, publicPayType);
					} else {
						showRealNameAuthDialog(context, context.getString(R.string.text_fill_user_info_first));
					}
				}
			};
		}

		// 我的福店
		if (MYFUDIAN.equals(actionName)) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
		}

		// 提款账户
		if (PAYUSER.equals(actionName)) {
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ValidateUtil.isAuthRealName(context)) {
						doDrawingAccount(PAYUSER, extractPayType);
					} else {
						showRealNameAuthDialog(context, "需先完成实名认证后方可查看结算银行账户");
					}
				}
			};
		}

		return listener;
	}

	/**
	 * The argument is ignored, so actionName stays null and imgIcon stays 0.
	 */
	public AccountUIBottom2(Context mContext) {
		super();
	}

	// 构造函数
	public AccountUIBottom2(String actionName, int imgIcon) {
		this.actionName = actionName;
		this.imgIcon = imgIcon;
	}

	// 管理Action
	public static List<AccountUIBottom2> getMainActionList() {
		List<AccountUIBottom2> actionList = new ArrayList<AccountUIBottom2>();
		actionList.add(new AccountUIBottom2(PAYHISTORY, R.drawable.account_pay_history));
		actionList.add(new AccountUIBottom2(PUBLICPAY, R.drawable.account_public_blance));
		actionList.add(new AccountUIBottom2(MYFUDIAN, R.drawable.account_fudian));
		actionList.add(new AccountUIBottom2(PAYUSER, R.drawable.account_blance_user));
		return actionList;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public int getImgIcon() {
		return imgIcon;
	}

	public void setImgIcon(int imgIcon) {
		this.imgIcon = imgIcon;
	}

	// 需要实名认证
	public static void showRealNameAuthDialog(final Context context, String message) {

		Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(
						R.string.button_lijirenzheng,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AuthFlagUtil.certificationStep((Activity) context);
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
		alertDialog.show();
	}

	protected static void toast(String strMsg) {

		// Empty messages are skipped, so no blank toast appears.
		if (!strMsg.equals("") && strMsg.length() > 0) {
			Toast.makeText(context, strMsg + "", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Closes any earlier dialog before asking for a new instance, so only one loading dialog is
	 * shown by this class at a time. An empty hint resource falls back to a default loading text.
	 */
	public static void showLoadDialog(int hintString, boolean cancelable) {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
		loadDialog = Custom9LoadDialogBuilder.getInstance(context);
		loadDialog.setAnimWithDuration(700);
		loadDialog.setStartAnim(Effectstype.Slidetop);
		loadDialog.setEndAnim(Effectstype.Slidetop1);

		loadDialog.setLoadMessage(context.getResources().getString(hintString).equals("") ? " 加载中..." : context
				.getResources().getString(hintString));

		// Starts as cancelable and is turned off only when the caller passes false.
		loadDialog.isCancelable(true);
		if (!cancelable) {
			loadDialog.isCancelable(false);
		}
		loadDialog.show();
	}

	/**
	 * Keeps the reference after dismissing, so the next showLoadDialog dismisses it again before
	 * replacing it.
	 */
	protected static void cancleLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	// 提款至账户
	public static void extractAccount(Context context) {
		if (ValidateUtil.isAuthRealName(context)) {
			doDrawingAccount(PAYUSER, extractPayType);
		} else {
			showRealNameAuthDialog(context, context.getString(R.string.msg_error_fill_userinfo_and_auth_first));

		}
	}

	// "我的福店"管理
	public static void storeManage(Context context) {
		// Gated by isAllowPay, not isAuthRealName as the other actions are, although the refusal
		// dialog asks for real-name verification.
		if (ValidateUtil.isAllowPay(context)) {
			Intent it = new Intent(context, MyTinyShopActivity.class);
			context.startActivity(it);

		} else {
			showRealNameAuthDialog(context, "需先完成实名认证后方可建立福店");
		}
	}

	// 余额贷款
	public static void accountLoan() {
		if (ValidateUtil.isAuthRealName(context)) {
			doDrawingAccount(PUBLICPAY, publicPayType);
		} else {
			showRealNameAuthDialog(context, context.getString(R.string.text_fill_user_info_first));
		}
	}

	// 交易记录
	public static void accountPayRecord() {
		Intent it = new Intent(context, TransactionRecordActivity.class);
		context.startActivity(it);
	}

	// 账户转出
	public static void accountOutBalance() {
		if (ValidateUtil.isAuthRealName(context)) {
			// Uses oncePayType, so the resulting screen gets drawMoney "oncePay", while
			// accountLoan sends publicPayType and gets "publicPay".
			doDrawingAccount(PUBLICPAY, oncePayType);
		} else {
			showRealNameAuthDialog(context, context.getString(R.string.text_fill_user_info_first));
		}
	}

}
