/*
 * Builds a grid of account action cells into a given LinearLayout and sends each cell's click
 * either to an activity launch or to a network query gated by the "authFlag" preference. createUI
 * stores the context and the "SETTINGINFOS" preferences in static fields. Every listener, request
 * and dialog reads those fields later, so createUI must run before any click and before
 * getRenneMexAcctEnquiry. Queries post through JFRequest while a loading dialog is shown. On
 * success the result goes to mHandlerUI after a one-second delay; it dismisses the dialog, then
 * either caches the balances or reads the bank list and starts the next screen.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.activity.BankDetailActivity;
import com.vallanor.impay.activity.BusinessToCashActivity;
import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.TransactionRecordActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.tinyshop.MyTinyShopActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class AccountUIBottom {

	/**
	 * The layout flags below are static and only createUI reads them; they decide where separator
	 * lines are placed.
	 */
	private static boolean hasHorizontalLine = true;// 是否有水平分割线
	private static boolean hasVerticalLine = true;// 是否有垂直分割线
	private static boolean hasLastHorizontal = false;// 最后一条是否有水平分割线
	private static boolean hasStartHorizontal = true;// 最前面是否有水平分割线
	/**
	 * Cells per row; it also divides the screen width, so with 2 each cell gets half the width.
	 */
	private static int horizontalCount = 2;// 每行显示的数量
	
	private static int horizontalSize = 3;
	private String actionName;
	private int imgIcon;
	private static Context context;
	private static SharedPreferences mSettings;
    /**
     * One loading dialog is shared by every request: showLoadDialog replaces it and
     * cancleLoadDialog dismisses it.
     */
    private static Custom9LoadDialogBuilder d;
    /**
     * Only the balance enquiry result fills these. They are passed as extras to later screens, so
     * they stay null until getRenneMexAcctEnquiry has completed.
     */
    private static String cashAmt;
    private static String cashAvailableAmt;
    
	/**
	 * These names are also the keys that getViewOnClickListener and the handler match against, so
	 * they must equal the labels in getMainActionList.
	 */
	private static final String PUBLICPAY = "普提货款";
	private static final String PAYUSER = "提款账户";
	private static final String MYFUDIAN="我的福店";
	private static final String PAYHISTORY="交易记录";
	
	/**
	 * These payType codes travel in Message.arg1. The handler tests only for T0: it sends
	 * "oncePay" for T0 and "publicPay" for any other value.
	 */
	private static int T0 = 0x3212;//一提
	private static int T1 = 0x3213;//普提
	private static int S0 = 0x3213;//提款账户
	
	/**
	 * Handles views tagged "oncePay". When authFlag is "B" or "3" it queries bank cards along the
	 * PUBLICPAY path with T0, so the handler marks the draw as "oncePay". Any other flag shows the
	 * real-name prompt.
	 */
	public static View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getTag().equals("oncePay")) {
				String flag = mSettings.getString("authFlag", "0");
				if ("B".equals(flag) || "3".equals(flag)) {
					doDrawingAccount(PUBLICPAY, T0);
				} else {
					showRealNameAuthDialog(context.getString(R.string.text_fill_user_info_first));
				}
			}
		}
	};
	/**
	 * Leaves both fields unset, so an instance built this way has a null name and a zero icon.
	 */
	public AccountUIBottom(Context mContext) {

	}

	public AccountUIBottom(String actionName, int imgIcon) {
		this.actionName = actionName;
		this.imgIcon = imgIcon;
	}

	/**
	 * Starts a new horizontal row at every index divisible by horizontalCount. With four actions
	 * and a count of 2 the result is: a top line, row one [cell0 | cell1], a line, row two [cell2
	 * | cell3], then a trailing vertical line. The context must be an Activity, because of the
	 * casts used for the window metrics and the inflater.
	 */
	public static void createUI(Context mContext, LinearLayout mMnueLayout) {
		context = mContext;
		mSettings = mContext.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		List<AccountUIBottom> actionList = getMainActionList();

		// 2、创建行，列,并添加行到注单列表中
		LinearLayout layoutCell = null;// 行
		// 设置列的属性
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 每列的宽度
		int width = dm.widthPixels / horizontalCount;
		// Each cell is one fifth of the screen height minus 10 pixels; on a screen 1920 pixels
		// tall that gives 1920/5-10 = 374.
		LinearLayout.LayoutParams parWrap = new LinearLayout.LayoutParams(width, dm.heightPixels/5-10);
		
		mMnueLayout.setBackgroundResource(R.color.white5);

		if (hasStartHorizontal) {
			mMnueLayout.addView(getHorLineLayout(mContext, horizontalCount * width));
		}

		// 循环添加列 layout 添加列
		for (int j = 0; j < actionList.size(); j++) {
			//得到数据源
			AccountUIBottom action = actionList.get(j);
			// 每行开头新建一行
			if (j % horizontalCount == 0) {
				layoutCell = new LinearLayout(mContext);
				layoutCell.setOrientation(LinearLayout.HORIZONTAL);// 设置布局为水平
				// Skips the first row, so this line only goes between rows; the top line comes
				// from hasStartHorizontal.
				if (j / horizontalCount > 0 && hasHorizontalLine) {// 每行加一条横线
					mMnueLayout.addView(getHorLineLayout(mContext, horizontalCount * width));// 这是横线的分割线
				}

				mMnueLayout.addView(layoutCell);
			}

			// 创建包含图片，文字的layout

			View cellView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_account_ui_bottom, null);

			// 图标
			ImageView img = (ImageView) cellView.findViewById(R.id.item_mainAction_img);// 图片
			img.setImageResource(action.getImgIcon());

			TextView tv = (TextView) cellView.findViewById(R.id.item_mainAction_tv);
			tv.setTextSize(17);
			tv.setText(action.getActionName());
			tv.setTextColor(mContext.getResources().getColor(R.color.bottom_text_color));

			cellView.setLayoutParams(parWrap);
			cellView.setOnClickListener(getViewOnClickListener(action.getActionName(),mContext));
			layoutCell.addView(cellView);

			// Adds a divider after a cell unless that cell ends a row or is the last action. For
			// index 1 with a count of 2, 1 % 2 == 1, so no divider is added.
			if (j % horizontalCount != horizontalCount - 1 && j != actionList.size() - 1 && hasVerticalLine) {
				// 每行加一条竖线
				layoutCell.addView(getVerLineLayout(mContext));
			}
		}

		// Appended after the final cell of whichever row was built last.
		if (hasVerticalLine) {
			// 加最后一个竖的分割线
			layoutCell.addView(getVerLineLayout(mContext));// 添加竖线分割线
		}

		if (hasLastHorizontal) {
			// 最后一行，每行加一条横线
			mMnueLayout.addView(getHorLineLayout(mContext, horizontalCount * width));// 创建横线分割线
		}
	}

	/**
	 * 创建竖向分割线
	 * 
	 * @param mContext
	 * @return
	 */
	public static LinearLayout getVerLineLayout(Context mContext) {
		LinearLayout layoutVerLine = new LinearLayout(mContext);

		layoutVerLine.setBackgroundColor(((Activity) mContext).getResources().getColor(R.color.line));
		layoutVerLine.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT));

		return layoutVerLine;
	}

	/**
	 * 创建水平分割线
	 * 
	 * @param mContext
	 * @return
	 */
	public static LinearLayout getHorLineLayout(Context mContext, int wh) {
		LinearLayout layoutHorLine = new LinearLayout(mContext);
		layoutHorLine.setBackgroundColor(((Activity) mContext).getResources().getColor(R.color.line));
		// wh is the width in pixels; createUI passes horizontalCount times the cell width, so the
		// line spans all cells.
		layoutHorLine.setLayoutParams(new LinearLayout.LayoutParams(wh, 1));

		return layoutHorLine;
	}

	// 根据不同的actionName写不同的点击事件

	public static View.OnClickListener getViewOnClickListener(final String actionName,final Context context) {
		// Stays null for any name that matches no branch below, and such a cell gets no click
		// listener.
		View.OnClickListener listener = null;
		// 交易记录
		if (PAYHISTORY.equals(actionName)) {
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(context, TransactionRecordActivity.class);
					context.startActivity(it);
				}
			};
		}
		// Runs the same auth test as clickListener but passes T1, so the handler sends
		// "publicPay".
		if (PUBLICPAY.equals(actionName)) {
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					String flag = mSettings.getString("authFlag", "0");
					if ("B".equals(flag) || "3".equals(flag)) {
						doDrawingAccount(PUBLICPAY, T1);
					} else {
						showRealNameAuthDialog(context.getString(R.string.text_fill_user_info_first));
					}
				}
			};
		}
		if (MYFUDIAN.equals(actionName)) {
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					String authFlag = mSettings.getString("authFlag", "0");
					// Accepts flags "2", "3" and "B", while the drawing action accepts only "B"
					// and "3".
					if (!"2".equals(authFlag) && !"3".equals(authFlag) && !"B".equals(authFlag)) {
						showRealNameAuthDialog("需先完成实名认证后方可建立福店");
					} else {
						Intent it = new Intent(context, MyTinyShopActivity.class);
						context.startActivity(it);
					}
				}
			};
		}
		if (PAYUSER.equals(actionName)) {
			listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String authFlag = mSettings.getString("authFlag", "0");
					if ("2".equals(authFlag) || "3".equals(authFlag) || "B".equals(authFlag)) {
						// S0 travels with the message, but the handler branch for PAYUSER does not
						// read arg1.
						doDrawingAccount(PAYUSER, S0);
					} else {
						showRealNameAuthDialog("需先完成实名认证后方可查看结算银行账户");
					}
				}
			};
		}
		
		return listener;

	}

	/**
	 * Requests the bank card list for the bound phone number. The type chooses the handler code:
	 * PAYUSER maps to GETBANKCARDLIST2_1 and PUBLICPAY to GETBANKCARDLIST2_2.
	 */
	private static void doDrawingAccount(final String type, final int payType) {

		JMap j = new JMap();
		j.putValues("application", "GetBankCardList2");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("bindType", "01");
		j.putValues("cardIdx", "00");
		j.putValues("cardNum", "20");

		// The dialog stays up until the handler or onError dismisses it.
		showLoadDialog(R.string.msg_wait_to_query, true);

		JFRequest.post(context, j.list, new ResListener() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				if (PAYUSER.equals(type)) {
					sendHandlerMessage(GETBANKCARDLIST2_1, payType,
							xmlData);
				} else if (PUBLICPAY.equals(type)) {
					sendHandlerMessage(GETBANKCARDLIST2_2, payType,
							xmlData);
				}
			}

			@Override
			public void onError(String code, String message) {
				// An empty message is not shown, because toast returns early on it.
				AccountUIBottom.toast(message);
				cancleLoadDialog();
			}
		});
	}

	/**
	 * Queries the balance for the bound phone. Through the handler the result fills cashAmt and
	 * cashAvailableAmt, which later screens read.
	 */
	public static void getRenneMexAcctEnquiry() {
		JMap j = new JMap();
		j.putValues("application", "RenneMexAcctEnquiry");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("acctType", "00");

		showLoadDialog(R.string.msg_wait_to_query_balance, true);

		JFRequest.post(context, j.list, new ResListener() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				sendHandlerMessage(JFPALACCTENQUIRY, 0, xmlData);
			}

			@Override
			public void onError(String code, String message) {
				AccountUIBottom.toast(message);
				cancleLoadDialog();
			}
		});
	}
	
	private static IpayXMLData mEXMLData = null;
	private static final int GETBANKCARDLIST2_1 = 152337;
	private static final int GETBANKCARDLIST2_2 = 152338;
	private static final int JFPALACCTENQUIRY = 152339;

	/**
	 * Delivery is delayed by 1000 ms, so the loading dialog stays visible at least that long after
	 * the response arrives.
	 */
	private static void sendHandlerMessage(int what, int type,IpayXMLData mEXMLData) {
		Message msg = mHandlerUI.obtainMessage();
		msg.arg1 = type;// 获取什么类型
		
		msg.obj = mEXMLData;// 数据内容
		msg.what = what;// 请求结果
		mHandlerUI.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Bound to the looper of the thread that first loads the class; every message code dismisses
	 * the loading dialog first.
	 */
	static Handler mHandlerUI = new Handler(Looper.myLooper()) {
		IpayXMLData xmlData;

		public void handleMessage(Message msg) {
			cancleLoadDialog();
			switch (msg.what) {
			// 账户中心
			case JFPALACCTENQUIRY:
				xmlData = (IpayXMLData) msg.obj;
				mEXMLData = xmlData;
				// getBalanceValue feeds cashAmt and animation slot 2; getBalanceB feeds
				// cashAvailableAmt and slot 1.
				cashAmt=xmlData.getBalanceValue();
				cashAvailableAmt=xmlData.getBalanceB();
				AccountUIAmountAnim aa=new AccountUIAmountAnim();
				aa.setBalanceAnim(2,xmlData.getBalanceValue());
				aa.setBalanceAnim(1,xmlData.getBalanceB());
				break;
			// 提款账户
			case GETBANKCARDLIST2_1:
				xmlData = (IpayXMLData) msg.obj;
				mEXMLData = xmlData;
				Intent it = new Intent(context, RecvBankListActivity.class);
				it.putExtra("realName", mSettings.getString("realName", ""));
				it.putExtra("cashAmt", cashAmt);
				// The bank list JSON is passed on raw, and the next screen also gets itemFailure
				// set to true.
				it.putExtra("bankInfo", mEXMLData.getJSONData());
				it.putExtra("bindType", "01");
				it.putExtra("itemFailure", true);
				context.startActivity(it);
				break;
			// 普提货款
			case GETBANKCARDLIST2_2:
				xmlData = (IpayXMLData) msg.obj;
				mEXMLData = xmlData;
				// arg1 holds T0 or T1, as set by doDrawingAccount.
				final int type = msg.arg1;
				BankQueryResponseMessage capre = new BankQueryResponseMessage();
				try {
					capre.parseResponse(mEXMLData.getJSONData());
				} catch (ParseException e) {
					e.printStackTrace();
					// If parsing fails, nothing is launched; the dialog was already dismissed at
					// the top of handleMessage.
					break;
				}
				// With no bound card the user is sent to BankDetailActivity to add one; otherwise
				// the cash-out screen receives the card list.
				if (capre.getBankCount() == 0) {
					Intent itBank = new Intent(context, BankDetailActivity.class);
					itBank.putExtra("bindType", "01");
					itBank.putExtra("realName", mSettings.getString("realName", ""));
					itBank.putExtra("cashAmt",cashAmt);
					itBank.putExtra("cashAvailableAmt", cashAvailableAmt);
					context.startActivity(itBank);
				} else {
					Intent itBusiness = new Intent(context, BusinessToCashActivity.class);
					itBusiness.putExtra("realName", mSettings.getString("realName", ""));
					itBusiness.putExtra("cashAmt", cashAmt);
					itBusiness.putExtra("cashAvailableAmt", cashAvailableAmt);
					itBusiness.putExtra("bankInfo", mEXMLData.getJSONData());
					itBusiness.putExtra("bindType", "01");
					itBusiness
					.putExtra("drawMoney", type == T0 ? "oncePay"
							: "publicPay");
					context.startActivity(itBusiness);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * List order sets grid position: with two per row, trade records and drawing fill row one, and
	 * the shop and payout account fill row two.
	 */
	public static List<AccountUIBottom> getMainActionList() {// 各种数据
		List<AccountUIBottom> actionList = new ArrayList<AccountUIBottom>();
		actionList.add(new AccountUIBottom("交易记录", R.drawable.account_pay_history));
		actionList.add(new AccountUIBottom("普提货款", R.drawable.account_public_blance));
		actionList.add(new AccountUIBottom("我的福店", R.drawable.account_fudian));
		actionList.add(new AccountUIBottom("提款账户", R.drawable.account_blance_user));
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
	
	/**
     * showRealNameAuthDialog:(实名认证提示框).
     */
    public static void showRealNameAuthDialog(String message) {
        // The positive button routes by authFlag: "0" opens editable user info, "1" or "4" opens
        // it read-only, and any other flag opens the status screen.
        Dialog alertDialog = new AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(R.string.button_lijirenzheng,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent();
                        String authFlag = mSettings.getString("authFlag", "0");
                        it.setClass(context, FillUserInfoActivity.class);
                        if ("0".equals(authFlag)) {
                            it.putExtra("readOnlyFlag", false);
                        } else if ("1".equals(authFlag) || "4".equals(authFlag)) {
                            it.putExtra("readOnlyFlag", true);
                        } else {
                            it.setClass(context, RealNameAuthStatusActivity.class);
                        }
                        
                        context.startActivity(it);
                    }
                })
        .setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
    }
	
    protected static void toast(String strMsg) {
        if(strMsg.equals("") || strMsg.length() <=0)
            return;
        Toast.makeText(context, "" + strMsg, Toast.LENGTH_SHORT).show();
    }
	
    /**
     * 加载中的dialog
     * @param hintString 提示文本
     * @param cancelable 是否可以自动取消    
     */
    public static void showLoadDialog(int hintString,boolean cancelable){
        // Dismisses any previous dialog so that only one is shown at a time.
        if (d != null) {
            d.dismiss();
            d = null;
        }
        
        d = Custom9LoadDialogBuilder.getInstance(context);
        d.setAnimWithDuration(700);
        d.setStartAnim(Effectstype.Slidetop);
        d.setEndAnim(Effectstype.Slidetop1);
        // Falls back to " 加载中..." when the string resource is empty.
        d.setLoadMessage(context.getResources().getString(hintString).equals("") ? " 加载中..." : context.getResources().getString(hintString));
        // Cancelable by default; this is turned off only when cancelable is false.
        d.isCancelable(true);
        if (!cancelable) {
            d.isCancelable(false);
        }
        
        d.show();
    }
    
	protected static void cancleLoadDialog() {//取消dialog
		// Keeps the reference, so a later showLoadDialog dismisses it again before replacing it.
		if (d != null) {
			d.dismiss();
		}
	}
}
