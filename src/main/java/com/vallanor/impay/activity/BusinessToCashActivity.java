/*
 * Lets a merchant ask for a cash withdrawal by showing the payee name, a bound bank card and an
 * amount that can be edited; in quick mode it also works out the net amount after a fee. onCreate
 * reads the amounts, card data and mode from the launching intent. It then takes either the card
 * passed in for editing or the first card parsed from the bank query reply, and fills the views.
 * From then on a text watcher on the amount box keeps the shared fields cashType, cashAmt and
 * realAmt current. The next button checks the amount and card, fills the inherited payInfo and
 * opens CommonPayOrderActivity, while the card row opens RecvBankListActivity; both use request
 * code 0 and their replies come back through onActivityResult.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.json.simple.parser.ParseException;

/**
 * 提现申请页面
 */
public class BusinessToCashActivity extends BaseActivity {
    /**
     * Values of the "drawMoney" intent extra that onCreate compares against to choose quick or
     * normal withdrawal; any other value falls back to normal.
     */
    public static final String ONCEPAY = "oncePay"; // 快速提款
    public static final String PUBLICPAY = "publicPay";// 普通提款
    private ButtonOnClickListener listener_btn = null;
    private EditText et_btcAmount;
    private TextView tv_RealAmount;// 实际到帐金额
    private Button btn_next;// 下一步
    private TextView tv_realName;// 提款人
    private TextView tv_btcAmount;// 提款金额
    /**
     * Net amount produced by getRealAmount; it is only set in quick mode and stays null in normal
     * mode.
     */
    private String realAmt;// 实际到帐金额
    /**
     * Requested amount, first the text_param1 template around the decoded "cashAmt" extra, later
     * overwritten with the MoneyEncoder-formatted box text by the quick branch and the text
     * watcher.
     */
    private String cashAmt;
    /**
     * Available balance built the same way from "cashAvailableAmt"; it is also the fallback when
     * the amount is restored after a cancelled page.
     */
    private String cashAvailableAmt;
    private TextView tv_bankName;// 银行卡名称
    private TextView tv_bankAccount;// 银行卡号
    private ImageView iv_bank_icon;// 银行卡图标
    /**
     * Raw bank query reply taken from the intent and handed on to RecvBankListActivity; it stays
     * null when the page is opened in edit mode.
     */
    private String bankInfo;// 银行卡信息报文
    private BankInfo bank = null;// 手机支付银行对象信息
    private TextView tv_btc_notice;
    /**
     * Read by the amount watcher to decide whether a fee is taken, and passed on to the
     * confirmation page as the "cashType" extra.
     */
    private String cashType = "0";// 提款类型 1:快速到账 0：普通

    /**
     * 获得从其他Activity中获得的结果值在这里给出
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK comes from the card list page with the picked card in the "bank" extra, and
        // that card replaces the one the next button will use.
        if (resultCode == RESULT_OK) { // 提款人信息和银行卡 Activity返回结果后的处理
            if (data != null) {
                bank = (BankInfo) data.getSerializableExtra("bank");

                // Unlike onCreate, the account number here goes through the text_param1 template
                // rather than StringUtils.disposeBankAccount.
                tv_bankName.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
                        bank.getBankName()));// 银行卡名称
                tv_bankAccount.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
                        bank.getAccountNo()));// 银行卡号
                /**
                 * 设置银行卡图标
                 */
                int id = getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable named bank_<bankId> exists, so unknown
                // banks fall back to the bank_000 icon instead of passing 0 to setImageResource.
                if (id == 0) {
                    id = getResources().getIdentifier("bank_" + "000", "drawable", getPackageName());
                }
                iv_bank_icon.setImageResource(id);
            }
        } else if (resultCode == 128) {
            // Result code 128 is handed on unchanged to whoever started this page, and then this
            // page finishes.
            setResult(128);
            finish();
        } else // 输入提款金额和密码 Activity返回结果后的处理
        if (resultCode == 1 && requestCode == 0) {
            // 获取银行卡信息
            bank = (BankInfo) getIntent().getSerializableExtra("bank");
        }

        else if (resultCode == RESULT_CANCELED) {
            // Restores the prompt amount that onCreate saved in mSettings, or the available
            // balance if none is saved; the watcher is already attached, so each setText here also
            // recomputes cashAmt and the shown real amount.
            et_btcAmount.setText(mSettings.getString("et_btcAmount_amount", cashAvailableAmt)); // 提示金额
            et_btcAmount.setText(MoneyEncoder.EncodeFormat(et_btcAmount.getText().toString()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_to_cash);

        ((RennemexApplication) this.getApplication()).addClass(BusinessToCashActivity.class);
        /**
         * 初始化网络通信设置
         */
        initNetwork();
        // This general withdrawal instruction code is replaced below by the normal or quick code
        // chosen from drawMoney.
        showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_ALL);
        /**
         * 初始化按钮监听
         */
        listener_btn = new ButtonOnClickListener();
        /**
         * 收款人姓名
         */
        tv_realName = (TextView) findViewById(R.id.tv_realName);
        // This label is set again from the raw extra, without the template, once a card is known.
        tv_realName.setText(MessageFormat.format(getResources().getString(R.string.text_param1), getIntent()
                .getStringExtra("realName")));
        tv_btcAmount = (TextView) findViewById(R.id.tv_cashAmount);
        /**
         * 提款金额(提款金额)
         */
        cashAmt = MessageFormat.format(getResources().getString(R.string.text_param1),
                MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAmt")));
        /**
         * 可用余额
         */
        cashAvailableAmt = MessageFormat.format(getResources().getString(R.string.text_param1),
                MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAvailableAmt")));
        LogUtil.printInfo("cashAmt:" + cashAmt);
        LogUtil.printInfo("cashAvailableAmt:" + cashAvailableAmt);

        tv_btcAmount.setText(cashAmt);

        /**
         * 银行卡名称
         */
        tv_bankName = (TextView) findViewById(R.id.tv_bankName);
        // The card name and number start as the template with an empty value and stay that way
        // until a card is chosen below.
        tv_bankName.setText(MessageFormat.format(getResources().getString(R.string.text_param1), ""));
        /**
         * 银行卡号
         */
        tv_bankAccount = (TextView) findViewById(R.id.tv_bankAccount);
        tv_bankAccount.setText(MessageFormat.format(getResources().getString(R.string.text_param1), ""));
        /**
         * 银行卡图标
         */
        iv_bank_icon = (ImageView) findViewById(R.id.iv_bank_icon);
        /**
         * 提款金额(实际提款的金额，会在这个金额上进行处理)
         */
        et_btcAmount = (EditText) findViewById(R.id.et_amount);
        // These starting values are overwritten by the drawMoney branch further down.
        et_btcAmount.setText(cashAvailableAmt);
        /**
         * 实际到帐的金额，和上面的金额(实际提款金额)是相互关联的。
         */
        tv_RealAmount = (TextView) findViewById(R.id.tv_RealAmount);
        tv_RealAmount.setText(cashAvailableAmt);
        /**
         * 提交按钮
         */
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(listener_btn);
        /**
         * 将提示文本隐藏起来，只有快速提款的时候，才显示出来
         */
        findViewById(R.id.tv_show).setVisibility(View.INVISIBLE);
        /**
         * 选择银行卡
         */
        findViewById(R.id.ll_btc_item).setOnClickListener(listener_btn);
        // When edit is true the caller passes the card in the "bank" extra; otherwise the card
        // comes from the bank query reply in "bankInfo".
        boolean isEdit = getIntent().getBooleanExtra("edit", false);
        LogUtil.printInfo("idEdit:" + isEdit);
        if (isEdit) {// 修改取现卡
            bank = (BankInfo) getIntent().getSerializableExtra("bank");
        } else {// 如果没有设置银行卡，则默认选择第一张（带出卡图、卡号、银行名称卡）银行卡信息
            bankInfo = getIntent().getStringExtra("bankInfo");
            BankQueryResponseMessage bankResponse = new BankQueryResponseMessage();
            try {
                // A ParseException is only printed, and execution goes on to the card count check.
                bankResponse.parseResponse(bankInfo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (bankResponse.getBankCount() == 0) {
                // Returning here skips the card display, the drawMoney setup and the amount
                // watcher, so the page keeps its starting values.
                Toast.makeText(this, R.string.msg_error_no_card, Toast.LENGTH_SHORT).show();
                return;
            }
            // 默认选择第一张
            bank = bankResponse.getBankInfoList().get(0);
        }

        // bank can still be null in edit mode if the extra was missing; in that case the card
        // views keep their empty template text.
        if (bank != null) {
            /** 收款姓名 **/
            tv_realName.setText(getIntent().getStringExtra("realName"));
            /* 获取银行卡名称 */
            tv_bankName.setText(bank.getBankName());
            /* 获取银行卡号 */
            tv_bankAccount.setText(StringUtils.disposeBankAccount(bank.getAccountNo()));
            /**
             * 设置银行卡图标
             */
            int id = getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", getPackageName());
            // Same icon lookup and bank_000 fallback as in onActivityResult.
            if (id == 0) {
                id = getResources().getIdentifier("bank_" + "000", "drawable", getPackageName());
            }
            iv_bank_icon.setImageResource(id);
        }

        String drawMoney = getIntent().getStringExtra("drawMoney");
        // The prompt amount stored under et_btcAmount_amount is what onActivityResult puts back
        // after a cancel. Normal mode stores and shows the requested amount with no fee, so the
        // real amount equals it.
        if (PUBLICPAY.equals(drawMoney)) { // 普通提款
            mSettings.edit().putString("et_btcAmount_amount", cashAmt).commit(); // 提示金额
            initTitle(R.string.title_business_to_cash);
            // The watcher is attached only after this block, so these setText calls recompute
            // nothing, and the labels must be filled in by hand.
            et_btcAmount.setText(cashAmt); // 提示金额
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_NORMAL);
            cashType = "0";
            tv_btcAmount.setText(cashAmt); // 提款金额
            tv_RealAmount.setText(cashAmt); // 实际到账金额

        } else if (ONCEPAY.equals(drawMoney)) { // 快速提款
            // Quick mode starts from the available balance and shows the net amount after the fee
            // from getRealAmount.
            mSettings.edit().putString("et_btcAmount_amount", cashAvailableAmt).commit(); // 提示金额
            initTitle(R.string.title_business_to_cash1);
            et_btcAmount.setText(cashAvailableAmt); // 提示金额
            // cashAmt is re-encoded from the box text, and getRealAmount strips any ￥ sign and
            // commas from it before parsing.
            cashAmt = MoneyEncoder.EncodeFormat(et_btcAmount.getText().toString());
            findViewById(R.id.tv_notice).setVisibility(View.VISIBLE);
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_QUICK);
            cashType = "1";
            tv_btcAmount.setText(cashAvailableAmt); // 提款金额
            realAmt = getRealAmount(cashAmt.toString());
            tv_RealAmount.setText(realAmt);// 实际到账金额

            findViewById(R.id.tv_show).setVisibility(View.VISIBLE);
        } else { // 默认普通提款
            // Any other drawMoney value, including a missing extra, behaves exactly like the
            // normal branch.
            mSettings.edit().putString("et_btcAmount_amount", cashAmt).commit(); // 提示金额
            initTitle(R.string.title_business_to_cash);
            et_btcAmount.setText(cashAmt); // 提示金额
            showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_NORMAL);
            cashType = "0";
            tv_btcAmount.setText(cashAmt); // 提款金额
            tv_RealAmount.setText(cashAmt); // 实际到账金额
        }

        et_btcAmount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every change, including programmatic setText calls; quick mode recalculates
            // the net amount, and normal mode mirrors the re-encoded entry.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (cashType.equals("1")) {
                        realAmt = getRealAmount(s.toString());
                        cashAmt = MoneyEncoder.EncodeFormat(s.toString());
                        tv_RealAmount.setText(realAmt);
                    } else {
                        cashAmt = MoneyEncoder.EncodeFormat(s.toString());
                        tv_RealAmount.setText(cashAmt);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 快速提款 提款金额和实际到帐金额的判断处理
     * 
     * @param num
     *            提款金额
     * @return
     */
    private String getRealAmount(String num) {
        String result = "";
        try {
            // Removes the ￥ sign and thousands separators so parseDouble can read the text; for
            // example "￥1,000.00" becomes "1000.00".
            num = num.replace("￥", "").replaceAll(",", "");
            double num_2 = Double.parseDouble(num.toString());
            // The fee is 0.25% with a floor of 2. For 1000 the fee is 2.5 and the net is 997.5,
            // shown as 997.50; for 500 the fee of 1.25 is raised to 2, giving 498.00.
            double tmpResult = num_2 * 0.0025;// 提款乘以0.25%,求取手续费
            if (tmpResult < 2) { // 手续费最低2元
                tmpResult = 2;
            }
            num_2 = num_2 - tmpResult; // 提款金额减去提款手续费

            // Amounts below 2 leave nothing once the minimum fee is taken (1 gives -1), so they
            // are shown as "-" instead of a negative figure.
            if (num_2 < 0) {// 提款减去手续费后的金额
                result = "-";
            } else {
                // The #.00 pattern keeps exactly two decimals before MoneyEncoder formats the
                // text.
                DecimalFormat df = new DecimalFormat("#.00");
                result = MoneyEncoder.EncodeFormat(df.format(num_2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On text that will not parse, this returns the stripped text rather than an amount,
            // so the label shows the raw entry; for null input it returns null.
            return num;
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void handleResult(IpayXMLData mEXMLData) {

    }

    @Override
    protected void onDestroy() {
        clear();
        listener_btn = null;
        super.onDestroy();
    }

    /**
     * Handles both clicks on this page, the next button and the card row, and tells them apart by
     * view id.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_next) {// 点击进入下一步
                String money = et_btcAmount.getText().toString();
                LogUtil.printInfo(TAG, "money:" + money);
                // money loses the ￥ sign only for the minimum check; the other checks below read
                // the box text directly.
                if (money.startsWith("￥")) {
                    money = money.replace("￥", "");
                }
                if (et_btcAmount.getText().toString().length() == 0) { // 校验输入金额是否为空

                    Toast.makeText(
                            BusinessToCashActivity.this,
                            MessageFormat.format(
                                    getResources().getString(R.string.hint_sth_is_null),
                                    getResources().getString(R.string.hint_btc_amount)),
                            Toast.LENGTH_SHORT).show();

                } else if (!StringUtils.checkTransAmount(et_btcAmount.getText().toString())) { // 校验输入金额是否超限
                    Toast.makeText(BusinessToCashActivity.this,
                            getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT).show();

                } else {
                    // Entries below 10 are rejected. Text that parseDouble cannot read, such as a
                    // value with commas, throws here; the error is only printed, and the code
                    // moves on to the checks below.
                    try {
                        // 判断输入提款金额是否小于10元
                        if (Double.parseDouble(money) < 10d) {
                            Toast.makeText(BusinessToCashActivity.this, "提款金额至少10元", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rewriting the box in MoneyEncoder format also fires the watcher, so cashAmt
                    // and the real amount follow the final text.
                    et_btcAmount.setText(MoneyEncoder.EncodeFormat(et_btcAmount.getText().toString()));
                    // An amount that formats to ￥0.00 is refused with its own message.
                    if (et_btcAmount.getText().toString().equals("￥0.00")) {
                        Toast.makeText(BusinessToCashActivity.this,
                                getResources().getString(R.string.msg_error_not_support_btc), Toast.LENGTH_SHORT).show();
                    } else {
                        // bank is null when no card could be loaded, and a card is needed for the
                        // card index and number below.
                        if (bank == null) {
                            Toast.makeText(BusinessToCashActivity.this, R.string.msg_error_no_card,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 设置交易种类
                        payInfo.setDoAction("RenneMexCash");
                        payInfo.setProductType("手机号提款");
                        payInfo.setCardIdx(bank.getCardIdx());
                        payInfo.setCardId(bank.getAccountNo());
                        payInfo.setTransactAmount(et_btcAmount.getText().toString());
                        payInfo.setOrderDesc(payInfo.getPhoneNum());
                        // 跳转到下个页面之前，需要将第一个页面传递过来的值与当前页面进行合并
                        Intent intent = new Intent();
                        intent.setClass(BusinessToCashActivity.this, CommonPayOrderActivity.class);
                        intent.putExtra("payInfo", payInfo);
                        intent.putExtra("cashType", cashType);
                        // The original encoded "cashAmt" extra is passed on here, not the edited
                        // amount, which travels inside payInfo.
                        intent.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));

                        // Request code 0 is shared with the card list, so onActivityResult
                        // separates the two replies by result code.
                        startActivityForResult(intent, 0); // 进入下一个确认页面
                    }
                }
            } else if (v.getId() == R.id.ll_btc_item) { // 选择银行卡
                // This page replies with RESULT_OK and a "bank" extra, which is handled at the top
                // of onActivityResult.
                Intent it = new Intent(BusinessToCashActivity.this, RecvBankListActivity.class);
                it.putExtra("realName", getIntent().getStringExtra("realName"));
                it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
                it.putExtra("bankInfo", bankInfo);
                it.putExtra("bindType", "01"); // 查询已经通过验证绑定银行卡信息的卡列表
                it.putExtra("activityType", "business");

                startActivityForResult(it, 0);
            }
        }

    }

}
