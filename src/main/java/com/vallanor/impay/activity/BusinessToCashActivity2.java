/*
 * Runs a screen for withdrawing a merchant balance to a bank card. It reads the two balance caps
 * and the card from the launching intent, then uses the drawMoney extra to pick one of three
 * modes: publicPay, oncePay or the default. A text watcher keeps the fee and arrival labels and
 * the Next button in step with the typed amount, reading the shared cashType flag, where "1" means
 * a fee applies. On Next the amount is checked against a 10 yuan floor and the mode's cap, then
 * passed in a PayInfo to CommonPayOrderActivity2. onCreate runs getIntentData before initView,
 * because the watcher's empty-field branch reads cashAmt, and initView before initData, which
 * writes into the views.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ACache;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.view.LicaiProfitView;
import com.vallanor.impay.view.ViewCompat;
import com.vallanor.impay.xml.IpayXMLData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.simple.parser.ParseException;

//商户到卡提现
public class BusinessToCashActivity2 extends BaseActivity implements View.OnClickListener {
    private TextView mBankName;
    private TextView mBankAccount;
    private EditText mBandOutAmount;
    private ImageView mBarkIconImg;
    private LinearLayout mPoundageLay;// 手续费
    private TextView mFee;
    private TextView mRealAmount;// 实际到账金额
    private Button btn_next;
    private Context mContext;
    private LicaiProfitView mLicaiProfitView;

    /**
     * Balance from the "cashAmt" extra, decoded by MoneyEncoder and wrapped by the text_param1
     * format; callers strip "￥" and commas before showing or parsing it. It is the cap for
     * publicPay and the default mode.
     */
    private String cashAmt;
    /**
     * Cap for the oncePay mode, built the same way from the "cashAvailableAmt" extra.
     */
    private String cashAvailableAmt;
    /**
     * Mode selector from the intent: PUBLICPAY, ONCEPAY, or anything else (including null) for the
     * default mode.
     */
    private String drawMoney;// 提款类型
    private BankInfo bank = null;
    /**
     * Selector keys passed to getRealAmountOrFee to choose which of its two results is returned.
     */
    private static final String REALAMOUNT = "Amount";
    private static final String REALFEE = "Fee";
    private String realAmt;
    /**
     * Raw card query response from the intent; kept so it can be handed on to the card list
     * screen.
     */
    private String bankInfo;
    /**
     * "1" makes the watcher show a fee and a reduced arrival amount; "0" shows the typed amount as
     * the arrival amount. It is also forwarded to the order screen.
     */
    private String cashType = "0";// 提款类型：0--普通到卡（大额）
    public static final String PUBLICPAY = "publicPay";
    public static final String ONCEPAY = "oncePay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_to_cash2);
        mContext = this;

        RennemexApplication currentApp = (RennemexApplication) getApplication();
        currentApp.addClass(BusinessToCashActivity2.class);

        initNetwork();
        getIntentData();
        initView();
        initData();
    }

    TextView mBandOut;

    private void initView() {
        mBarkIconImg = (ImageView) findViewById(R.id.iv_bank_icon);
        mBankName = (TextView) findViewById(R.id.tv_bankName);
        mBankAccount = (TextView) findViewById(R.id.tv_bankAccount);
        mBandOutAmount = (EditText) findViewById(R.id.tv_band_out);
        mRealAmount = (TextView) findViewById(R.id.tv_RealAmount);
        mPoundageLay = (LinearLayout) findViewById(R.id.ly_poundage);
        mFee = (TextView) findViewById(R.id.tv_fee);
        mFee.setText("0.00元");

        findViewAndOnClick(this, R.id.ly_bank_item);
        findViewAndOnClick(this, R.id.tv_band_out_all);
        btn_next = (Button) findViewAndOnClick(this, R.id.btn_next);
        TextWatcher watcher = new textChange();// 输入小数点后两位限制
        mBandOutAmount.addTextChangedListener(watcher);
        // Runs while cashType still holds its default "0", so the watcher's empty branch shows the
        // cashAmt hint and disables Next until initData sets the real mode.
        mBandOutAmount.setText("");

        mLicaiProfitView = (LicaiProfitView) findViewById(R.id.lv_licai);
        mLicaiProfitView.setMoney(ACache.get(mContext).getAsString("totle_money"));

        // Tapping the profit view stores the "showLiCai" cache flag and closes this screen; the
        // view is hidden just below, so this only takes effect if something makes it visible
        // again.
        mLicaiProfitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ACache.get(BusinessToCashActivity2.this).put("showLiCai", "show");
                finish();

            }
        });

        mLicaiProfitView.setVisibility(View.GONE);
    }

    /**
     * In edit mode the card comes serialized in the intent; otherwise the first card in the parsed
     * bankInfo response is used. With no cards it shows a toast and returns early, so drawMoney is
     * never read, stays null, and initData falls back to the default mode.
     */
    private void getIntentData() {
        cashAmt = MessageFormat.format(getResources().getString(R.string.text_param1), MoneyEncoder.decodeFormat(getIntent()
                .getStringExtra("cashAmt")));
        cashAvailableAmt = MessageFormat.format(getResources().getString(R.string.text_param1),
                MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAvailableAmt")));

        boolean idEdit = getIntent().getBooleanExtra("edit", false);
        if (idEdit) {

            bank = (BankInfo) getIntent().getSerializableExtra("bank");

        } else {
            bankInfo = getIntent().getStringExtra("bankInfo");
            BankQueryResponseMessage capre = new BankQueryResponseMessage();
            try {
                // A parse failure is only printed; the card count check below still decides
                // whether a card is available.
                capre.parseResponse(bankInfo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (capre.getBankCount() == 0) {
                Toast.makeText(this, R.string.msg_error_no_card, Toast.LENGTH_SHORT).show();
                return;
            }

            bank = capre.getBankInfoList().get(0);
        }

        drawMoney = getIntent().getStringExtra("drawMoney");
    }

    private void initData() {

        if (bank != null) {
            mBankName.setText(bank.getBankName());
            // Shows only the last four characters of the account number, so the number must be at
            // least four characters long or substring throws.
            mBankAccount.setText("尾号"
                    + bank.getAccountNo().substring(bank.getAccountNo().length() - 4, bank.getAccountNo().length()));

            // getIdentifier returns 0 when no drawable named "bank_<id>" exists, which triggers
            // the generic "bank_000" icon.
            int id = getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", getPackageName());
            if (id == 0) {
                id = getResources().getIdentifier("bank_000", "drawable", getPackageName());
            }

            mBarkIconImg.setImageResource(id);
        }

        if (PUBLICPAY.equals(drawMoney)) {
            // 对公到卡显示
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_NORMAL);

            // Stores the active cap under "et_btcAmount_amount" in the shared settings; each of
            // the three branches writes the cap for its own mode.
            mSettings.edit().putString("et_btcAmount_amount", cashAmt).commit();
            initTitle(R.string.title_business_to_cash);
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_NORMAL);

            cashType = "0";
            mBandOutAmount.setHint("最多取" + cashAmt.replace("￥", "") + "元");

            mPoundageLay.setVisibility(View.GONE);
            mRealAmount.setText("0.00元");

            findViewById(R.id.tv_protocl).setVisibility(View.VISIBLE);
        } else if (ONCEPAY.equals(drawMoney)) {
            // 快速到卡显示，手续费
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_QUICK);

            mSettings.edit().putString("et_btcAmount_amount", cashAvailableAmt).commit();
            initTitle(R.string.title_business_to_cash1);
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_QUICK);

            cashType = "1";
            mBandOutAmount.setHint("最多取" + cashAvailableAmt.replace("￥", "") + "元");


            // Arrival amount for the full cashAmt, after the fee rule in getRealAmountOrFee.
            realAmt = getRealAmountOrFee(cashAmt.toString(), REALAMOUNT);


            mPoundageLay.setVisibility(View.VISIBLE);

            mRealAmount.setText("0.00元");

            findViewById(R.id.tv_show).setVisibility(View.VISIBLE);
        } else {
            // 普通到卡、普通提现显示
            mSettings.edit().putString("et_btcAmount_amount", cashAmt).commit();
            initTitle(R.string.title_business_to_cash);
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_NORMAL);

            cashType = "0";
            mBandOutAmount.setHint("最多取" + cashAmt.replace("￥", "") + "元");

            mPoundageLay.setVisibility(View.GONE);
            mRealAmount.setText("0.00元");
        }
    }

    /**
     * 输入小数点后两位
     */
    class textChange implements TextWatcher {

        /**
         * Keeps at most two decimals by dropping the last character. For example, "12.345" splits
         * into "12" and "345", so "12.34" is kept. Editing the Editable re-enters the watcher, and
         * text such as "12." splits into one part and is left alone.
         */
        @Override
        public void afterTextChanged(Editable edit) {
            String temp = edit.toString();

            if (temp.contains(".")) {
                String[] strings = temp.split("\\.");

                if (strings.length == 2) {
                    String decimals = strings[1];
                    int decimalsLength = decimals.length();

                    if (decimalsLength > 2) {
                        edit.delete(temp.length() - 1, temp.length());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            try {
                // In fee mode both labels are derived from the typed text, and an empty field
                // resets them to zero. In "0" mode the arrival label mirrors the formatted input.
                // Any exception is printed and the labels keep their previous text.
                if (cashType.equals("1")) {

                    if (cs.toString().length() == 0) {
                        mFee.setText("0.00元");
                        mRealAmount.setText("0.00元");
                    } else {
                        mFee.setText(MoneyEncoder.EncodeFormat(getRealAmountOrFee(cs.toString(), REALFEE)).replace("￥", "")
                                + "元");
                        mRealAmount.setText(MoneyEncoder.EncodeFormat(getRealAmountOrFee(cs.toString(), REALAMOUNT)).replace(
                                "￥", "")
                                + "元");
                    }

                } else {
                    mRealAmount.setText(MoneyEncoder.EncodeFormat(cs.toString()).replace("￥", "") + "元");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Next is enabled with the blue style only while the field has text. Clearing the
            // field disables it and restores the cap hint.
            boolean hasAmount = mBandOutAmount.getText().toString().length() > 0 ? true : false;
            if (hasAmount) {
                if (btn_next != null) {
                    mBandOutAmount.setHint("");
                    btn_next.setClickable(true);
                    btn_next.setTextColor(getResources().getColor(R.color.WHITE));
                    ViewCompat.setBackground(btn_next, getResources().getDrawable(R.drawable.selector_bule_btn));
                }
            } else {
                if (btn_next != null) {
                    // The emptied-field hint uses the cap of the current mode, as the initial
                    // hint does.
                    mBandOutAmount.setHint("最多取" + ("1".equals(cashType) ? cashAvailableAmt : cashAmt).replace("￥", "") + "元");
                    btn_next.setClickable(false);
                    btn_next.setTextColor(getResources().getColor(R.color.app_gray_efeff4));
                    ViewCompat.setBackground(btn_next, getResources().getDrawable(R.drawable.selector_gray_btn));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择银行卡
            case R.id.ly_bank_item:Intent it = new Intent(this, RecvBankListActivity.class);
            it.putExtra("realName", getIntent().getStringExtra("realName"));
            it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
            it.putExtra("bankInfo", bankInfo);
            it.putExtra("bindType", "01");
            it.putExtra("activityType", "business");
            startActivityForResult(it, 0);

            break;
            // 全部提现
            case R.id.tv_band_out_all:
                // Rebuilds both caps from the intent extras before filling the field with the full
                // amount for the current mode.
                cashAmt = MessageFormat.format(getResources().getString(R.string.text_param1),
                        MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAmt")));
                cashAvailableAmt = MessageFormat.format(getResources().getString(R.string.text_param1),
                        MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAvailableAmt")));

                if (PUBLICPAY.equals(drawMoney)) {// 普通到卡（大额）

                    cashType = "0";
                    // The "0" modes also set the arrival amount directly since no fee applies.
                    mBandOutAmount.setText(cashAmt.replace("￥", ""));
                    mRealAmount.setText(cashAmt.replace("￥", "") + "元");
                } else if (ONCEPAY.equals(drawMoney)) { // 快速到卡（小额）

                    cashType = "1";
                    // In oncePay mode the watcher alone computes the fee and arrival labels for
                    // the full available amount.
                    mBandOutAmount.setText(cashAvailableAmt.replace("￥", ""));

                    findViewById(R.id.tv_show).setVisibility(View.VISIBLE);
                } else {
                    cashType = "0";
                    mBandOutAmount.setText(cashAmt.replace("￥", ""));
                    mRealAmount.setText(cashAmt.replace("￥", "") + "元");
                }

                break;
            // 下一步
            case R.id.btn_next:
                doNextMethod();
                break;
        }
    }

    private void doNextMethod() {
        // The currency sign and commas are stripped only from this parsing copy. The empty check
        // and checkTransAmount below read the raw field text.
        String money = mBandOutAmount.getText().toString();// 提款金额
        LogUtil.printInfo(TAG, "money:" + money);

        if (money.startsWith("￥")) {
            money = money.replace("￥", "");
        }
        if (money.contains(",")) {
            money = money.replace(",", "");
        }
        if (mBandOutAmount.getText().toString().length() == 0) {
            Toast.makeText(
                    this,
                    MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
                            getResources().getString(R.string.hint_btc_amount)), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.checkTransAmount(mBandOutAmount.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Amounts under 10 clear the field and labels and stop. If parsing fails, the
                // exception is printed and the checks continue.
                if (Double.parseDouble(money) < 10.00d) {
                    Toast.makeText(this, "提款金额不能小于10元", Toast.LENGTH_SHORT).show();
                    mBandOutAmount.setText("");
                    mFee.setText("0.00元");
                    mRealAmount.setText("0.00元");
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                cashAmt = MessageFormat
                        .format(getResources().getString(R.string.text_param1), MoneyEncoder.decodeFormat(getIntent()
                                .getStringExtra("cashAmt")));
                cashAvailableAmt = MessageFormat.format(getResources().getString(R.string.text_param1),
                        MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAvailableAmt")));

                // Only the publicPay and oncePay modes compare the amount with their cap; the
                // default mode has no cap check here. Exceeding the cap resets the field and
                // labels.
                if (PUBLICPAY.equals(drawMoney)) {// 普通到卡（大额）

                    if (Double.parseDouble(money) > Double.parseDouble(cashAmt.replace("￥", "").replace(",", ""))) {
                        Toast.makeText(this, "请输入正确金额", Toast.LENGTH_SHORT).show();
                        mBandOutAmount.setText("");
                        mFee.setText("0.00元");
                        mRealAmount.setText("0.00元");
                        return;
                    }
                } else if (ONCEPAY.equals(drawMoney)) {
                    // 快速到卡（小额）

                    if (Double.parseDouble(money) > Double
                            .parseDouble(cashAvailableAmt.replace("￥", "").replace(",", ""))) {
                        Toast.makeText(this, "请输入正确金额", Toast.LENGTH_SHORT).show();
                        mBandOutAmount.setText("");
                        mFee.setText("0.00元");
                        mRealAmount.setText("0.00元");
                        return;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Normalises the field through MoneyEncoder.EncodeFormat (which also fires the
            // watcher). A result of exactly "0.00" is rejected with a toast.
            mBandOutAmount.setText(MoneyEncoder.EncodeFormat(mBandOutAmount.getText().toString()).replace("￥", ""));
            if (mBandOutAmount.getText().toString().equals("0.00")) {
                Toast.makeText(this, getResources().getString(R.string.msg_error_not_support_btc), Toast.LENGTH_SHORT)
                        .show();
            } else {

                // Remembers the submitted amount so it can be put back if the order screen returns
                // RESULT_CANCELED.
                bufferVal = mBandOutAmount.getText().toString();

                if (bank == null) {
                    Toast.makeText(this, R.string.msg_error_no_card, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Fills the shared payInfo from initNetwork with the cash action, selected card
                // and formatted amount. The order description is the phone number already held by
                // payInfo.
                payInfo.setDoAction("RenneMexCash");
                payInfo.setProductType("手机号提款");
                payInfo.setCardIdx(bank.getCardIdx());
                payInfo.setCardId(bank.getAccountNo());
                payInfo.setTransactAmount(mBandOutAmount.getText().toString());
                payInfo.setOrderDesc(payInfo.getPhoneNum());

                Intent intent = new Intent();
                intent.setClass(this, CommonPayOrderActivity2.class);
                intent.putExtra("payInfo", payInfo);
                intent.putExtra("cashType", cashType);
                intent.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
                // Forwards the arrival label text as shown, including its "元" suffix.
                intent.putExtra("realAmount", mRealAmount.getText().toString());
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Amount last sent to the order screen. It is empty when there is nothing to restore, and it
     * is cleared once restored.
     */
    private String bufferVal = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card list and order screen both use request code 0, so the branches are chosen
        // mainly by resultCode. RESULT_OK with data means a new card was picked, and the name is
        // shown through the text_param1 format.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                bank = (BankInfo) data.getSerializableExtra("bank");
                mBankName.setText(MessageFormat.format(getResources().getString(R.string.text_param1), bank.getBankName()));
                mBankAccount.setText("尾号"
                        + bank.getAccountNo()
                                .substring(bank.getAccountNo().length() - 4, bank.getAccountNo().length()));

                int id = getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", getPackageName());
                // Falls back to the generic "bank_000" icon when no drawable matches the bank id,
                // as in initData.
                if (id == 0) {
                    id = getResources().getIdentifier("bank_000", "drawable", getPackageName());
                    mBarkIconImg.setImageResource(id);
                } else {
                    id = getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", getPackageName());
                    mBarkIconImg.setImageResource(id);
                }


            }
        } else if (resultCode == 128) {

            // Result code 128 is passed back to this screen's caller, and this screen closes.
            setResult(128);
            finish();
        } else if (resultCode == 1 && requestCode == 0) {
            // Result 1 on request 0 reloads the card from the launching intent. Only edit mode
            // puts a "bank" extra there, so otherwise bank becomes null and Next will show the
            // no-card toast.
            bank = (BankInfo) getIntent().getSerializableExtra("bank");

        } else if (resultCode == RESULT_CANCELED && bufferVal.length() > 0) {

            // A cancel restores the amount saved by doNextMethod, which also re-runs the watcher
            // so the labels match it again.
            mBandOutAmount.setText("" + bufferVal);
            bufferVal = "";
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResult(IpayXMLData resultMsg) {

    }

    /**
     * Attaches this activity as the click listener and returns the view, so callers such as the
     * Next button setup can keep a reference.
     */
    private View findViewAndOnClick(Activity context, int id) {
        context.findViewById(id).setOnClickListener(this);
        return context.findViewById(id);
    }

    private void goToActivity(Context context, Class<?> cl) {

        Intent it = new Intent(context, cl);
        startActivity(it);
    }

    /**
     * 1、获取网络连接类的单例；2、初始化交易对象payInfo；3、获取存储在SharedPreferences中的IMEI号、IPAddress号、BINDPHONENUM;
     * 4、初始化网络请求参数列表；
     */
    @Override
    public void initNetwork() {

        // Called first from onCreate, so payInfo exists before doNextMethod fills it.
        HttpsUtils.getInstance();
        if (payInfo == null) {
            payInfo = new PayInfo();
        }

        payInfo.setIMEI(mSettings.getString("imei", ""));
        payInfo.setIPAddress(mSettings.getString("ip_address", ""));
        // A payInfo that reports it came from an SDK keeps its own phone number instead of the
        // stored bound phone.
        if (!payInfo.isFromSDK()) {
            payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
        }
        params = new ArrayList<>();
    }

    // 实际到账Amount，手续费Fee
    private String getRealAmountOrFee(String s, String type) {
        try {
            // s is reassigned before parsing, so the catch branch returns the input with "￥" and
            // commas removed.
            s = s.replace("￥", "").replaceAll(",", "");

            double money = Double.parseDouble(s.toString().replace("元", "").replace(",", ""));

            double fee = money * 0.0025;

            if (fee < 2) {
                fee = 2;
            }

            if (money - fee < 0) {
                return "0";
            }

            String result = "";
            if (REALAMOUNT.equals(type)) {
                // The fee is rounded down to two decimals before subtraction, so the arrival
                // amount plus the shown fee equals the input.
                result = moneyToFormat(money - Double.parseDouble(moneyToFormat(fee)));
            } else if (REALFEE.equals(type)) {
                result = moneyToFormat(Double.parseDouble(moneyToFormat(fee)));
            }

            return result.replace("￥", "");
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * Formats with two fixed decimals, no grouping separator, rounding toward negative infinity,
     * so 997.559 becomes "997.55".
     */
    private String moneyToFormat(double money) {
        DecimalFormat formater = new DecimalFormat("#.00");
        formater.setMaximumFractionDigits(2);
        formater.setGroupingSize(0);
        formater.setRoundingMode(RoundingMode.FLOOR);

        return formater.format(money);
    }

    boolean isfrist = false;

}
