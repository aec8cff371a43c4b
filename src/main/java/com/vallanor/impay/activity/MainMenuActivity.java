/*
 * Runs the app's main screen: a bottom tab bar over one container in which a home fragment (index
 * 0) and an account fragment (index 1) are shown and hidden, while showTab ignores any index
 * without a fragment. On creation it wires the tab clicks, shows home and starts background work:
 * the avatar query, the bound-card lookup, one remote visibility flag and the T0 amount query.
 * Requests started through the shared payInfo come back in the handleResult and onError overrides,
 * which route data by the request's action name; the remote checks store booleans in
 * SharedPreferences under the bound phone plus a suffix, and a true answer also sends a broadcast.
 * Login-gated tabs start the login screen with request code 0, and onActivityResult then shows the
 * remembered tab. A main-thread Handler applies results posted from other threads, and the static
 * fields mainAct, tab, currTab and isRunning hold state that outlives one instance.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.LicaiTitleBean;
import com.vallanor.impay.data.NoMagneticCardAmountModel;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.pipe.licai.JfLicaiRequestParams;
import com.vallanor.impay.pipe.licai.LicaRequest;
import com.vallanor.impay.pipe.licai.QxRequset;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.protocol.PoolBalanceResponse;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ACache;
import com.vallanor.impay.utils.AmountUtils;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.BindCardUtil;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.UpdateHelper;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.utils.SaveFileUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Settings and requests go through the inherited members mSettings, payInfo, AddHashMap and
 * startAction. Because payInfo is a single shared object, each new request overwrites the action
 * name that handleResult and onError later read.
 */
public class MainMenuActivity extends BaseActivity {
    // 设置tab为首页
    private static int tab = 0;

    /**
     * Refreshed from the "isLogin" setting in onActivityResult, onRestart and onResume;
     * updateMessage reads it to choose the badge and the greeting.
     */
    private boolean isLogin = false;// 是否处于登录状态

    public static MainMenuActivity mainAct = null; // 单例对象

    public GestureDetector detector;

    private HttpsUtils mHttpsUtil = null;// HTTP请求连接类
    public IpayXMLData mEXMLData = null;// 接口数据解析类
    public String strException = ""; // 异常性错误变量初始化

    public ArrayList<NoticeInfo> introList = null;// 首页滚动列表
    /**
     * 存储fragment
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Static, so it is shared across instances: queryPortrait sets it before the avatar thread
     * starts, the thread posts its result only while it is still true, and handler cases 1 and
     * 263, as well as onDestroy, clear it.
     */
    public static boolean isRunning = false; // 用于判断当前的进度条窗口是否处于可启动的状态
    private int noticeNum = 0; // 提示条数量
    /**
     * Index of the fragment that receives the latest successful result; handleResult recomputes it
     * from the request action on every call.
     */
    private int fragmentTab = 0;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; a second press
     * within 2000 ms of it closes the app.
     */
    private long exitTime = 0;

    /**
     * Set in onResume just before showTab(2) so that the tab-2 branch of showTab also closes the
     * loading dialog; that branch clears it again.
     */
    private boolean isOnResume = false;

    private ImageButton ibt_scan;
    private ImageView imgMessageNumber, imgLeftMenu;
    /**
     * 底部用户信息提示
     */
    private TextView tv_info;

    // 记录当前界面在哪个tab下面
    public static int currTab = 0;

    private RelativeLayout mMainBottom;

    /**
     * Each login-gated case stores the wanted index in the static tab before it starts login with
     * request code 0, so onActivityResult can show that tab once login succeeds.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        Intent intent = null;

        @Override
        public void onClick(View v) {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            switch (v.getId()) {
                case R.id.ll_home: // 首页
                    tab = 0;
                    showTab(tab);
                    break;
                case R.id.ll_account: // 还款
                    tab = 1;
                    // Example: tapping the account item while logged out stores tab 1 and opens
                    // login; returning logged in with result data makes onActivityResult call
                    // showTab(1).
                    if (!mSettings.getBoolean("isLogin", false)) {// 判断是否登录。1、未登录，跳转到登录页面。2、已登录，跳转到账户页面。
                        startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;
                case R.id.ll_licai:
                    tab = 2;
                    if (!mSettings.getBoolean("isLogin", false)) {// 判断是否登录。1、未登录，跳转到登录页面。2、已登录，跳转到账户页面。
                        startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;
                case R.id.ll_more:
                    tab = 3;
                    if (!mSettings.getBoolean("isLogin", false)) {// 判断是否登录。1、未登录，跳转到登录页面。2、已登录，跳转到更多页面。
                        startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;
                // The avatar image leads to the same account tab, index 1, behind the same login
                // check.
                case R.id.img_left_menu://点击自己的头像，进入账户页面。
                    tab = 1;
                    if (!mSettings.getBoolean("isLogin", false)) {// 判断是否登录。1、未登录，跳转到登录页面。2、已登录，跳转到账户页面。
                        startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;
                // Scanning and the notice list open without a login check; the scanner receives
                // this screen's name as the "type" extra.
                case R.id.ibt_scan:
                    Intent it4 = new Intent(MainMenuActivity.this,
                            ScanActivity.class);
                    it4.putExtra("type", "MainMenuActivity");
                    startActivity(it4);
                    break;
                case R.id.img_message_num:
                    Intent it = new Intent(MainMenuActivity.this,
                            NoticeManageActivity.class);
                    startActivity(it);
                    break;
            }
        }
    };

    /**
     * Skipping the super call means the framework records no view or fragment state here; after a
     * re-creation, onCreate builds fresh fragments and shows home again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        ((RennemexApplication) getApplication()).addClass(MainMenuActivity.class);
        // Static handle to the live instance; it is replaced on every onCreate and cleared in
        // onDestroy.
        mainAct = this;

        DisplayMetrics metric = getResources().getDisplayMetrics();
        Log.i(getLocalClassName(), "dip:" + metric.density);

        initNetwork();

        mHttpsUtil = HttpsUtils.getInstance();
        // 把各个fragment添加到集合中
        fragments.add(new HomeActivity());
        // List order fixes the tab indices: 0 is home and 1 is account. showTab and handleResult
        // cast by these positions, so the order must match those casts.
        fragments.add(new AccountManageMoreActivity2());

        mMainBottom = (RelativeLayout) findViewById(R.id.main_bottom);
        // The bottom bar starts hidden; isShowmMainBottom toggles it later through the handler.
        mMainBottom.setVisibility(View.GONE);

        // 初始化控件及相关事件
        findViewById(R.id.ll_home).setOnClickListener(onClickListener);
        findViewById(R.id.ll_account).setOnClickListener(onClickListener);
        findViewById(R.id.ll_licai).setOnClickListener(onClickListener);
        findViewById(R.id.ll_more).setOnClickListener(onClickListener);

        tv_info = (TextView) findViewById(R.id.tv_info);
        imgMessageNumber = (ImageView) findViewById(R.id.img_message_num);
        imgMessageNumber.setOnClickListener(onClickListener);
        imgLeftMenu = (ImageView) findViewById(R.id.img_left_menu);
        imgLeftMenu.setOnClickListener(onClickListener);
        ibt_scan = (ImageButton) findViewById(R.id.ibt_scan);
        ibt_scan.setVisibility(View.GONE);
        ibt_scan.setOnClickListener(onClickListener);
        // 显示首页
        showTab(0);
        // Sends the avatar request on its own thread, but only when the per-phone avatar flag
        // allows it.
        queryPortrait();
        // If cached "intro" JSON exists it fills introList; a parse failure is only printed and
        // leaves introList null.
        if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
            IntroduceResponse introResponse = new IntroduceResponse();
            try {
                introResponse.parseResponse(mSettings.getString("intro", ""));
                introList = introResponse.getList();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //登陆后查询绑定卡的实名信息。
        BindCardUtil.userBindCardInfo(this, mSettings, false, new BindCardUtil.BindCardInfoListener() {
            @Override
            public void onSucceed(String data) {
                // Runs when the bound-card query succeeds; the returned JSON may raise the
                // registration notice dialog.
                handlerRegisterMore90Day(data);
            }
        });

        isShowQxTab();
        queryNoMagneticCardAmount();

    }

    /**
     * Uses the shared payInfo, so the answer reaches handleResult under "GetUserT0Amount". That
     * routes the data to fragment 0 and then sets the parsed amount on it.
     */
    private void queryNoMagneticCardAmount() {
        payInfo.setDoAction("GetUserT0Amount");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        startAction("", true, false);

    }

    /**
     * Asks a remote service whether the user exists and stores the answer as a boolean under the
     * bound phone plus "is_show_qixin". Only a true answer also sends the
     * "qixinfenBroadcastReceiver" broadcast.
     */
    private void isShowQxTab() {

        QxRequset qxRequest = new QxRequset(MainMenuActivity.this, "https://score.example:48080/qx-score/");
        JfLicaiRequestParams requestParams = new JfLicaiRequestParams();
        requestParams.setUrl("/userInfo/isExits");
        SaveFileUtil mSaveFileUtil = new SaveFileUtil(MainMenuActivity.this);
        // The user name here comes from SaveFileUtil's phone, whereas the result key below uses
        // the BINDPHONENUM setting.
        requestParams.put("userName", mSaveFileUtil.getPhone());

        qxRequest.post(requestParams, new PipeResponse() {
            @Override
            public void success(int arg0, Object arg1) {
                LogUtil.printError(arg0 + "");
                try {
                    JSONObject mJSONObject = new JSONObject((String) arg1);
                    // getBoolean throws JSONException when "data" is missing or is neither a
                    // boolean nor a true/false string; the catch then stores false.
                    boolean isShow = mJSONObject.getBoolean("data");
                    if (isShow) {
                        mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", true).commit();
                        //发送广播，通知展示漆信分Tab
                        Intent intent = new Intent()
                                .setAction("qixinfenBroadcastReceiver");
                        sendBroadcast(intent);

                    } else {
                        mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", false).commit();
                    }
                } catch (JSONException e) {
                    // A parse failure, like a request error below, stores false, so a true value
                    // from an earlier check does not survive a failed one.
                    mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", false).commit();
                    e.printStackTrace();

                }
            }

            @Override
            public void error(int arg0, Object arg1) {
                mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_qixin", false).commit();
                LogUtil.printError(arg0 + "");
            }
        });
    }

    /**
     * Reads the UpdateInfo that the launching intent carried under "updateInfo" and passes it to
     * UpdateHelper with this activity as context.
     */
    private void upDateClient() {
        UpdateInfo info = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
        (new UpdateHelper()).upDateClient(MainMenuActivity.this, info);
    }

    /**
     * Stores a visibility flag under the bound phone plus "is_show_licai". It becomes true only
     * when the head code is "0000", the data list is non-empty and its first entry has state "00";
     * only then is the "RenwodaiBroadcastReceiver" broadcast sent. Every other outcome, including
     * a request error, stores false.
     */
    private void isShowLicaiTitlePanel() {
        LicaRequest licaRequest = new LicaRequest(MainMenuActivity.this, "https://mfront.example:12872/financial_prepo/");
        JfLicaiRequestParams requestParams = new JfLicaiRequestParams();
        requestParams.setApi("rwd_queryCreditUser");
        requestParams.put("loanProductCode", "RWD001");
        requestParams.put("bizCode", "01");
        requestParams.setUrl("rwd_queryCreditUser");
        licaRequest.post(requestParams, new PipeResponse() {
            @Override
            public void success(int arg0, Object arg1) {
                LogUtil.printError("rwd_queryCreditUser  success-->" + (String) arg1);
                LicaiTitleBean mLicaiTitleBean = JsonAdapter.getBaseBean(
                        (String) arg1, LicaiTitleBean.class);
                // Only the state of the first data entry is checked; any later entries are not
                // looked at.
                if ("0000".equals(mLicaiTitleBean.getRespHead().getCode())) {
                    if (mLicaiTitleBean.getRespBean().getData().size() <= 0) {
                        mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", false).commit();
                    } else {

                        //显示任我贷
                        if ("00".equals(mLicaiTitleBean.getRespBean().getData().get(0).getState())) {

                            mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", true).commit();
                            Intent intent = new Intent()
                                    .setAction("RenwodaiBroadcastReceiver");
                            sendBroadcast(intent);

                        } else {
                            // 隐藏任我贷
                            mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", false).commit();
                        }

                    }
                } else {
                    mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", false).commit();
                }

            }

            @Override
            public void error(int arg0, Object arg1) {
                mSettings.edit().putBoolean(mSettings.getString("BINDPHONENUM", "") + "is_show_licai", false).commit();

            }
        });
    }

    /**
     * Builds its own PayInfo instead of using the shared payInfo, so requests the activity starts
     * meanwhile cannot change the action or parameters that the avatar thread sends.
     */
    public void queryPortrait() {
        PayInfo payInfo = new PayInfo();
        mSettings = getSharedPreferences("SETTINGINFOS",
                Context.MODE_PRIVATE);
        payInfo.setIMEI(mSettings.getString("imei", ""));
        payInfo.setIPAddress(mSettings.getString("ip_address", ""));
        payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
        mSettings = getSharedPreferences("SETTINGINFOS",
                Context.MODE_PRIVATE);
        // The request goes out only when the user is logged in and the "USERMUGSHOT"+phone flag is
        // true, which is also its default; onDestroy and the exit path set that flag back to true.
        if (mSettings.getBoolean("isLogin", false)) {// 查询用户头像操作只触发一次。
            Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
                    "BINDPHONENUM", ""));// 获取指定路径的本地图片
            // The inner check repeats the flag test, so a missing local bitmap alone does not send
            // the request: with bp null and the flag false, nothing happens.
            if (bp == null
                    || mSettings.getBoolean(
                    "USERMUGSHOT"
                            + mSettings.getString("BINDPHONENUM", ""),
                    true)) {
                if (mSettings.getBoolean(
                        "USERMUGSHOT"
                                + mSettings.getString("BINDPHONENUM", ""),
                        true)) {
                    LogUtil.printInfo("main  queryPortrait");
                    LogUtil.printInfo("=============================main  queryPortrait" + mSettings.getBoolean(
                            "USERMUGSHOT"
                                    + mSettings.getString("BINDPHONENUM", ""),
                            true));
                    payInfo.setDoAction("GetUserMugshot");
                    // Set before the thread starts, so the thread's final isRunning check sees it.
                    isRunning = true;
                    ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
                    AddHashMap(params, "mobileNo",
                            mSettings.getString("BINDPHONENUM", ""));
                    payInfo.setParam(params);
                    // A plain thread rather than startAction; its result returns through
                    // myMessageHandler, not through handleResult.
                    Thread actionThread = new Thread(new actionThread1(payInfo));
                    actionThread.start();
                }
            }
        }
    }

    /**
     * Runs one HttpsPost off the UI thread and writes the outcome into the activity fields
     * mEXMLData and strException, which the handler then reads on the main thread.
     */
    class actionThread1 implements Runnable {
        PayInfo payInfo;

        public actionThread1(PayInfo payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // Cleared first, so a non-empty message after the call marks a failure of this call
            // only.
            strException = "";
            try {
                mHttpsUtil = HttpsUtils.getInstance();
                mEXMLData = mHttpsUtil.HttpsPost(MainMenuActivity.this, true,
                        payInfo.getDoAction(), payInfo);
            } catch (Exception e) {
                // On an exception mEXMLData keeps whatever it held before this call, and
                // strException takes the message from HttpsUtils.
                strException = mHttpsUtil.getExceptionMsg();
                e.printStackTrace();
            }

            // Skips posting once isRunning has been cleared, for example by onDestroy, so a
            // finished screen gets no message.
            if (isRunning) {
                Message m = new Message();
                // Only the avatar action gets what = 1; any other action posts what = 0, which the
                // handler's default case ignores.
                if (payInfo.getDoAction().equals("GetUserMugshot")) {
                    m.what = 1;
                }
                myMessageHandler.sendMessage(m);
            }
        }
    }
    /**
     * 修改主页面底部的显示隐藏状态，用于扩大 H5页面可使用的空间位置
     *
     * @param isShow
     */
    public void isShowmMainBottom(boolean isShow) {
        // Posted as message 2457 so the visibility change runs on the handler's thread, whichever
        // thread calls this method.
        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2457, isShow));
    }

    /**
     * 隐藏微信理财加载的Dialog
     */
    public void closeWXLicaiLoadDialog() {
        // Message 2456 only closes the dialog; the handler does not read the attached object.
        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2456, isShow));

    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper. Case 2456 closes the dialog, 2457 shows or hides the bottom bar, 263
     * reports a failed request, and 1 ends the avatar request.
     */
    @SuppressLint("HandlerLeak")
    Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2456:
                    cancleDialog();
                    break;
                case 2457:
                    isShow = true;
                    // msg.obj must be a Boolean; it overwrites the isShow field, which onKeyDown
                    // reads to decide whether back may exit.
                    isShow = (Boolean) msg.obj;
                    if (isShow) {
                        mMainBottom.setVisibility(View.VISIBLE);
                    } else {
                        mMainBottom.setVisibility(View.GONE);
                    }
                    break;
                // When isRunning is set, a recorded exception message or missing data shows
                // strException, and a null result code without an exception shows the generic
                // no-response text. When isRunning is already false, the message is dropped and
                // the method returns before super.handleMessage.
                case 263:
                    // 初始化操作失败处理
                    if (isRunning) {
                        isRunning = false;
                        if (mEXMLData == null || !strException.equals("")) {
                            Toast.makeText(MainMenuActivity.this,
                                    strException, Toast.LENGTH_SHORT).show();
                        }
                        else if (mEXMLData.getResultValue() == null)
                            Toast.makeText(
                                    MainMenuActivity.this,
                                    getResources().getString(
                                            R.string.msg_error_net_no_response),
                                    Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                    break;
                case 1:
                    try {
                        // isRunning is cleared only for result "0000" with non-empty JSON; a null
                        // result throws inside the try, which leaves isRunning true.
                        if (mEXMLData.getResultValue().equals("0000")
                                && !"".equals(mEXMLData.getJSONData())) {
                            isRunning = false;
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
     * 页面的跳转监听，已登录继续跳转到相应页面，未登录返回到首页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from a started screen first clears "needFlush"; showTab below sets it again
        // unless the shown tab is 1.
        mSettings.edit().putBoolean("needFlush", false).commit();
        isLogin = mSettings.getBoolean("isLogin", false);
        // A logged-out return always falls back to home by resetting the static tab.
        if (!isLogin) {
            tab = 0;
        }
        // Example: request 0 with data while now logged in shows the remembered tab, say 1, and
        // refreshes the badge and greeting. Without data, the else branch still shows the
        // remembered tab, which is 0 if the user is still logged out.
        if (data != null && requestCode == 0) {
            if (isLogin) {
                showTab(tab);
            } else {
                showTab(0);
            }
            updateMessage();
        } else {
            showTab(tab);
        }
        // Request 1 with result 3 asks for the tab indexed by the result code, here 3 (no fragment).
        if (requestCode == 1 && resultCode == 3) {
            showTab(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts the notices tagged 1 in the per-phone cached JSON stored under "notice"+phone, then
     * sets the badge image and the greeting; the greeting's two format arguments are the phone's
     * last four digits and that count.
     */
    private void updateMessage() {
        // 通知消息数量
        int noticeNew = 0;
        if (isLogin) {
            String phone = mSettings.getString("BINDPHONENUM", "");
            String noticeStr = mSettings.getString("notice" + phone, "");
            if (!StringUtils.isBlank(noticeStr)) {
                NoticeResponse noticeResponse = new NoticeResponse();
                try {
                    noticeResponse.parseResponse(noticeStr);
                    // noticeNum keeps the total count in a field; only noticeNew, the count of
                    // tag-1 notices, is displayed.
                    noticeNum = noticeResponse.getList().size();// 当前有几条记录
                    for (int i = 0; i < noticeNum; i++) {
                        if (noticeResponse.getList().get(i).getTag() == 1)// 统计未读消息数量
                        {
                            noticeNew++;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.printInfo(Integer.toString(noticeNew));
            // Example: notices tagged 1, 0, 1 give noticeNew 2, the alert badge and "2" in the
            // greeting. Zero unread shows the plain badge and leaves clickability unchanged.
            if (noticeNew > 0) {
                imgMessageNumber.setImageResource(R.drawable.notice_alert1);
                imgMessageNumber.setClickable(true);
            } else {
                imgMessageNumber.setImageResource(R.drawable.notice_alert0);
            }

            // 设置顶部用户登录信息显示
            if (StringUtils.isBlank(phone)) {
                tv_info.setText(MessageFormat.format(
                        getResources().getString(R.string.text_welcome_back),
                        "", Integer.toString(noticeNew)));
            } else {
                // For a phone ending in 5678, the first argument is "5678".
                tv_info.setText(MessageFormat.format(
                        getResources().getString(R.string.text_welcome_back),
                        phone.substring(phone.length() - 4, phone.length()),
                        Integer.toString(noticeNew)));
            }
        } else {
            // When logged out the badge is not clickable, and the greeting text is left as it was.
            imgMessageNumber.setImageResource(R.drawable.notice_alert0);
            imgMessageNumber.setClickable(false);
        }
    }

    /**
     * 需要进行检测的判断
     */
    @Override
    protected void onRestart() {
        // Returning to the screen logged out forces home; when logged in, the current tab stays.
        isLogin = mSettings.getBoolean("isLogin", false);
        if (!isLogin) {
            showTab(0);
        }
        updateMessage();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "showLiCai" is a one-shot flag. When it is "show", resume asks for tab 2 (no fragment: the tab stays), and it is
        // always reset to "notshow" at the end of this method.
        String mWXLiCaiTAG = ACache.get(this).getAsString("showLiCai");
        if (!TextUtils.isEmpty(mWXLiCaiTAG) && mWXLiCaiTAG.equals("show")) {
            showTab(2);
        } else {
            // 通知消息数量显示
            isLogin = mSettings.getBoolean("isLogin", false);
            if (isLogin) {
                imgMessageNumber.setClickable(true);
            } else {
                imgMessageNumber.setClickable(false);
            }
            updateMessage();//更新用户名与消息条数
            if (currTab == 2) {
                isOnResume = true;
                /**
                 * 从微信理财界面跳转回主界面，在主界面切换到我要现金Tab显示微信理财界面
                 */
                showTab(2);
            }
        }
        ACache.get(this).put("showLiCai", "notshow");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPause() {
        // System.gc() only asks the VM to collect; nothing here depends on a collection actually
        // happening.
        System.gc();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both flags are reset to true here: "needFlush", and the per-phone "USERMUGSHOT" flag, so
        // the next queryPortrait asks for the avatar again.
        mSettings.edit().putBoolean("needFlush", true).commit();
        mSettings.edit().putBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true).commit();
        // Clearing isRunning keeps an avatar thread that is still running from posting to this
        // handler.
        isRunning = false;
        // Clears the static handle only if it still points at this instance, so a newer instance
        // created before this one is destroyed keeps its handle.
        if (mainAct == this) {
            mainAct = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: on tab 1 it returns to home; otherwise it is swallowed while
        // isShow is false; otherwise two presses within 2000 ms close the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (1 == currTab) {
                showTab(0);
                tab = 0;
                return true;
            }
            if (!isShow) {
                return true;
            }
            // Example: a first press at 10000 ms shows the toast and records that time. A press at
            // 11500 ms (a gap of 1500) closes the app, while one at 12500 ms (a gap of 2500) shows
            // the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        R.string.text_confirm_exit, Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Before leaving, the same two flags as in onDestroy are reset, because
                // System.exit below ends the process and may do so before onDestroy runs.
                mSettings.edit().putBoolean("needFlush", true).commit();
                mSettings.edit().putBoolean(
                        "USERMUGSHOT"
                                + mSettings.getString("BINDPHONENUM", ""), true)
                        .commit();
                finish();
                ((RennemexApplication) getApplication()).closeApp();
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 所有请求成功的返回值处理
    @Override
    protected void handleResult(IpayXMLData xmlData) {
        // Any result code other than "0000" goes to onError with the server's code and message,
        // and none of the routing below runs.
        if (!xmlData.getResultValue().equals("0000")) {
            onError(xmlData, xmlData.getResultValue(),
                    xmlData.getResultMessage());
        } else {
            // 处理结果
            if (payInfo.getDoAction().equals("RenneMexAcctEnquiry")) {
                // The fragment index comes from the action: the account enquiry goes to 1, the T0
                // amount to 0, and anything else to the current tab. Example: a pool-balance
                // result while on tab 1 goes to the account fragment, then to handlerPoolBalance.
                fragmentTab = 1;
            } else if (payInfo.getDoAction().equals("GetUserT0Amount")) {
                fragmentTab = 0;
            } else {
                fragmentTab = currTab;
            }
            // Indices other than 0 and 1 give the data to no fragment, but the action checks below
            // still run.
            if (fragmentTab == 0) {
                ((HomeActivity) fragments.get(fragmentTab)).getData(xmlData);
            } else if (fragmentTab == 1) {
                ((AccountManageMoreActivity2) fragments.get(fragmentTab)).getData(xmlData);
            }
            // The action is read from the shared payInfo, so it names the request started most
            // recently.
            if (TextUtils.equals(payInfo.getDoAction(), "GetKDPalPoolBalance")) {
                handlerPoolBalance(xmlData);
            }
            if(TextUtils.equals(payInfo.getDoAction(), "NetworkLetterSecurities")){
                Uri uri = Uri.parse("http://securities.example:8008/thirdh5/m/market/views/mainIndex/mainIndex.html?sign_channel=2&system_code=0000000003&branch_no=0360");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
             }

             // Errors in parsing or conversion, such as a non-numeric amount, are caught and only
             // printed, and setT0Amount is then not called.
             if(TextUtils.equals(payInfo.getDoAction(), "GetUserT0Amount")){
                try {
                    NoMagneticCardAmountModel noMagneticCardAmountModel = JsonAdapter.getBaseBean(xmlData.getJSONData(),NoMagneticCardAmountModel.class);
                    String t0Amount = noMagneticCardAmountModel.getData().getAmount();
                    /*将返回值中分转换成元返回*/
                    t0Amount = AmountUtils.changeF2Y(Long.valueOf(t0Amount.trim()));
                    ((HomeActivity) fragments.get(fragmentTab)).setT0Amount(t0Amount);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Runs the inherited error handling first. A failed account enquiry then sets "needFlush"
     * true, a failed pool-balance check still goes through handlerPoolBalance, and a failed
     * securities request opens the same external page as a success.
     */
    @Override
    public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
        super.onError(mEXMLData, errorCode, errorMsg);
        if (payInfo.getDoAction().equals("RenneMexAcctEnquiry"))
            mSettings.edit().putBoolean("needFlush", true).commit();
        if (TextUtils.equals(payInfo.getDoAction(), "GetKDPalPoolBalance")) {
            handlerPoolBalance(mEXMLData);
        }
        if(TextUtils.equals(payInfo.getDoAction(), "NetworkLetterSecurities")){
            Uri uri = Uri.parse("http://securities.example:8008/thirdh5/m/market/views/mainIndex/mainIndex.html?sign_channel=2&system_code=0000000003&branch_no=0360");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * This override and dispatchTouchEvent pass straight to the superclass and add no behaviour.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /***
     * 选择指定tab界面
     *
     * @param idx
     */
    public void showTab(int idx) {
        // Only the home and account tabs have a fragment; tabs 2 (licai) and 3 (more) have none in
        // the list, so they stay on the current tab.
        if (idx >= fragments.size()) {
            return;
        }
        // 获取当前的FragmentTransaction对象
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // 从集合里获取需要显示的fragment实例
        Fragment fragment = fragments.get(idx);
        // 添加之前先隐藏显示的
        ft.hide(fragments.get(currTab));
        // 把选择的fragment存储起来
        mSettings.edit().putInt("fragment_tab", idx).commit();
        // The selection is stored as "fragment_tab" before the commit; every tab except 1 also
        // marks "needFlush" true.
        if (idx != 1) {
            mSettings.edit().putBoolean("needFlush", true).commit();
        }
        // 再判断是否有添加
        if (fragment.isAdded()) {
            // Each fragment is added to R.id.tabcontent once and afterwards only shown and hidden,
            // so its views survive tab switches.
            ft.show(fragment);
        } else {
            ft.add(R.id.tabcontent, fragment);
            ft.show(fragment);
        }
        // Each switch is pushed onto the back stack; commitAllowingStateLoss lets the switch
        // proceed even after the activity state has been saved.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        // currTab is updated after the transaction, so the hide above targets the fragment shown
        // before. On the first call both indices are 0, so home is hidden and shown in the same
        // transaction.
        currTab = idx;

        // 底部导航图片、文本颜色设置
        if (idx == 0) {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources()
                    .getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_account_manage))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_mine))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_licai_manage))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));

            // Only the home tab shows the notice badge, the title and the avatar button; each
            // branch enables only its own bottom icon.
            findViewById(R.id.img_message_num).setVisibility(View.VISIBLE);
            findViewById(R.id.header_title).setVisibility(View.VISIBLE);
            findViewById(R.id.img_left_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.img_home).setEnabled(true);
            findViewById(R.id.img_account).setEnabled(false);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(false);
        } else if (idx == 1) {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources()
                    .getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_account_manage))
                    .setTextColor(getResources().getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources()
                    .getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_licai_manage))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));

            findViewById(R.id.img_message_num).setVisibility(View.GONE);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.img_left_menu).setVisibility(View.GONE);
            findViewById(R.id.img_home).setEnabled(false);
            findViewById(R.id.img_account).setEnabled(true);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(false);
        } else if (idx == 2) {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources()
                    .getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_account_manage))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_licai_manage))
                    .setTextColor(getResources().getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources()
                    .getColor(R.color.FONT_GRAY));

            findViewById(R.id.img_message_num).setVisibility(View.GONE);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.img_home).setEnabled(false);
            findViewById(R.id.img_account).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(true);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(false);
            // The tab-2 branch checks real-name status, which may close the loading dialog and
            // show the auth prompt.
            checkRealName();
            // When set by onResume, this branch also closes the dialog once and clears the flag.
            if (isOnResume) {
                cancleDialog();
                isOnResume = false;
            }


        } else {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources()
                    .getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_account_manage))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources()
                    .getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_licai_manage))
                    .setTextColor(getResources().getColor(R.color.FONT_GRAY));

            findViewById(R.id.img_message_num).setVisibility(View.GONE);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.img_home).setEnabled(false);
            findViewById(R.id.img_account).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(false);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(true);

        }
    }

    /**
     * 判断是否实名认证
     */
    public void checkRealName() {

        // authFlag defaults to "0". Values "2" and "3" pass without a prompt, "B" shows a
        // network-error toast, and any other value closes the dialog and shows the auth prompt.
        String authFlag = mSettings.getString("authFlag", "0");
        if (!"2".equals(authFlag) && !"3".equals(authFlag)) {// 判断用户实名审核状态为处理中
            if ("B".equals(authFlag)) {// 网络故障
                toast(getResources().getString(R.string.msg_network_error));
            } else {// 未认证，弹出提示框。
                cancleDialog();
                showRealNameAuthDialog(getResources().getString(
                        R.string.text_fill_user_info_first2));
            }
        }
    }

    /**
     * 显示实名认证（立即认证，取消）
     *
     * @param message
     */
    public void showRealNameAuthDialog(String message) {
        // Not cancelable, so a button must be chosen; the positive button runs
        // AuthFlagUtil.certificationStep, not this class's certificationStep.
        Dialog alertDialog = new AlertDialog.Builder(MainMenuActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_lijirenzheng,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AuthFlagUtil.certificationStep(MainMenuActivity.this);
                            }
                        })
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        alertDialog.show();
    }

    // 认证流程
    public void certificationStep() {
        // Maps authFlag to a screen: "0" and "1" open the user info form; "4", "E", "B", "2", "3",
        // "5" to "8", "C" and "D" open the status screen with the flag as an extra; any other
        // value opens nothing.
        String authFlag = "";
        try {
            // SharedPreferences.getString throws ClassCastException when the key holds another
            // type; authFlag then stays empty and no screen opens.
            authFlag = mSettings.getString("authFlag", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (authFlag.equals("0")) {// 填写基本信息
            Intent it = new Intent(MainMenuActivity.this, FillUserInfoActivity.class);
            startActivity(it);
            return;
        }
        if (authFlag.equals("1")) {
            Intent it = new Intent(MainMenuActivity.this, FillUserInfoActivity.class);
            startActivity(it);
            return;
        }
        if (authFlag.equals("4") || authFlag.equals("E")) {
            Intent it = new Intent(MainMenuActivity.this, RealNameAuthStatusActivity.class);
            it.putExtra("authFlag", authFlag);
            startActivity(it);
            return;
        }
        if (authFlag.equals("B") || authFlag.equals("2") || authFlag.equals("3")
                || authFlag.equals("5") || authFlag.equals("6")
                || authFlag.equals("7") || authFlag.equals("8")
                || authFlag.equals("C") || authFlag.equals("D")) {
            Intent it = new Intent(MainMenuActivity.this, RealNameAuthStatusActivity.class);
            it.putExtra("authFlag", authFlag);
            startActivity(it);
        }
    }

    /**
     * AccountUIBottom2 is initialised with this activity on every call, before extractAccount
     * runs.
     */
    public void extractAccount() {
        AccountUIBottom2.init(MainMenuActivity.this);
        AccountUIBottom2.extractAccount(MainMenuActivity.this);
    }

    /**
     * 弹出提示框
     *
     * @param message 提示内容
     */
    public void showHintDialog(String message) {
        // Both buttons only dismiss this non-cancelable dialog.
        Dialog alertDialog = new AlertDialog.Builder(MainMenuActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_confirm_btc,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * H5页面银行卡添加提示
     *
     * @param message
     */
    public void showGoToBindDialog(String message) {
        Dialog alertDialog = new AlertDialog.Builder(MainMenuActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_now_add,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The positive button opens the bind-card list through
                                // BindCardUtil with the current settings.
                                BindCardUtil.goToBindCardList(MainMenuActivity.this, mSettings);
                            }
                        })
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * 跳转到H5页面
     *
     * @param target
     */
    public void goToCordovaView(String target, String iconName) {
        // The target is always passed as "url"; the "title" extra is added only for a non-empty
        // icon name, so null or empty leaves it out.
        Intent intent = new Intent(MainMenuActivity.this, CordovaViewActivity.class)
                .putExtra("url", target);
        if (!TextUtils.isEmpty(iconName)) {
            intent.putExtra("title", iconName);
        }
        startActivity(intent);
    }

    /**
     * 跳转到H5页面
     *
     * @param target
     */
    public void goToCordovaView(String target) {
        goToCordovaView(target, null);
    }

    /**
     * Holds the H5 target from requestPoolBalance until handlerPoolBalance reads it; a second
     * request made before the first answer arrives replaces it.
     */
    private String target = "";

    /**
     * 查询资金池状态
     */
    public void requestPoolBalance(String target, String IconName) {
        // Sends the pool-balance query through the shared payInfo; its answer, success or error,
        // reaches handlerPoolBalance, which uses the target stored below.
        payInfo.setDoAction("GetKDPalPoolBalance");
        AddHashMap("mobileNo", payInfo.getPhoneNum());
        AddHashMap("serverCode", "400018");
        AddHashMap("acctType", "00");
        startAction(getResources().getString(R.string.msg_wait_to_query), true);
        MainMenuActivity.this.target = target;
    }

    /**
     * State "1" opens the target directly and returns. Every other path ends in the confirm
     * dialog, whose agree button opens the target; states "0", "2" and any other value fill it
     * with the same fixed notice, and "PE99" also shows the server message in a toast.
     */
    public void handlerPoolBalance(IpayXMLData xmlData) {
        String message = "";
        // contains is true for the exact action name, and also for any substring of it, including
        // the empty string.
        if ("GetKDPalPoolBalance".contains(payInfo.getDoAction())) {
            PoolBalanceResponse response = new PoolBalanceResponse();
            try {
                response.parseResponse(xmlData.getJSONData());
                // A result code of "NT02" is handled like state "0"; a parse failure is only
                // printed, and the checks below still run.
                if (response.getResultCode().equals("NT02")) {
                    response.setIsAvailableState("0");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (response.getResultCode().equals("PE99")) {
                Toast.makeText(MainMenuActivity.this,
                        response.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (response.getIsAvailableState().equals("0")) {// 资金池关闭
                // 仅隔日到账
                message = "快提系统维护中,暂仅支持隔日到账";
            } else if (response.getIsAvailableState().equals("1")) {// 打开
                // 直接跳转
                goToCordovaView(target);
                // Only the open state leaves without a dialog.
                return;
            } else if (response.getIsAvailableState().equals("2")) {// 白名单
                message = "快提系统维护中,暂仅支持隔日到账";
            } else {// 黑名单
                // 暂仅支持隔日到账
                message = "快提系统维护中,暂仅支持隔日到账";
            }

            // 弹框提示后跳转H5页面
            showDialogToCordova(target, message);
        }
    }

    /**
     * 弹出框确定跳转指定Cordova页面
     *
     * @param target
     * @param message
     */
    public void showDialogToCordova(final String target, String message) {
        // Passes a null icon name, so agreeing opens the page without a title extra.
        showDialogToCordova(target, null, message);
    }

    /**
     * 弹出框确定跳转指定Cordova页面
     *
     * @param target
     * @param message
     */
    public void showDialogToCordova(final String target, final String iconName, String message) {
        // Not cancelable. Cancel only dismisses; agree opens the target and adds the icon name as
        // a title when it is non-empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
        builder.setTitle(R.string.hint_info1);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        builder.setPositiveButton(R.string.button_agree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (TextUtils.isEmpty(iconName)) {
                            goToCordovaView(target);
                        } else {
                            goToCordovaView(target, iconName);
                        }
                    }

                });
        builder.show();
    }

    /**
     * 处理返回数据
     *
     * @param data postd返回数据
     */
    public void handlerRegisterMore90Day(String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            // 解析返回数据，需要时弹出提示
            if (obj.has("resultCode") && obj.has("message")) {
                // The notice appears only when the JSON has both "resultCode" and "message" and
                // "tag" equals "1". A missing "tag" or "regMessage" throws JSONException, which is
                // printed, and nothing is shown.
                if (TextUtils.equals(obj.getString("tag"), "1")) {
                    String regMessage = obj.getString("regMessage");
                    Dialog alertDialog = new AlertDialog.Builder(MainMenuActivity.this)
                            .setTitle(getResources().getString(R.string.hint_info1))
                            .setMessage(regMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.text_tinyshop_i_know,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .create();
                    alertDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 证券页面请求
     */
    public void requestWangxin() {
        // handleResult and onError both open the same external securities page in a browser via
        // ACTION_VIEW, so the page opens whatever the server answers.
        payInfo.setDoAction("NetworkLetterSecurities");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("userName", mSettings.getString("realName", ""));
        startAction(getResources().getString(R.string.msg_wait_to_query), true);
    }
}
