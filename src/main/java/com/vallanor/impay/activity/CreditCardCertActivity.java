/*
 * Runs a credit card verification form: it fills the holder name, ID number and phone from the
 * "SETTINGINFOS" preferences, takes a card number typed in or scanned, and submits them with an
 * SMS code. The get-code button validates the form and sends GetMobileMac; a "0000" reply sets
 * isGetMobileMacTag, locks the phone and card fields and starts a 60-second TimerCount. The
 * confirm button re-validates and sends CardAutoDiscern; an accepted card type then triggers
 * CreditCardIdentificationSave, whose success ends the activity with RESULT_OK. Each request sets
 * a doAction on payInfo, adds parameters with AddHashMap and calls startAction; replies are routed
 * by application name in handleResult and onError.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.libproject.util.BankCardUtil;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardAutoDiscernModel;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.task.AppAsyncTask;
import com.vallanor.impay.utils.task.AsyncTaskListener;
import com.vallanor.impay.view.ViewCompat;
import com.vallanor.impay.xml.IpayXMLData;

import io.card.payment.CreditCard;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardCertActivity extends BaseActivity implements View.OnClickListener, ISmsReceiver {

    /**
     * Shown with spaces by the formatter attached in initData, so every reader strips spaces
     * before validating or sending the number.
     */
    private EditText cardIdEd;

    private Button certBtn;

    private TextView dayTv;

    private TextView nameTv;

    private TextView shenfenTv;

    private EditText phoneTv;

    private RelativeLayout dayLay;

    /**
     * Item index maps to a day: index 0 is "1" and index 30 is "31"; showDayDialog reads the
     * chosen entry back by index.
     */
    private String[] dayArray = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };

    private Button getCodeBtn;

    private EditText duanxinCodeEd;

    /**
     * Null whenever no countdown is running; set only in handleResult after a code is sent and
     * cleared in cancelTimerCount.
     */
    private TimerCount timerCount;

    private static final int MY_SCAN_REQUEST_CODE = 100;

    private static final String MY_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";

    public static String Horizontal = "HORIZONTAL"; // 横屏设置

    public static String Vertical = "VERTICAL"; // 竖屏设置



    private ImageView scanBtn;

    /**
     * Holds 100 through MY_SCAN_REQUEST_CODE; the scan flow below starts with OCR_BANK_CARD
     * instead.
     */
    private int REQUESTCODE_BANKCARD_SCAN = MY_SCAN_REQUEST_CODE;// 银行卡识别

    /**
     * gotoCardIo maps index 0 to a horizontal scan and index 1 to a vertical one.
     */
    private final String[] dayArr = { "横版银行卡", "竖版银行卡" };// 银行卡识别选择横竖版

    /**
     * Request code given to BankCardUtil.start and matched again in onActivityResult and in the
     * background task in doAsyncTask.
     */
    public static final int OCR_BANK_CARD = 20;// 银行卡识别

    /**
     * 根据获取的手机短信验证码
     */
    private String mobileMac = "";

    /**
     * 是否获取验证码成功，成功后才能进行提交操作
     */
    private boolean isGetMobileMacTag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView must run before
        // initData writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_cert);

        RennemexApplication app = (RennemexApplication) getApplication();
        app.addClass(CreditCardCertActivity.class);
        this.initTitle(R.string.title_new_add_card);
        initNetwork();

        initView();
        initData();
    }

    // 初始化View
    private void initView() {
        cardIdEd = (EditText) findViewById(R.id.et_cardid);
        this.scanBtn = (ImageView) findViewById(R.id.scanButton);
        this.scanBtn.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.et_name);
        shenfenTv = (TextView) findViewById(R.id.ed_shenfenid);
        phoneTv = (EditText) findViewById(R.id.phone);
        dayTv = (TextView) findViewById(R.id.tv_day);

        dayLay = (RelativeLayout) findViewById(R.id.lay_day);
        dayLay.setOnClickListener(this);

        certBtn = (Button) findViewById(R.id.btn_ok);
        certBtn.setOnClickListener(this);

        duanxinCodeEd = (EditText) findViewById(R.id.duanxinCodeEd);

        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);
    }

    // 初始化数据
    private void initData() {
        // mSettings is assigned here, and the later requests read BINDPHONENUM from it, so they
        // depend on initData having run first.
        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        nameTv.setText(mSettings.getString("realName", ""));
        shenfenTv.setText(mSettings.getString("usrIdentity", ""));

        // Prefilled with the bound phone but still editable, so the number sent as bankMobileNo
        // can differ from the mobileNo read from preferences.
        phoneTv.setText(mSettings.getString("BINDPHONENUM", ""));

        ToolsUtil tool = new ToolsUtil();
        tool.bankNumAddSpace(cardIdEd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btn_ok:
            certification();
            break;

        case R.id.scanButton:
            gotoCardIo();
            break;


        case R.id.getCodeBtn:
            // Checks short-circuit in this order: phone, card number, then name and ID. Only the
            // first failing check shows its toast; a bad phone number hides any card number error.
            String bankMobileNo = phoneTv.getText().toString().trim();
            String cardNo = cardIdEd.getText().toString().replaceAll(" ", "");
            if (checkBankMobileNo(bankMobileNo) && checkCardNo(cardNo)) {
                if(checkPersonInfo()){
                    getMobileMac(bankMobileNo);
                }else{
                    return;
                }
            } else {
                return;
            }
            break;
        case R.id.lay_day:
            showDayDialog();
            break;
        default:
            break;
        }
    }

    /**
     * 选择横竖版后启动银行卡识别
     */
    private void gotoCardIo() {
        // The picked orientation is passed as a JSON string, and the scan result comes back
        // through onActivityResult with request code 20.
        new AlertDialog.Builder(this).setItems(dayArr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    BankCardUtil.start(CreditCardCertActivity.this,
                            "{\"orientation\":\"HORIZONTAL\"}", CreditCardCertActivity.OCR_BANK_CARD);

                } else {
                    BankCardUtil.start(CreditCardCertActivity.this,
                            "{\"orientation\":\"VERTICAL\"}", CreditCardCertActivity.OCR_BANK_CARD);
                }
            }
        }).show();
    }

    private void showDayDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.msg_please_choose)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(dayArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing index 4, for example, shows "5日".
                        dayTv.setText(dayArray[which] + "日");
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 验证银行卡是否属于信用卡时，若该卡不属于信用卡，给出提示
     */
    private void showCardNoAcceptDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint_info)
                .setCancelable(false)
                .setMessage(R.string.hint_card_no_accept)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_change_card, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the code and cancelling the countdown also resets
                        // isGetMobileMacTag, so the user must request a new code for the
                        // replacement card.
                        cardIdEd.setText("");
                        duanxinCodeEd.setText("");
                        cancelTimerCount();//取消倒计时
                    }
                }).show();
    }

    /**
     * 认证要付费的提示信息
     */
    private void showBuyVerificationCountDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint_info)
                .setCancelable(false)
                .setMessage(msg)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_now_pay, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToBuyVerificationCount();
                    }
                }).show();
    }

    /**
     * 跳转到购买验证次数页面
     */
    private void goToBuyVerificationCount() {
        // The card number goes into the order description so the payment order is tied to the card
        // being verified.
        String cardNo = cardIdEd.getText().toString().replaceAll(" ", "");
        payInfo.setDoAction("RequestOrder");
        payInfo.setProductType("信用卡付费验证");
        payInfo.setMerchantId("0020000001");
        payInfo.setProductId("0000000000");
        payInfo.setOrderDesc(cardNo + "");
        //认证一次需要5块钱
        payInfo.setTransactAmount(MoneyEncoder.EncodeFormat("5"));

        Intent intent = new Intent();
        intent.setClass(this, CommonPayMethodActivity.class);
        intent.putExtra("payInfo", payInfo);
        // The payment page returns through onActivityResult with request code 0; a result code of
        // 128 closes this activity as well.
        startActivityForResult(intent, 0);
    }

    /**
     * 取消倒计时
     */
    private void cancelTimerCount(){
        // Reset first, so certification refuses to submit until a new code is requested.
        isGetMobileMacTag = false;
        if(timerCount != null){
            // cancel() stops further ticks but does not run onFinish, so onFinish is called
            // directly to restore the button text and re-enable the phone and card fields. The
            // null check lets this run repeatedly, for example from onError and again from
            // onDestroy.
            timerCount.cancel();
            timerCount.onFinish();
            timerCount = null;
        }
    }

    private void certification() {
        String cardNo = cardIdEd.getText().toString().replaceAll(" ", "");
        // 读取验证码的值
        String duanxinCode = duanxinCodeEd.getText().toString().trim();

        String bankMobileNo = phoneTv.getText().toString().trim();

        // The form is validated again because it may have changed since the code was sent; the
        // code request flag and the non-empty code are checked only after the fields pass.
        if(checkPersonInfo() && checkCardNo(cardNo) && checkCardNo(cardNo) && checkBankMobileNo(bankMobileNo)) {
            if (!isGetMobileMacTag) {
                toast(R.string.hint_duanxin_code);
                return;
            }
            if (duanxinCode.length() == 0) {
                toast(R.string.hint_duanxin_shuru_code);
                return;
            }
            //将获取的验证码赋值给mobileMac
            mobileMac = duanxinCode;

            // Saving does not happen here: it starts only when the CardAutoDiscern reply accepts
            // the card.
            queryCardAutoDiscern(cardNo);//验证卡是否属于信用卡

        }
    }

    /**
     * @return 如果信息全部输入则返回true,否则返回false
     */
    private boolean checkPersonInfo() {
        String name = nameTv.getText().toString().trim();
        String shenfen = shenfenTv.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.text_credit_card_holder_name_isnull), Toast.LENGTH_SHORT).show();
            return false;
        } else if (shenfen.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.hint_identity_isnull), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param cardNo
     * @return 如果信用卡号码正确，则返回true，否则返回false
     */
    private boolean checkCardNo(String cardNo) {
        // Only length is checked, after spaces are removed; "6225 8888 1234 5678" becomes 16
        // characters and passes, while a 19-digit number fails.
        if (cardNo.length() == 0) {
            Toast.makeText(this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_credit_card_id)), Toast.LENGTH_SHORT).show();
            return false;
        } else if (cardNo.length() < 15 || cardNo.length() > 16) {
            Toast.makeText(this, getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * @param bankMobileNo
     *            银行预留手机号
     * @return 如果信息全部输入则返回true,否则返回false
     */
    private boolean checkBankMobileNo(String bankMobileNo) {
        if (bankMobileNo.length() == 0) {
            toast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_phone_number)));
            return false;
        } else if (bankMobileNo.length() < 11) {
            toast(R.string.hint_phone_number_length_error);
            return false;
        } else if (!StringUtils.isMobileNO(bankMobileNo)) {
            toast(R.string.hint_phone_number_error);
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result from any launched screen is ignored before the other branches run.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // 128 from the payment page is passed up to this activity's caller before the activity
        // closes.
        if (resultCode == 128) {
            setResult(128);
            this.finish();
        } else if (data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");
            if (null != scanResult) {
                cardIdEd.setText(scanResult.getFormattedCardNumber());
            }
        } else if (requestCode == OCR_BANK_CARD) {
            // The bank card scan result is decoded off the main thread in doAsyncTask.
            doAsyncTask(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 异步处理银行卡识别结果
     */
    private void doAsyncTask(final int requestCode, final int resultCode, final Intent intent) {

        // BankCardUtil.getResult runs in doInBackground, and its string is parsed in result(),
        // which updates the card field.
        AppAsyncTask<Integer, Integer, String> task = new AppAsyncTask<Integer, Integer, String>();
        task.setListener(new AsyncTaskListener<Integer, String>() {
            @Override
            public void start() {

            }

            @Override
            public String doInBackground(Integer r) {
                String strResult = "";
                int requestCode = r.intValue();
                if (requestCode == OCR_BANK_CARD) {
                    // Only request code 20 reaches getResult; any other code leaves an empty
                    // string, which fails JSON parsing and shows the scan error toast.
                    strResult = BankCardUtil.getResult(CreditCardCertActivity.this, requestCode, resultCode, intent);
                }
                return strResult;
            }

            @Override
            public void update(int i) {
            }

            @Override
            public void result(String strResult) {
                try {
                    // Expects an object with "code" and "data"; "data" is itself a JSON string and
                    // is parsed a second time to read "cardNum".
                    JSONObject obj = new JSONObject(strResult);
                    if (obj != null) {
                        try {
                            String dataCode = obj.getString("code");
                            if ("0000".equals(dataCode)) { // 返回码
                                String data = obj.getString("data");
                                JSONObject cardObj = new JSONObject(data);
                                String strCardNumber = cardObj.getString("cardNum");
                                cardIdEd.setText(strCardNumber);
                                // Moves the cursor to the end of the inserted number.
                                cardIdEd.setSelection(cardIdEd.getText().length());
                            } else {
                                String data = obj.getString("data");
                                // When the code is not "0000", the "data" text is shown to the
                                // user as the error message.
                                toast(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("扫描错误！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("扫描错误！");
                }
            }
        });

        task.execute(requestCode);
    }

    private void queryCreditSave(String bankMobileNo, String realName, String accountNo, String verificationCode, String bankName, String bankId) {

        payInfo.setDoAction("CreditCardIdentificationSave");
        // Builds the save request. The verificationCode parameter carries the ID number field, and
        // mobileMac carries the SMS code typed in certification.
        AddHashMap("id", "-1");

        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("bankMobileNo", bankMobileNo);
        // Replaces the "•" character in the name with "·" before sending.
        AddHashMap("realName", realName.replace("•", "·"));
        AddHashMap("verificationCode", verificationCode);
        AddHashMap("accountNo", accountNo);
        AddHashMap("bankName", bankName);
        AddHashMap("bankId", bankId);
        // 验证码
        AddHashMap("mobileMac", mobileMac);
        startAction(getResources().getString(R.string.msg_wait_to_load), true);
    }

    private void getMobileMac(String bankMobileNo) {
        // The code is sent to the phone entered on the form, and sysType ties it to the later
        // CreditCardIdentificationSave request.
        payInfo.setDoAction("GetMobileMac");
        payInfo.setSysType("CreditCardIdentificationSave");
        AddHashMap("mobileNo", bankMobileNo);
        AddHashMap("appType", "CreditCardSave");
        AddHashMap("orderId", "");
        startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
    }

    @Override
    public void onAuthCodeResult(String authCode) {

    }

    // 信息预验证，判断银行卡号是否属于信用卡
    private void queryCardAutoDiscern(String cardNo) {

        payInfo.setDoAction("CardAutoDiscern");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("cardNo", cardNo);
        startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), true);

    }

    @Override
    public void onError(IpayXMLData mEXMLData, String result, String result_msg) {
        // The base class handles the error first; the checks below match only
        // CreditCardIdentificationSave replies.
        super.onError(mEXMLData, result, result_msg);
        if (mEXMLData == null) {
            return;
        }

        if("CreditCardIdentificationSave.Rsp".equals(mEXMLData.getApplication())){
            // Any failed save discards the entered code and ends the countdown, so a retry needs a
            // new code.
            duanxinCodeEd.setText("");
            cancelTimerCount();//取消倒计时
        }

        if ("CreditCardIdentificationSave.Rsp".equals(mEXMLData.getApplication()) && "NT20".equals(mEXMLData.getResultValue())) {
            // A failure with result value NT20 still takes the success path and finishes with
            // RESULT_OK.
            handleCreditCardIdentificationSave(mEXMLData);
        }

        //验证次数为0
        if ("CreditCardIdentificationSave.Rsp".equals(mEXMLData.getApplication()) && "NT21".equals(mEXMLData.getResultValue())) {
            // The server message is shown with a pay option that leads to
            // goToBuyVerificationCount.
            showBuyVerificationCountDialog(mEXMLData.getResultMessage());
        }

    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {

        String application = xmlData.getApplication();
        String resultValue = xmlData.getResultValue();
        // Only "0000" replies are dispatched; any other result value just shows the server
        // message.
        if ("0000".equals(resultValue)) {
            if ("CreditCardIdentificationSave.Rsp".equals(application)) {
                handleCreditCardIdentificationSave(xmlData);
            } else if ("CardAutoDiscern.Rsp".equals(application)) { // 处理 信息预验证，判断银行卡号是否属于信用卡
                handleCardAutoDiscern(xmlData);
            } else if ("GetMobileMac.Rsp".equals(application)) { // 处理短信验证码的返回结果
                toast(R.string.success_get_mac);
                isGetMobileMacTag = true;
                // Locking the phone and card fields keeps the submitted values matched to the code
                // that was sent, until the countdown ends.
                phoneTv.setEnabled(false);
                cardIdEd.setEnabled(false);
                // 开启倒计时
                timerCount = new TimerCount(60000, 1000);
                timerCount.start();
            }
        } else {
            toast(xmlData.getResultMessage() + "");
        }
    }

    /**
     * @param xmlData
     */
    private void handleCreditCardIdentificationSave(IpayXMLData xmlData) {
        // Returns the launching intent as the result; the reply data is not read.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the timer stops updating the button once the
        // activity is gone.
        cancelTimerCount();//取消倒计时
        super.onDestroy();
    }

    // 信息预验证，判断银行卡号是否属于信用卡
    private void handleCardAutoDiscern(IpayXMLData xmlData) {
        // The reply's JSON data is mapped to CardAutoDiscernModel. When it has no result bean
        // nothing happens, and no message is shown.
        CardAutoDiscernModel mode = JsonAdapter.getBaseBean(xmlData.getJSONData(), CardAutoDiscernModel.class);
        if (mode.getResultBean() != null) {
            // Only card type "03" continues to the save request; any other type shows
            // showCardNoAcceptDialog.
            if (TextUtils.equals("03", mode.getResultBean().getCardType())) {

                // The name and phone are sent as displayed, without trimming, unlike the trimmed
                // values checked in certification.
                String realName = nameTv.getText().toString();
                String verificationCode = shenfenTv.getText().toString();
                String accountNo = cardIdEd.getText().toString().replaceAll(" ", "");
                String bankMobileNo = phoneTv.getText().toString();
                String bankId = mode.getResultBean().getBankId();
                String bankName = mode.getResultBean().getBankName();

                queryCreditSave(bankMobileNo, realName, accountNo, verificationCode, bankName, bankId);
            } else {
                showCardNoAcceptDialog();
            }
        }
    }

    /**
     * Drives the get-code button during the wait. onTick disables it and shows the seconds left,
     * and onFinish restores it and unlocks the phone and card fields.
     */
    private class TimerCount extends CountDownTimer {

        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            getCodeBtn.setClickable(false);
            // Integer division truncates, so 42500 ms left shows "42秒".
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            ViewCompat.setBackground(getCodeBtn, (getResources().getDrawable(R.drawable.selector_gray_btn)));
        }

        @Override
        public void onFinish() {
            // Also runs when cancelTimerCount calls it directly, so all the restoring happens here
            // and not in cancel().
            getCodeBtn.setText(getResources().getString(R.string.get_duanxin_code));
            getCodeBtn.setClickable(true);
            // 重新获取验证码修改是否为可以输入状态
            phoneTv.setEnabled(true);
            cardIdEd.setEnabled(true);
            ViewCompat.setBackground(getCodeBtn, (getResources().getDrawable(R.drawable.selector_bule_btn)));
        }
    }
}
