/*
 * Shows the wallet screen: the available balance, the total amount and a ring whose fill is the
 * available share of the total. The screen refreshes in onStart or when it is shown again. It puts
 * placeholder text up with Loading and asks AccountUIBottom2 for an account enquiry, passing the
 * static mHandler. The handler receives the results by message code, updates the text views and
 * starts the ring animation. Views, amounts and settings are static so that the static handler can
 * reach them, which means initView must have run before any message arrives. A "needFlush"
 * preference is set on pause and destroy and cleared in onStart, and it controls whether onStart
 * queries again.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.UpInterestTreasureBean;
import com.vallanor.impay.pipe.licai.JfLicaiRequestParams;
import com.vallanor.impay.pipe.licai.LicaRequest;
import com.vallanor.impay.ui.AccountUIAmountAnim;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ACache;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.view.RoundProgressBar;
import com.vallanor.impay.view.UserAgreementDialog;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.PipeResponse;

/**
 * @Description:我的钱包
 */
public class AccountManageActivity extends Fragment implements OnClickListener {

    /**
     * Static view references, bound in initView and written by mHandler and the animation thread.
     */
    private static TextView mOutSum, mOutAllSum, upInterestTitleTv;
    private static RoundProgressBar mOutRoundProgressBar;
    private static MainMenuActivity mContext;
    private static SharedPreferences mSettings;
    private RelativeLayout mRoundProgressBarLay;
    private static IpayXMLData mEXMLData = null;
    private static AlwaysMarqueeTextView upInterestNumTv;
    private static RelativeLayout upInterestTreasureDefaultRellay, upInterestTreasureRellay;
    private static LinearLayout mLicaiProfitView;

    /**
     * Message codes that mHandler switches on through msg.what; the handler only needs them to
     * differ from one another.
     */
    public static final int BALANCE = 0x00063431; // 余额
    public static final int PROGRESS = 0x00063432; //余额 进度条2
    public static final int TOTALAMOUNT = 0x00068543;// 表示总金额
    public static final int UP_INTEREST_TREASURE = 0x00063433;
    public static final int UPDATE_LICAI = 0x00063434; // 更新理财
    /**
     * maxProgress is the ring target percentage set in doProgressBarAnim, and the animation thread
     * writes progress and val on each step.
     */
    static int maxProgress = 0, progress = 0, addProgress = 0;
    /**
     * Written by the TOTALAMOUNT message and stored in ACache under "totle_money" when the loan
     * button is tapped.
     */
    private static String totleMoney = ""; // 代表金额
    /**
     * Written by the BALANCE message and stored in ACache under "totle_money" when the balance
     * button is tapped.
     */
    private static String currentMoney = ""; // 表示当前金额
    static int val = 0;
    /**
     * Set to true on every ring step, and cleared only by the thread whose generation is still
     * current when its loop ends.
     */
    private static boolean isAmountAnim = false; //余额动画结束标示
    /**
     * Bumped for every new ring animation so an older progress thread stops stepping.
     */
    private static volatile int animGeneration = 0;

    public AccountManageActivity() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.account_manage_new_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The hosting activity must be a MainMenuActivity or this cast throws; the fragment's
        // views are already in the activity's hierarchy by now, so initView can look them up
        // through the activity.
        mContext = (MainMenuActivity) getActivity();
        mSettings = mContext.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        // Binds the static views before any handler message or onStart refresh uses them.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        mOutSum = (TextView) mContext.findViewById(R.id.accountOutSumText);
        mOutAllSum = (TextView) mContext.findViewById(R.id.accountAllSumText);
        upInterestTitleTv = (TextView) mContext.findViewById(R.id.accountOutUpInterestText);
        upInterestNumTv = (AlwaysMarqueeTextView) mContext.findViewById(R.id.accountOutUpInterestNumText);
        upInterestTreasureDefaultRellay = (RelativeLayout) mContext.findViewById(R.id.upInterestTreasureDefaultRellay);
        upInterestTreasureRellay = (RelativeLayout) mContext.findViewById(R.id.upInterestTreasureRellay);
        mRoundProgressBarLay = (RelativeLayout) mContext.findViewById(R.id.accountOutRoundProgressBarlay);

        mRoundProgressBarLay = (RelativeLayout) mContext.findViewById(R.id.accountOutRoundProgressBarlay);
        mOutRoundProgressBar = (RoundProgressBar) mContext.findViewById(R.id.accountOutRoundProgressBar);

        mContext.findViewById(R.id.accountOutBalanceBtn).setOnClickListener(this);
        mContext.findViewById(R.id.accountLoanBtn).setOnClickListener(this);
        mContext.findViewById(R.id.accountPayRecordBtn).setOnClickListener(this);

        // Makes the ring a square 3/5 of the screen width; the division happens first, so 1080 px
        // gives 216 * 3 = 648 px and 1079 px gives 215 * 3 = 645 px.
        mRoundProgressBarLay.getLayoutParams().height = getDisplayMetrics(mContext).widthPixels / 5 * 3;
        mRoundProgressBarLay.getLayoutParams().width = getDisplayMetrics(mContext).widthPixels / 5 * 3;
        mLicaiProfitView = (LinearLayout) mContext.findViewById(R.id.lv_licai);
        // The visibility flag is stored per bound phone number, with the number as a prefix of
        // "is_show_licai"; UPDATE_LICAI reads the same key later.
        if (mSettings.getBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", false)) {
            mLicaiProfitView.setVisibility(View.VISIBLE);
        } else {

            mLicaiProfitView.setVisibility(View.GONE);
        }
        mLicaiProfitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mContext.startActivity(new Intent(mContext, CordovaViewActivity.class).putExtra("url",
                        CordovaUrlTool.URL_RENWODAI));
            }
        });
        // AccountUIBottom2 receives the activity here, before this class calls any of its static
        // methods.
        AccountUIBottom2.init(mContext);

    }

    /**
     * Puts placeholder text up, empties the ring and shows the default layout in place of the
     * detail layout until results come back.
     */
    private void Loading() {
        mOutSum.setText("客官别急");
        mOutAllSum.setText("结余营业收入(元):稍待片刻");
        mOutRoundProgressBar.setProgress(0);
        upInterestTreasureDefaultRellay.setVisibility(View.VISIBLE);
        upInterestTreasureRellay.setVisibility(View.GONE);

    }

    /**
     * Posts "productAndAccountInfo" for product code "A", parses the JSON reply into
     * UpInterestTreasureBean and reads its first data entry; the error callback does nothing.
     */
    private void initData(){
        LicaRequest licaRequest = new LicaRequest(getActivity(), "https://mfront.payapp.example:12872/financial_prepo/");
        JfLicaiRequestParams requestParams = new JfLicaiRequestParams();
        requestParams.setApi("productAndAccountInfo");
        requestParams.setUrl("productAndAccountInfo");
        requestParams.put("productCode", "A");
        licaRequest.post(requestParams, new PipeResponse() {
            @Override
            public void success(int code, Object result) {
                LogUtil.printError("productAndAccountInfo  success-->" + (String) result);
                UpInterestTreasureBean mUpInterestTreasureBean = JsonAdapter.getBaseBean((String) result,
                        UpInterestTreasureBean.class);
                // The reply must hold respBean, data and at least one entry, because element 0 is
                // read without any checks.
                UpInterestTreasureBean.RespBeanEntity.DataEntity mDataEntity = mUpInterestTreasureBean.getRespBean
                        ().getData().get(0);
                if (mDataEntity != null) {
                    // totalYield must be an integer string for Long.valueOf; when it is above 0
                    // only the earnings title is set, and the number view is not filled.
                    if (mDataEntity.getTotalYield()!=null&&Long.valueOf(mDataEntity.getTotalYield()) > 0) {
                        upInterestTreasureDefaultRellay.setVisibility(View.GONE);
                        upInterestTreasureRellay.setVisibility(View.VISIBLE);
                        upInterestTitleTv.setText(R.string.title_earnings_num);
                        try {
                            LogUtil.printError("年收益总额度为--->" + mDataEntity.getTotalYield());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "异常", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    } else {
                        upInterestTreasureDefaultRellay.setVisibility(View.GONE);
                        upInterestTreasureRellay.setVisibility(View.VISIBLE);
                        upInterestTitleTv.setText(R.string.title_input_num);
                        // With no positive yield, the investment count is shown under the input
                        // title.
                        upInterestNumTv.setText(mDataEntity.getInvestTotalCount());
                    }
                }
            }

            @Override
            public void error(int code, Object result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountOutBalanceBtn: //查询余额

                // The amount is cached before the agreement check, so it is stored even if the
                // dialog is then declined.
                ACache.get(mContext).put("totle_money", currentMoney);
                // The agreement flag is kept per bound phone number; its default of false makes
                // the first tap open the dialog.
                if (mSettings.getBoolean("USERAGREEMENT" + mSettings.getString("BINDPHONENUM", ""), false)) {

                    AccountUIBottom2.accountOutBalance();
                } else {
                    showUserAgreementDialog();
                }

                break;
            case R.id.accountLoanBtn:
                // The loan path caches the total amount, while the balance path caches the current
                // amount.
                ACache.get(mContext).put("totle_money", totleMoney);
                AccountUIBottom2.accountLoan();
                break;
            case R.id.accountPayRecordBtn:
                AccountUIBottom2.accountPayRecord();
                break;
            default:
                break;
        }
    }


    /**
     * @param cashAvailableAmt
     * @param cashAmt
     * @Title: doProgressBarAnim
     * @Description: 进度条动画、数字动画
     * @return:void
     */
    private static void doProgressBarAnim(final String cashAmt, final String cashAvailableAmt) {
        // Both amounts must be decimal integer strings, because Long.parseLong throws on anything
        // else, including "0.00".
        long cashAmtBalance = Long.parseLong(cashAmt);
        final long cashAvailableAmtBalance = Long.parseLong(cashAvailableAmt);
        mOutRoundProgressBar.setProgress(0);

        AccountUIAmountAnim anim = new AccountUIAmountAnim();
        // 设置额度的总动画
        anim.setBalanceAnim(2, cashAmt + "", mHandler);


        // A zero available amount skips the number animation and the ring thread, leaving the ring
        // at the 0 set above.
        if (cashAvailableAmtBalance == 0) {
            mOutSum.setText("0.00");
        } else {
            // 设置额度的可用余额动画
            anim.setBalanceAnim(1, cashAvailableAmt + "", mHandler);

            // Only identical strings give a full ring. Otherwise the share is an integer
            // percentage: 2500 of 10000 gives 250000 / 10000 = 25. A negative result becomes 2 and
            // 100 or more becomes 98.
            if (cashAmt.equals(cashAvailableAmt)) {
                maxProgress = 100;
            } else {
                // The total must be non-zero on this path, or the long division throws
                // ArithmeticException.
                maxProgress = (int) ((cashAvailableAmtBalance * 100) / (cashAmtBalance));
                if (maxProgress < 0) {
                    maxProgress = 2;
                }
                if (maxProgress >= 100) {
                    maxProgress = 98;
                }
            }
            // The maximum is fixed at 100, so progress values are percentages.
            mOutRoundProgressBar.setMax(100);
            progress = 0;
            final int target = maxProgress;
            // Raising the shared counter makes the loop condition of any earlier thread false, so
            // an older animation stops at its next check.
            final int generation = ++animGeneration;
            // Steps the ring one unit at a time so the whole sweep takes about 1500 ms; 1500 / 25
            // = 60 ms per step. The thread works on its own copy of maxProgress, which can be 0 when
            // the available amount is under one percent of the total. In that case the loop body
            // never runs, so the 1500 / target division is not reached.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int step = 0;
                    while (generation == animGeneration && step < target) {
                        isAmountAnim = true; //进度条开启
                        step++;
                        progress = step;
                        val++;
                        // The ring is updated from this worker thread, not from the handler's
                        // thread.
                        mOutRoundProgressBar.setProgress(step);
                        try {
                            // For a target of 98 the sleep is 1500 / 98 = 15 ms, so 98 steps take
                            // about 1470 ms.
                            Thread.sleep(1500 / target);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A thread that has been superseded leaves the flag alone, so it stays true
                    // for the newer animation.
                    if (generation == animGeneration) {
                        isAmountAnim = false; //进度条结束
                    }

                }
            }).start();
        }
    }

    /**
     * Returns 10 raised to the length of num, so "12" gives "100", which gives 100; a length of 10
     * or more exceeds the int range and parseInt throws NumberFormatException.
     */
    private static int scale(String num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("1");
        for (int i = 0; i < num.length(); i++) {
            buffer.append("0");
        }
        return Integer.parseInt(buffer.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The query runs only when the user is logged in, "needFlush" is true (the default is
        // true, so the first start counts) and "fragment_tab" equals 1.
        if (mSettings.getBoolean("isLogin", false)) {
            if (mSettings.getBoolean("needFlush", true) && mSettings.getInt("fragment_tab", 0) == 1) {
                Loading();
                AccountUIBottom2.getRenneMexAcctEnquiry(false, mHandler);
            }
        }
        // The flag is cleared whether or not a query ran, so a second onStart without a pause in
        // between does not query again.
        mSettings.edit().putBoolean("needFlush", false).commit();
    }

    /**
     * The handler is bound to the looper of whichever thread first initializes this class; all of
     * its cases touch the static views and settings.
     */
    public static Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BALANCE: //进度条数据の余额动画
                    if (msg.obj.toString() != null) {
                        mOutSum.setText(msg.obj.toString() + "");
                        currentMoney = msg.obj.toString(); //取出当前余额
                        // Smaller text is used for longer amounts: 9 characters give 33, 11 give
                        // 28, 13 give 26, and 15 or more give 25; an empty string also falls
                        // through to 25.
                        int len = msg.obj.toString().length();
                        if (0 < len && len <= 9) {
                            mOutSum.setTextSize(33);
                        } else if (9 < len && len <= 10) {
                            mOutSum.setTextSize(30);
                        } else if (10 < len && len <= 12) {
                            mOutSum.setTextSize(28);
                        } else if (12 < len && len <= 14) {
                            mOutSum.setTextSize(26);
                        } else {
                            mOutSum.setTextSize(25);
                        }
                    }
                    break;
                case PROGRESS: // 进度条动画
                    // The message object is the enquiry result: getBalanceValue is used as the
                    // total and getBalanceB as the available amount.
                    mEXMLData = (IpayXMLData) msg.obj;
                    String cashAmt = mEXMLData.getBalanceValue();
                    String cashAvailableAmt = mEXMLData.getBalanceB();

                    doProgressBarAnim(cashAmt, cashAvailableAmt);

                    break;
                case TOTALAMOUNT: //表示要修改动画总金额
                    mOutAllSum.setText("结余营业收入(元): " + msg.obj.toString() + "");
                    totleMoney = msg.obj.toString();
                    break;
                case UPDATE_LICAI:   //更新理财
                    Log.e("ee", ".................0000000000............");
                    // mSettings is null until onActivityCreated has run, and then the message is
                    // ignored.
                    if (mSettings != null) {
                        if (mSettings.getBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", false)) {
                            Log.e("ee", "VISIBLE.................0............");
                            mLicaiProfitView.setVisibility(View.VISIBLE);
                        } else {
                            Log.e("ee", "GONE.................0............");
                            mLicaiProfitView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen for a refresh on the next onStart, subject to the login and tab checks
        // there.
        mSettings.edit().putBoolean("needFlush", true).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSettings.edit().putBoolean("needFlush", true).commit();
    }

    /**
     * 在第一次查询余额的时候显示用户协议提示对话框
     */
    private void showUserAgreementDialog() {

        // Accepting saves the agreement for this phone number and continues to the balance query.
        // Declining saves false, so the next tap shows the dialog again.
        final UserAgreementDialog dialog = new UserAgreementDialog.Builder().get(mContext);
        dialog.showDialog();

        dialog.setPositiveBtn(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mSettings.edit().putBoolean("USERAGREEMENT" + mSettings.getString("BINDPHONENUM", ""), true).commit();
                AccountUIBottom2.accountOutBalance();
            }
        });

        dialog.setNegativeBtn(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mSettings.edit().putBoolean("USERAGREEMENT" + mSettings.getString("BINDPHONENUM", ""), false).commit();
            }
        });
    }

    public DisplayMetrics getDisplayMetrics(Context mContext) {
        Resources mResources;
        // A null context falls back to the system resources, which carry the default display
        // metrics.
        if (mContext == null) {
            mResources = Resources.getSystem();
        } else {
            mResources = mContext.getResources();
        }
        return mResources.getDisplayMetrics();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // This one-shot flag is cleared before the refresh, so one setting triggers one
            // refresh each time the fragment is shown.
            boolean isRefreshAccount = mSettings.getBoolean("ACTION_REFRESH_ACCOUNT2", false);
            if (isRefreshAccount) {
                //刷新账户余额
                mSettings.edit().putBoolean("ACTION_REFRESH_ACCOUNT2", false).commit();
                getRenneMexAcctEnquiry();
            }
        }
    }

    private void getRenneMexAcctEnquiry() {

        Loading();
        // AccountUIBottom2 is given the activity again before the enquiry, which passes true here
        // where onStart passes false.
        AccountUIBottom2.init(mContext);
        AccountUIBottom2.getRenneMexAcctEnquiry(true, mHandler);

    }
}
