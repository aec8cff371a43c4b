/*
 * Shows the user's real-name verification state and polls the server until that state settles.
 * onCreate reads the cached authFlag from mSettings, and a value that fails to parse becomes the
 * sentinel 0x9999, which checkBlackList turns into a blocking dialog. Otherwise flags 3 and 8 show
 * the passed view at once. Any other flag starts a Timer whose task posts message 1 to mHandler
 * every 10 seconds, and each message sends a UserInfoQuery request. handleResult then updates the
 * cached flag and the visible panels from the reply. The expedite button sends a fixed-price
 * payment to CommonPayMethodActivity, and onActivityResult starts polling after it.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.parser.ParseException;

public class ShowUserInfoActivity extends BaseActivity {

    /**
     * Created only when polling starts. It is cancelled on back, in onDestroy, or when
     * handleResult sees a state that ends polling. The null checks before creating it keep a
     * second schedule from being added.
     */
    public Timer timer;
    private TextView authName;
    private TextView authIDNumber;
    private LinearLayout auth_info;
    private LinearLayout auth_fail_info;
    /**
     * 0x9999 here marks a cached value that failed to parse and routes the screen to the blacklist
     * dialog.
     */
    private int authFlag = 0;    //认证flag
    /**
     * Request code for the expedite payment, matched in onActivityResult.
     */
    static final private int REQUEST_RECHARGE = 1;
    private TextView urgentLabel;
    private LinearLayout title_pass;
    private LinearLayout title_ing;
    private LinearLayout title_urgent;
    private LinearLayout btn_ll_auth_state;
    private ImageView iv_auth_state;
    private TextView failResult;
    private LinearLayout btn_auth_urgent;
    private LinearLayout btn_auth_again;
    private TextView howToPhoto;

    /**
     * Built only when the user is not blacklisted, so the timer task checks it for null before
     * posting.
     */
    private Handler mHandler = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_how_take_photo) {
                Intent intent3 = new Intent(
                        ShowUserInfoActivity.this,
                        PortraitExampleActivity.class);
                intent3.putExtra("ifEnterPhoto", false);
                startActivityForResult(intent3, 0);
            } else if (v.getId() == R.id.btn_auth_urgent) {

                // The expedite request is a fixed payment: product type, amount, merchant id and
                // product id are set on the shared payInfo, and the bound phone number goes into
                // the order description.
                payInfo.setProductType("加急实名认证");
                payInfo.setTransactAmount("￥5.00");
                payInfo.setMerchantId("0004000008");
                payInfo.setProductId("0000000000");
                payInfo.setOrderDesc(mSettings.getString(
                        "BINDPHONENUM", ""));
                Intent intent = new Intent();
                intent.setClass(ShowUserInfoActivity.this, CommonPayMethodActivity.class);
                intent.putExtra("payInfo", payInfo);
                startActivityForResult(intent, REQUEST_RECHARGE);

            } else if (v.getId() == R.id.btn_auth_again) {


                // Finishing here takes this screen off the back stack, so leaving the upload
                // screen does not return to the failed state.
                Intent it = new Intent(ShowUserInfoActivity.this, UploadprofileActivity.class);
                startActivity(it);
                finish();

            }
        }
    };

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_user_info);

        ((RennemexApplication) getApplication()).addClass(this.getClass());

        initTitle(R.string.text_real_name_auth);
        initNetwork();


        title_pass = (LinearLayout) findViewById(R.id.ll_auth_state_title_pass);
        title_ing = (LinearLayout) findViewById(R.id.ll_auth_state_title_ing);
        title_urgent = (LinearLayout) findViewById(R.id.ll_auth_state_title_urgent);
        auth_info = (LinearLayout) findViewById(R.id.auth_info);


        authName = (TextView) findViewById(R.id.auth_name);
        authName.setText(mSettings.getString("realName", ""));
        authIDNumber = (TextView) findViewById(R.id.auth_id_number);

        failResult = (TextView) findViewById(R.id.tv_auth_fail_result);
        auth_fail_info = (LinearLayout) findViewById(R.id.auth_fail_info);

        urgentLabel = (TextView) findViewById(R.id.label_auth_urgent_text_alert);
        btn_auth_urgent = (LinearLayout) findViewById(R.id.btn_auth_urgent);
        btn_auth_again = (LinearLayout) findViewById(R.id.btn_auth_again);
        howToPhoto = (TextView) findViewById(R.id.tv_how_take_photo);


        btn_auth_urgent.setOnClickListener(clickListener);
        btn_auth_again.setOnClickListener(clickListener);
        howToPhoto.setOnClickListener(clickListener);


        try {
            // A non-numeric cached flag throws and is replaced by 0x9999, the value checkBlackList
            // looks for.
            authFlag = Integer.parseInt(mSettings.getString("authFlag", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            authFlag = 0x9999;
        }

        // A blocked user gets none of what follows: no masked identity, no handler and no timer.
        if (!checkBlackList()) {
            //隐藏身份证号码后四位
            String identity = mSettings.getString("usrIdentity", "");
            // Masks the last four characters, so an 18-character number keeps its first 14 and
            // ends in ****. Values of four or fewer characters are shown as stored.
            if (identity.length() > 4) {
                identity = identity.substring(0, identity.length() - 4);
                identity += "****";
            }

            authIDNumber.setText(identity);

            // Created in onCreate on the main thread, so queries and view updates start there and
            // not on the Timer thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // 发送请求查询用户信息
                            payInfo.setDoAction("UserInfoQuery");
                            AddHashMap("mobileNo", mSettings.getString(
                                    "BINDPHONENUM", ""));
                            startActionForJson(
                                    getResources().getString(
                                            R.string.msg_wait_to_query), false);
                            break;
                    }
                }
            };

            // 已认证
            if (authFlag == 3 || authFlag == 8) {
                title_pass.setVisibility(View.VISIBLE);
                auth_info.setVisibility(View.VISIBLE);
            } else {
                if (timer == null) {
                    timer = new Timer();
                    // The first query fires at once, then one every 10 seconds.
                    timer.schedule(new timerTask(), 0, 10 * 1000);
                }

            }
        }
    }

    /**
     * Each tick only posts what=1 to mHandler, so the Timer thread never touches views or sends
     * requests itself.
     */
    class timerTask extends TimerTask {

        @Override
        public void run() {
            if (mHandler != null) {
                Message message = Message.obtain(mHandler, 1);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Returns true and shows the dialog only for the 0x9999 sentinel. Its positive button opens
     * the dialer with the service number and finishes the activity, while cancel just closes the
     * dialog.
     */
    private boolean checkBlackList() {

        if (authFlag == 0x9999) {
            new AlertDialog.Builder(this)
                    .setTitle(cn.lansatec.libproject.R.string.app_name)
                    .setIcon(R.drawable.icon)
                    .setMessage("当前用户不可用，请联系客服:\n" + Constants.SERVICE_TEL)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton("拨打客服电话",
                            new DialogInterface.OnClickListener() {
                                @SuppressLint("InlinedApi")
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Uri uri = Uri.parse("tel:"
                                            + Constants.SERVICE_TEL);
                                    Intent intent = new Intent(
                                            Intent.ACTION_DIAL, uri);
                                    ShowUserInfoActivity.this
                                            .startActivity(intent);
                                    finish();
                                }
                            }).show();

            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RECHARGE) {
            // Result code 130 from the payment screen clears authUrgent. Any other code sets
            // authUrgent, switches to the expedited title and starts polling with a 10-second
            // first delay.
            if (resultCode == 130)
            {
                mSettings.edit().putBoolean("authUrgent", false).commit();
            } else {
                mSettings.edit().putBoolean("authUrgent", true).commit();
                title_ing.setVisibility(View.GONE);
                title_urgent.setVisibility(View.VISIBLE);
                btn_auth_urgent.setVisibility(View.GONE);
                urgentLabel.setVisibility(View.GONE);

                //加急认证后，定时查询认证状态
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new timerTask(), 10 * 1000, 10 * 1000);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels polling before finishing. The method returns true for every key code, so no
        // key reaches the default handling.
        switch (keyCode) {
            // 返回处理
            case KeyEvent.KEYCODE_BACK:
                if (timer != null) {
                    timer.cancel();
                }
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removing pending what=1 messages stops a tick queued before the cancel from sending a
        // query after destruction.
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
        super.onDestroy();
    }

    /**
     * Switches to the failure layout: every title and the info panel are hidden, and only the fail
     * panel and the re-verify button show.
     */
    private void showFailPage(String remark) {

        title_pass.setVisibility(View.GONE);
        title_ing.setVisibility(View.GONE);
        title_urgent.setVisibility(View.GONE);
        auth_info.setVisibility(View.GONE);
        auth_fail_info.setVisibility(View.VISIBLE);

        urgentLabel.setVisibility(View.GONE);
        btn_auth_urgent.setVisibility(View.GONE);
        btn_auth_again.setVisibility(View.VISIBLE);
    }

    private void showSuccessPage() {
        title_pass.setVisibility(View.VISIBLE);
        title_ing.setVisibility(View.GONE);
        title_urgent.setVisibility(View.GONE);
        auth_info.setVisibility(View.VISIBLE);
        auth_fail_info.setVisibility(View.GONE);
        btn_auth_urgent.setVisibility(View.GONE);
        btn_auth_again.setVisibility(View.GONE);

    }

    /**
     * Handles the UserInfoQuery reply, and only result 0000 is processed. The JSON body is read
     * from mEXMLData, not from the xmlData argument. Flag 2 means pending: the info panel shows,
     * and polling stops unless the request was expedited. Every other flag is written to mSettings
     * with the remark before the view changes, so the next onCreate starts from the new state.
     */
    @Override
    protected void handleResult(IpayXMLData xmlData) {

        String result = xmlData.getResultValue();
        if (result.equals("0000")) {
            String jsonStr = mEXMLData.getJSONData();
            LogUtil.printInfo(jsonStr);
            QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
            try {

                queryUserResponse.parseResponse(jsonStr);

                String authFlag = queryUserResponse.getUserInfo().getAuthFlag();
                String remark= queryUserResponse.getUserInfo().getRemark();


                if ("2".equals(authFlag)) {
                    auth_info.setVisibility(View.VISIBLE);
                    boolean authUrgent = mSettings.getBoolean("authUrgent", false);
                    if (authUrgent) {
                        //显示加急提交图样
                        title_urgent.setVisibility(View.VISIBLE);
                        urgentLabel.setVisibility(View.GONE);

                    } else {
                        title_ing.setVisibility(View.VISIBLE);
                        btn_auth_urgent.setVisibility(View.GONE);
                        urgentLabel.setVisibility(View.GONE);
                        timer.cancel();
                        timer = null;
                    }
                } else {

                    mSettings.edit().putString("authFlag", authFlag).putString("reMark",remark).commit();//刷新缓存中authFlag的状态

                    // 3 and 8 are the same passed states onCreate checks, so polling stops and the
                    // success page shows.
                    if (authFlag.equals("3") || authFlag.equals("8")) {
                        timer.cancel();
                        showSuccessPage();

                    } else if (authFlag.equals("4")) {


                        // Flags 4 and 5 stop polling and open RealNameAuthStatusActivity.
                        timer.cancel();

                        Intent intent = new Intent(this,
                                RealNameAuthStatusActivity.class);
                        startActivity(intent);



                    } else if (authFlag.equals("5")) {

                        // Flag 5 is stored as 4, so that screen and later launches see the same
                        // state as for 4.
                        timer.cancel();
                        mSettings.edit().putString("authFlag", "4").putString("reMark",queryUserResponse.getUserInfo().getRemark()).commit();//刷新缓存中authFlag的状态
                        Intent intent = new Intent(this,
                                RealNameAuthStatusActivity.class);
                        startActivity(intent);

                    } else if (authFlag.equals("6")) {


                        // Flag 6 records the expedite in settings and shows the expedited title,
                        // and polling keeps running.
                        mSettings.edit().putBoolean("authUrgent", true).commit();
                        //显示加急提交图样
                        title_ing.setVisibility(View.GONE);
                        title_urgent.setVisibility(View.VISIBLE);
                        btn_auth_urgent.setVisibility(View.GONE);
                        urgentLabel.setVisibility(View.GONE);

                    } else if (authFlag.equals("7")) {

                        // Flag 7 stops polling and shows the expedited title, with the alert label
                        // rewritten to say expedited verification failed and manual review
                        // follows.
                        timer.cancel();
                        urgentLabel.setText("加急认证失败，请等待人工审核");

                        title_urgent.setVisibility(View.VISIBLE);
                        auth_info.setVisibility(View.VISIBLE);

                        urgentLabel.setVisibility(View.VISIBLE);


                    }
                }

            } catch (ParseException e) {
                // A malformed body is only logged: the panels and the cached flag stay as they
                // were, and polling continues.
                e.printStackTrace();
            }

        }

    }
}
