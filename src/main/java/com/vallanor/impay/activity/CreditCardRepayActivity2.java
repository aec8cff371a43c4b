/*
 * Runs a credit card repayment screen: it shows the card's bank, holder, masked number, fee and
 * limits, checks the entered amount and identity number, and then builds an order and hands it to
 * CommonPayMethodActivity. Input arrives as intent extras from one of the two launch methods.
 * initData either renders a passed CreditCardQueryInfo at once or sends a QueryCreditCardInfo2
 * request, whose reply reaches setViewData through handleResult. setViewData stores the min and
 * max limits that check later reads, and may send a CardAutoDiscern request to fill in the bank
 * icon. Tapping next runs check and then gotoPay.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.CardAutoDiscernModel;
import com.vallanor.impay.data.CreditCardList;
import com.vallanor.impay.data.CreditCardModel;
import com.vallanor.impay.data.CreditCardQueryInfo;
import com.vallanor.impay.data.CreditCardQueryModel;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AmountUtils;
import com.vallanor.impay.utils.FormatUtils;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 信用卡还款
 *
 */
public class CreditCardRepayActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden in initView and shown only once setViewData has query data, so the form stays
     * invisible until card details exist.
     */
    private ScrollView rootLay;
    private EditText amountEd;
    private EditText identityEd;
    private TextView cardBankName;
    private TextView cardUserName;
    private TextView cardNum;
    private TextView feeTv;
    private TextView hintTv;
    private LinearLayout identityLay;
    private ImageView cardIconImg;
    private Button button;
    private CreditCardQueryInfo cardQueryInfo;
    /**
     * These string fields start as "" but are overwritten from intent extras in initData, so any
     * of them may become null when the launcher did not supply that extra.
     */
    private String userName = "";//信用卡人
    private String cardNo = "";//信用卡号
    private String lastDay = "";//还款日
    private String bankId = "";//从外部获取到的银行ID
    private String verificationCode = "";//身份证号
    /**
     * Set by setViewData from the query's limits after AmountUtils.changeF2Y conversion; they stay
     * empty when the query gives no limit, and check then skips that bound.
     */
    private String minRefundLimit = "";//最低还款
    private String maxRefundLimit = "";//最高还款
    /**
     * Sent as the last field of the order remark in gotoPay; initData falls back to "pay" when the
     * extra is missing or empty.
     */
    private String cardSource = "pay";//进入该界面的入口来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_repay2);
        // 将当前Activity添加进集合中，以备后用
        ((RennemexApplication) getApplication()).addClass(getClass());
        initTitle(R.string.title_credit_card_repay);
        // Must run before initData, which may immediately send a server query through the
        // inherited request helpers.
        initNetwork();
        initView();
        initData();
    }

    private void initView() {
        rootLay = (ScrollView) findViewById(R.id.rootLay);
        rootLay.setVisibility(View.GONE);
        cardIconImg = (ImageView) findViewById(R.id.iv_bank_icon);
        cardBankName = (TextView) findViewById(R.id.tv_cardname);
        cardUserName = (TextView) findViewById(R.id.tv_name);
        cardNum = (TextView) findViewById(R.id.tv_cardid);
        identityLay = (LinearLayout) findViewById(R.id.lay_identity);
        identityLay.setVisibility(View.GONE);
        identityEd = (EditText) findViewById(R.id.et_identity);
        // Together with cardIdTypeKeyListener this limits the identity field to at most 18
        // characters drawn from digits and X/x.
        identityEd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        identityEd.setKeyListener(cardIdTypeKeyListener);
        amountEd = (EditText) findViewById(R.id.et_amount);
        TextWatcher watcher = new textChange();
        amountEd.addTextChangedListener(watcher);
        feeTv = (TextView) findViewById(R.id.et_amount_extra);
        feeTv.setVisibility(View.GONE);
        hintTv = (TextView) findViewById(R.id.hint);
        button = (Button) findViewById(R.id.btn_next);
        button.setOnClickListener(this);
    }

    private void initData() {
        //从Intent中取出用户名、卡号、还款日等信息；若没有传入信用卡查询信息，则向服务器查询
        userName = getIntent().getStringExtra("UserName");
        cardNo = getIntent().getStringExtra("CardNo");
        lastDay = getIntent().getStringExtra("LastDay");
        bankId = getIntent().getStringExtra("BankId");
        verificationCode = getIntent().getStringExtra("VerificationCode");
        cardSource = getIntent().getStringExtra("CardSource");
        if (TextUtils.isEmpty(cardSource)) {
            cardSource = "pay";
        }
        cardQueryInfo = (CreditCardQueryInfo) getIntent().getSerializableExtra("creditCardQueryInfo");
        if (lastDay != null) {
            // Strips the day suffix so that, for example, "15日" becomes "15" before it is written
            // into the order comment.
            lastDay = lastDay.replace("日", "");
        }
        // The first launch variant passes query info and renders at once; the second does not, so
        // the details come from the server through handleResult.
        if (cardQueryInfo != null) {
            setViewData(cardQueryInfo, userName, cardNo);
        } else {
            queryCreditInfo(userName, cardNo);
        }


    }

    private void setViewData(CreditCardQueryInfo query, String userName, String cardNo) {
        if (query != null) {
            rootLay.setVisibility(View.VISIBLE);
            // With no bank id from the launcher, the icon is filled in later when the
            // CardAutoDiscern reply arrives in handleResult.
            if (!TextUtils.isEmpty(bankId)) {
                setBankIcon(bankId);
            } else {
                queryCardAutoDiscern(cardNo);
            }
            cardBankName.setText(query.getInstitutionName());
            cardUserName.setText("" + userName);
            // Shows only the last four digits, e.g. card number ending 1234 becomes "**** ****
            // **** 1234".
            cardNum.setText("**** **** **** " + cardNo.substring(cardNo.length() - 4, cardNo.length()));
            // An isLargeBank value of "1" makes the identity row visible, which in turn makes
            // check validate it and gotoPay include it in the order remark.
            if (TextUtils.equals(query.getIsLargeBank(), "1")) {
                identityLay.setVisibility(View.VISIBLE);
                // A number supplied by the launcher is filled in and locked, so the user cannot
                // edit it.
                if (!TextUtils.isEmpty(verificationCode)) {
                    identityEd.setText(verificationCode);
                    identityEd.setFocusable(false);
                    identityEd.setEnabled(false);
                }
            } else {
                identityLay.setVisibility(View.GONE);
            }
            // A fee of exactly "0", null or empty hides the fee row.
            if (!TextUtils.isEmpty(query.getFee()) && !TextUtils.equals(query.getFee(), "0")) {
                // The "+" prefix is kept in the text; gotoPay later adds this text to the amount,
                // and BigDecimal accepts a leading plus sign.
                feeTv.setVisibility(View.VISIBLE);
                feeTv.setText("+" + query.getFee());
            } else {
                feeTv.setVisibility(View.GONE);
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("温馨提示:");
            if (!TextUtils.isEmpty(query.getFee()) && !TextUtils.equals(query.getFee(), "0")) {
                buffer.append("该银行卡还款收取手续费" + query.getFee() + "元/笔;");
            }
            if (!TextUtils.isEmpty(query.getMinRefundLimit())) {
                try {
                    // A failed conversion is only logged, leaving the field unchanged and dropping
                    // this part of the hint.
                    minRefundLimit = AmountUtils.changeF2Y(query.getMinRefundLimit());
                    buffer.append("最低还款" + addUnit(minRefundLimit) + "/笔;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(query.getMaxRefundLimit())) {
                try {
                    maxRefundLimit = AmountUtils.changeF2Y(query.getMaxRefundLimit());
                    buffer.append("最高还款" + addUnit(maxRefundLimit) + "/笔;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(query.getRemark())) {
                buffer.append(query.getRemark() + ",");
            }
            if (!TextUtils.isEmpty(query.getRecordedDate())) {
                buffer.append("" + query.getRecordedDate());
            }
            // The hint is shown only when at least one limit line was added; fee, remark or date
            // alone leave it hidden.
            if (buffer.toString().contains("最低还款") || buffer.toString().contains("最高还款")) {
                hintTv.setText("" + buffer.toString());
                hintTv.setVisibility(View.VISIBLE);
            } else {
                hintTv.setVisibility(View.GONE);
            }
        }
    }

    private void setBankIcon(String bankId) {
        // 显示银行头像
        int imgId = getResources().getIdentifier("bank_" + bankId, "drawable", getPackageName());
        if (imgId == 0) {
            imgId = getResources().getIdentifier("bank_" + "000", "drawable", getPackageName());
        }
        if (cardIconImg != null) {
            cardIconImg.setImageResource(imgId);
        }
    }

    private void queryCreditInfo(String realName, String accountNo) {
        // The action name is echoed back as "QueryCreditCardInfo2.Rsp", which is how handleResult
        // routes the reply.
        payInfo.setDoAction("QueryCreditCardInfo2");
        payInfo.setOrderDesc(accountNo);
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        // Swaps the "•" separator in the name for "·" before sending.
        AddHashMap("realName", realName.replace("•", "·"));
        AddHashMap("accountNo", accountNo);
        startAction(getResources().getString(R.string.msg_wait_to_query), true);
    }

    private void queryCardAutoDiscern(String accountNo) {
        payInfo.setDoAction("CardAutoDiscern");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("cardNo", accountNo);
        startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), true);
    }

    private void gotoPay() {
        // 组装还款订单信息并跳转到支付方式选择界面
        String sumAmount = "";
        // A visible fee row means a non-zero fee, so the total is the amount plus the fee, e.g.
        // "100.5" + "+2" gives "102.5".
        if (feeTv.getVisibility() == View.VISIBLE) {
            sumAmount = add(amountEd.getText().toString(), feeTv.getText().toString());
        } else {
            sumAmount = amountEd.getText().toString();
        }
        payInfo.setDoAction("RequestOrder");
        payInfo.setProductType("信用卡还款");
        payInfo.setMerchantId("0002000001");
        payInfo.setProductId("0000000000");
        payInfo.setCardType("online");
        payInfo.setProductId("0000000000");
        StringBuffer buffer = new StringBuffer();
        // The remark is pipe-delimited: with name NAME, lastDay "15", no identity row and source
        // "pay" the result is "NAME,,,,15|||pay|".
        buffer.append(userName + ",,,,");
        if (!TextUtils.isEmpty(lastDay)) {
            payInfo.setComment(lastDay);
            buffer.append(payInfo.getComment() + "|");
        } else {
            buffer.append("|");
        }
        if (identityLay.getVisibility() == View.VISIBLE) {
            buffer.append("|" + identityEd.getText().toString());
        } else {
            buffer.append("|");
        }
        buffer.append("|" + cardSource + "|"); //入口来源
        payInfo.setOrderRemark(buffer.toString());
        payInfo.setOrderDesc(cardNo);
        payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(sumAmount));
        Intent intent = new Intent();
        intent.setClass(this, CommonPayMethodActivity.class);
        intent.putExtra("payInfo", payInfo);
        // The payment screen's result comes back through onActivityResult, which closes this
        // screen on codes 128 and 129.
        startActivityForResult(intent, 0);
    }

    /**
     * 对手续费和还款总额进行相加
     *
     * @param amount
     * @param fee
     * @return
     */
    private String add(String amount, String fee) {
        // Both strings must be valid decimal text, or the BigDecimal constructor throws
        // NumberFormatException.
        BigDecimal amountValue = new BigDecimal(amount);
        BigDecimal feeValue = new BigDecimal(fee);
        return amountValue.add(feeValue).toString();
    }

    /**
     * Formats an amount for display by whole units: 9999 gives "9999元", while 25000 gives "2万元"
     * because integer division drops the remainder; text that does not parse as an int leaves sum
     * at 0.
     */
    private String addUnit(String amount) {
        int sum = 0;
        String result = "";
        try {
            sum = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (sum < 10000) {
            result = sum + "元";
        } else {
            sum /= 10000;
            result = sum + "万元";
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (check()) {
                    gotoPay();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when card details are shown, any visible identity number passes
     * FormatUtils.isIndetityCard, the amount is non-empty and not ".", and the amount is within
     * whichever limits were set; every failure shows a toast and returns false.
     */
    private boolean check() {
        boolean result = false;
        String amount = amountEd.getText().toString();
        // The name and card views holding the template formatted with an empty argument are
        // treated as the sign that no card details have been filled in yet.
        if ((cardUserName.getText().toString()).equals(MessageFormat.format(getResources()
                .getString(R.string.text_real_name), "")) || (cardNum.getText().toString())
                .equals(MessageFormat.format(getResources()
                        .getString(R.string.text_credit_card_id), ""))) {
            Toast.makeText(this, R.string.hint_please_choose_bank_info_first,
                    Toast.LENGTH_SHORT).show();
        } else {

            if (identityLay.getVisibility() == View.VISIBLE) {
                String odentityNo = identityEd.getText().toString();
                if (!FormatUtils.isIndetityCard(odentityNo)) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.hint_repay_shenfenid),
                            Toast.LENGTH_SHORT).show();
                    return result;
                }
            }
            // An empty amount or a lone "." is rejected here.
            if (amount.length() == 0 || TextUtils.equals(amount, ".")) {
                Toast.makeText(this, MessageFormat.format(
                                getResources()
                                        .getString(R.string.hint_sth_is_null), getResources()
                                        .getString(R.string.hint_repay_amount)),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The limits and the amount are compared as doubles, e.g. a minimum of "50"
                // rejects an amount of "49.99".
                if (!TextUtils.isEmpty(minRefundLimit)
                        && (Double.parseDouble(minRefundLimit) > Double.parseDouble(amount))) {
                    Toast.makeText(this, MessageFormat.format(
                                    getResources()
                                            .getString(R.string.hint_repay_amount_min),
                                    addUnit(minRefundLimit)),
                            Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(maxRefundLimit)
                        && (Double.parseDouble(maxRefundLimit) < Double
                        .parseDouble(amount))) {
                    Toast.makeText(this, MessageFormat.format(
                                    getResources()
                                            .getString(R.string.hint_repay_amount_max),
                                    addUnit(maxRefundLimit)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Searches the bank list cached as JSON in the "SETTINGINFOS" preferences for an exact bank
     * name match, and returns "0000" when nothing matches or the cached data cannot be read.
     */
    private String getCaheBankIdByBankName(String bankName) {
        String bankId = "0000";
        ArrayList<CreditCardList> mCreditCardList = new ArrayList<CreditCardList>();
        SharedPreferences mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        String bankData = mSettings.getString(Constants.bankHeadListString, "");
        try {

            CreditCardModel baseModel = JsonAdapter.getBaseBean(bankData, CreditCardModel.class);
            mCreditCardList = (ArrayList<CreditCardList>) baseModel.getResultBean();
            for (int i = 0; i < mCreditCardList.size(); i++) {
                if (TextUtils.equals(bankName, mCreditCardList.get(i).getBankName())) {
                    return mCreditCardList.get(i).getBankId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bankId;
    }

    /**
     * Limits the amount field to at most two decimal places by trimming as the user types.
     */
    class textChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /**
             * 删除“.”后面超过2位后的数据
             */
            String temp = s.toString();
            if (temp.contains(".")) {
                String[] strings = temp.split("\\.");
                // Splitting "12." gives one element, because trailing empty strings are dropped,
                // so only text with digits after a single dot reaches the length test.
                if (strings.length == 2) {
                    String decimals = strings[1];
                    int decimalsLength = decimals.length();
                    if (decimalsLength > 2) {
                        // Removes only the last character, e.g. "12.345" becomes "12.34"; the edit
                        // fires afterTextChanged again, which re-checks the shorter text.
                        s.delete(temp.length() - 1, temp.length());
                    }
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 128 and 129 from the payment screen are handed to this screen's caller and this
        // screen finishes; any other code leaves it open.
        if (128 == resultCode) {
            setResult(128);
            finish();
        } else if (129 == resultCode) {
            setResult(129);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {
        String application = xmlData.getApplication();
        String resultValue = xmlData.getResultValue();
        // Only a "0000" result is processed; any other result leaves the screen as it is.
        if (TextUtils.equals("0000", resultValue)) {

            if (TextUtils.equals("QueryCreditCardInfo2.Rsp", application)) {

                CreditCardQueryModel model = JsonAdapter.getBaseBean(xmlData.getJSONData(), CreditCardQueryModel.class);
                if (model != null) {
                    // The first entry in the result list is taken as this card's query info.
                    CreditCardQueryInfo query = model.getResultBean().get(0);
                    setViewData(query, userName, cardNo);
                }
            } else if (TextUtils.equals("CardAutoDiscern.Rsp", application)) { //银行卡自动识别
                CardAutoDiscernModel model = JsonAdapter.getBaseBean(xmlData.getJSONData(), CardAutoDiscernModel.class);
                // The icon is replaced only when the reply carries a bank id, and that id is also
                // kept in bankId.
                if (model.getResultBean() != null && model.getResultBean().getBankId() != null) {
                    bankId = model.getResultBean().getBankId();
                    setBankIcon(bankId);
                }
            }
        }
    }

    /**
     * 点击跳转到该界面
     *
     * @param context
     * @param cardQueryInfo
     * @param userName
     * @param cardNo
     * @param lastDay
     * @param requestCode
     */
    public static void launch(Context context, CreditCardQueryInfo cardQueryInfo, String userName, String cardNo, String lastDay, int requestCode) {
        // This variant carries query info and uses startActivityForResult, so context must be a
        // FragmentActivity for the cast to succeed.
        Intent intent = new Intent(context, CreditCardRepayActivity2.class);
        intent.putExtra("creditCardQueryInfo", cardQueryInfo);
        intent.putExtra("UserName", userName);
        intent.putExtra("CardNo", cardNo);
        intent.putExtra("LastDay", lastDay);
        ((FragmentActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 点击跳转到该界面
     *
     * @param context
     * @param userName
     * @param cardNo
     * @param bankId           银行ID
     * @param verificationCode 身份证
     * @param cardSource       点击那個入口進來
     */
    public static void launch(Context context, String userName, String cardNo, String bankId, String verificationCode, String cardSource) {
        // This variant passes no query info, so initData always sends the server query, and it
        // starts the screen without asking for a result.
        Intent intent = new Intent(context, CreditCardRepayActivity2.class);
        intent.putExtra("UserName", userName);
        intent.putExtra("CardNo", cardNo);
        intent.putExtra("BankId", bankId);
        intent.putExtra("VerificationCode", verificationCode);
        intent.putExtra("CardSource", cardSource);
        context.startActivity(intent);
    }

    /**
     * Accepts only digits and X/x in the identity field, and reports a plain text input type.
     */
    NumberKeyListener cardIdTypeKeyListener = new NumberKeyListener() {
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars() {
            char[] data = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
                    'X', 'x'};
            return data;
        }
    };
}
