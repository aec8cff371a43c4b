/*
 * Collects a bank card for either binding (bindType "01") or a transfer (bindType "02"), building
 * up one BankInfo as the user fills a form. At creation it loads a bundled city list from a raw
 * resource and routes every picker label, button and the save button to one shared click listener.
 * Whenever both card-number fields match and hold 12 or more digits, a card lookup request is sent
 * and its reply fills the bank name. handleResult branches on payInfo's current action, so each
 * request must set that action before startAction. Child screens report back through
 * onActivityResult, where request code 987 means the head-bank list.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CityInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.protocol.CityResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.simple.parser.ParseException;

public class BankDetailActivity extends BaseActivity {

    private Button btn_save;
    private TextView tv_bankName, tv_bankProvince, tv_bankCity;
    private AlwaysMarqueeTextView tv_bank;
    private Button btn_bank_name, btn_bank_province, btn_bank_city, btn_bank_distribute;
    /**
     * Holds the raw resource decoded as UTF-8 text; cityResponse is parsed from it once in
     * onCreate.
     */
    private String cityStr = "";
    private LinearLayout linearLayout2;
    private EditText et_realName, et_bankAccount, et_bankAccountConfirm;
    private ButtonOnClickListener listener_btn = null;
    private BankInfo bankInfo = null;
    /**
     * Shared by both pickers: the province picker fills it with one entry per province, and the
     * city picker fills it with the chosen province's cities, which curIndex then indexes.
     */
    ArrayList<CityInfo> totalList = new ArrayList<CityInfo>();
    String cityArr[] = null;
    String bankArr[] = null;
    String provinceArr[] = null;
    /**
     * Index of the last city picked, counted in totalList as the city picker filled it.
     */
    private int curIndex = 0;
    /**
     * bindType comes from the launching intent and may be null; bankId is the branch id from the
     * last branch pick.
     */
    private String bindType, bankId;
    CityResponse cityResponse = new CityResponse();
    /**
     * Last branch returned by the branch list screen.
     */
    BankInfo distribute = null;

    //处理开户银行或支行选择页面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 128 from any child is passed on unchanged and this screen closes, so a chain
        // of screens unwinds together; it is checked before RESULT_OK and regardless of data.
        if (resultCode == 128) {
            setResult(128);
            finish();
        } else if (resultCode == RESULT_OK && data != null) {
            // 987 is the request code used for the head-bank list; any other OK result carrying
            // data is read as a branch pick.
            if (requestCode == 987) {
                // The id stored here is what the "01" bind request later sends as bankId.
                BankInfo bank = (BankInfo) data.getSerializableExtra("result");
                tv_bankName.setText(bank.getBankName());
                bankInfo.setBankName(bank.getBankName());
                bankInfo.setBankId(bank.getBankId());
            } else {
                // The branch name goes to the marquee label and its id is kept for the later
                // BankInfo.
                distribute = (BankInfo) data.getSerializableExtra("result");
                tv_bank.setText(distribute.getBankName());
                bankId = distribute.getBankId();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_detail_info);
        ((RennemexApplication) getApplication()).addClass(BankDetailActivity.class);

        // Reads the resource one byte at a time into a buffer that starts at 8192 bytes and grows,
        // then decodes all bytes at once so multi-byte UTF-8 characters are never split.
        InputStream is = this.getResources().openRawResource(R.raw.bank_cities);
        ByteArrayBuffer bb = new ByteArrayBuffer(8192);
        int current = 0;
        try {
            while ((current = is.read()) != -1) {
                bb.append(current);
            }
        } catch (IOException e) {
            // On a read error the bytes gathered so far are still decoded and parsed.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cityStr = EncodingUtils.getString(bb.toByteArray(), "UTF8");
        try {
            // A parse failure is only printed; the pickers test the list for null before using it.
            cityResponse.parseResponse(cityStr);
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        bindType = this.getIntent().getStringExtra("bindType");

        // Only "02" gets the transfer title; null or any other value gets the receiving-account
        // title.
        if (bindType != null && bindType.equals("02"))
            initTitle(R.string.title_transfer_account);
        else
            initTitle(R.string.title_recv_account_info);


        initNetwork();
        bankInfo = new BankInfo();
        listener_btn = new ButtonOnClickListener();

        // The card type follows bindType, including null when the intent carries none.
        payInfo.setCardType(bindType);

        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        tv_bankName = (TextView) findViewById(R.id.tv_bank_name);
        // Each card field gets its own ToolsUtil for space grouping; every reader of these fields
        // strips spaces with replaceAll before comparing or sending.
        ToolsUtil t = new ToolsUtil();
        showUserInstructionBtn(Constants.INTRO_CODE_WIDTHDRAW_NORMAL);
        et_bankAccount = (EditText) findViewById(R.id.et_passenger_name);
        t.bankNumAddSpace(et_bankAccount);
        ToolsUtil t1 = new ToolsUtil();
        et_bankAccountConfirm = (EditText) findViewById(R.id.et_bank_account_confirm);
        t1.bankNumAddSpace(et_bankAccountConfirm);

        et_realName = (EditText) findViewById(R.id.et_real_name);

        // Turning off long-press removes the text selection menu on both card fields, so copy and
        // paste through it is unavailable.
        et_bankAccount.setLongClickable(false);
        et_bankAccountConfirm.setLongClickable(false);

        tv_bankProvince = (TextView) findViewById(R.id.tv_bank_province);
        btn_bank_province = (Button) findViewById(R.id.btn_bank_province);
        tv_bankCity = (TextView) findViewById(R.id.tv_bank_city);
        btn_bank_city = (Button) findViewById(R.id.btn_bank_city);
        tv_bank = (AlwaysMarqueeTextView) findViewById(R.id.tv_bank);
        btn_bank_distribute = (Button) findViewById(R.id.btn_bank);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(listener_btn);

        btn_bank_name = (Button) findViewById(R.id.btn_bank_name);
        btn_bank_name.setOnClickListener(listener_btn);
        tv_bankName.setOnClickListener(listener_btn);

        tv_bankProvince.setOnClickListener(listener_btn);
        btn_bank_province.setOnClickListener(listener_btn);

        tv_bankCity.setOnClickListener(listener_btn);
        btn_bank_city.setOnClickListener(listener_btn);

        tv_bank.setOnClickListener(listener_btn);
        btn_bank_distribute.setOnClickListener(listener_btn);

        // For "01" a stored real name prefills the name field and locks it; a blank or absent
        // stored name leaves it editable.
        if ("01".equals(bindType)) {
            String realName = mSettings.getString("realName", "");
            if (!StringUtils.isBlank(realName)) {
                et_realName.setText(realName);
                et_realName.setEnabled(false);
            }
        }

        showUserInstructionBtn(Constants.INTRO_CODE_BIND_CARD);
        // Attaches the watchers that trigger the automatic card lookup.
        listenerPhoneNumber();
        showUserInstructionBtn(Constants.INTRO_CODE_BIND_CARD);
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    /**
     * Both watchers run the same test from their own side, so the lookup fires on whichever
     * keystroke makes the two fields match. Example: with "6222 0212 3456" already in the account
     * field, typing the last digit of the same twelve digits into the confirm field gives two
     * equal 12-character strings and sends a lookup; an 11-digit match sends nothing.
     */
    private void listenerPhoneNumber() {
        et_bankAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cardId = et_bankAccount.getText().toString().replaceAll(" ", "");
                String confimCardId = et_bankAccountConfirm.getText().toString().replaceAll(" ", "");
                if (cardId.length() > 11 && cardId.equals(confimCardId)) {
                    // Sets the action that handleResult uses to pick the CardAutoDiscern branch.
                    payInfo.setDoAction("CardAutoDiscern");
                    // Phone number comes from stored settings, empty if none was saved.
                    AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                    AddHashMap("cardNo", cardId);
                    startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_bankAccountConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cardId = et_bankAccount.getText().toString().replaceAll(" ", "");
                String confimCardId = et_bankAccountConfirm.getText().toString().replaceAll(" ", "");
                // Mirror of the account watcher: length is tested on the confirm value, equality
                // against the account value.
                if (confimCardId.length() > 11 && confimCardId.equals(cardId)) {
                    payInfo.setDoAction("CardAutoDiscern");
                    AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                    AddHashMap("cardNo", cardId);
                    startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {
        // Dispatches on the action set by the last request, not on anything in xmlData.
        if ("CardAutoDiscern".equals(payInfo.getDoAction())) {
            BankQueryResponseMessage bqrm = new BankQueryResponseMessage();

            try {
                // Parse errors are only printed; the result code is read afterwards either way.
                bqrm.parseBody2(xmlData.getJSONData());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only "0000" updates the bank; any other code leaves the user's current bank choice
            // in place.
            if (bqrm.getResultCode().equals("0000")) {
                BankInfo bank = bqrm.getBankInfo();
                tv_bankName.setText(bank.getBankName());
                bankInfo.setBankName(bank.getBankName());
                bankInfo.setBankId(bank.getBankId());
            }
        } else if ("GetBankCardList".equals(payInfo.getDoAction())) {
            // Returns the card list to the caller under "bankInfo" in the same intent that started
            // this screen, then closes.
            Intent it = getIntent();
            it.putExtra("bankInfo", xmlData.getCardInfoList());
            setResult(RESULT_OK, it);
            finish();
            isRunning = false;
        } else if ("BankCardBind".equals(payInfo.getDoAction())) {
            // The card index comes from the server reply; all other fields are copied from the
            // form as it stands when the reply arrives.
            bankInfo.setCardIdx(xmlData.getCardIdx());
            bankInfo.setAccountNo(et_bankAccount.getText().toString().replaceAll(" ", ""));
            bankInfo.setBankName(tv_bankName.getText().toString());
            bankInfo.setBankProvince(tv_bankProvince.getText().toString());
            bankInfo.setBankCity(tv_bankCity.getText().toString());
            bankInfo.setBankDistributionName(tv_bank.getText().toString());
            bankInfo.setBankBranchId(bankId);
            bankInfo.setRealName(et_realName.getText().toString());
            // A "drawMoney" extra from the caller means the flow continues to the cash screen with
            // the amounts and the new card; otherwise the caller simply gets RESULT_OK. This
            // screen closes in both cases.
            if (getIntent().getStringExtra("drawMoney") != null) {

                Intent it = new Intent(this, BusinessToCashActivity2.class);
                it.putExtra("drawMoney", getIntent().getStringExtra("drawMoney"));
                it.putExtra("realName", bankInfo.getRealName());
                it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
                it.putExtra("cashAvailableAmt", getIntent().getStringExtra("cashAvailableAmt"));
                it.putExtra("bank", bankInfo);
                it.putExtra("edit", true);
                startActivity(it);
            } else {
                Intent it = getIntent();
                setResult(RESULT_OK, it);
            }
            finish();
        }
    }

    /**
     * One listener serves every clickable view, branching on view id; paired label and button ids
     * share a branch.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_save) {
                String cardId = et_bankAccount.getText().toString().replaceAll(" ", "");//用户输入的卡号
                String confimBnakId = et_bankAccountConfirm.getText().toString().replaceAll(" ", "");//用户输入的二次确认卡号
                // Checks run in order and the first failure shows a toast and stops. Example: a
                // 10-digit card with an empty confirm field reports the short card number, not the
                // empty confirmation.
                if (cardId.length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_recv_bank_account)), Toast.LENGTH_SHORT).show();
                else if (cardId.length() < 12)
                    Toast.makeText(BankDetailActivity.this, getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT).show();
                else if (confimBnakId.length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_recv_bank_account_confirm)), Toast.LENGTH_SHORT).show();
                else if (!confimBnakId.equals(cardId.toString()))
                    Toast.makeText(BankDetailActivity.this, getResources().getString(R.string.msg_error_recv_bank_account_not_match), Toast.LENGTH_SHORT).show();
                else if (tv_bankName.getText().toString().length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_name)), Toast.LENGTH_SHORT).show();
                else if (et_realName.getText().toString().length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT).show();
                else if (!StringUtils.checkChineseName(et_realName.getText().toString().replace("•", "·"))) {
                    Toast.makeText(BankDetailActivity.this, getResources().getString(R.string.check_chinese_not_match), Toast.LENGTH_SHORT).show();
                } else if (!et_realName.getText().toString().replace("•", "·").contains("·") && (et_realName.getText().toString().length() < 2 || et_realName.getText().toString().length() > 8))
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT).show();
                else if (et_realName.getText().toString().replace("•", "·").contains("·") && (et_realName.getText().toString().length() < 2 || et_realName.getText().toString().length() > 15))
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT).show();
                else if (!StringUtils.isBlank(bindType)) {
                    // "01" sends a BankCardBind request with the head-bank id from bankInfo; the
                    // reply is finished in handleResult's BankCardBind branch.
                    if (bindType.equals("01")) {
                        String headBankId = bankInfo.getBankId();
                        payInfo.setDoAction("BankCardBind");
                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        try {
                            AddHashMap("bankId", headBankId);
                            AddHashMap("bindType", "01");

                            AddHashMap("accountNo", cardId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startAction(getResources().getString(R.string.msg_wait_to_load), false);
                    } else if (bindType.equals("02")) {
                        bankInfo.setBankBranchId(bankId);
                        bankInfo.setAccountNo(cardId);
                        bankInfo.setBankName(tv_bankName.getText().toString());
                        bankInfo.setBankProvince(tv_bankProvince.getText().toString());
                        bankInfo.setBankCity(tv_bankCity.getText().toString());
                        bankInfo.setBankDistributionName(tv_bank.getText().toString());
                        bankInfo.setRealName(et_realName.getText().toString().replace("•", "·"));

                        Intent it = new Intent(BankDetailActivity.this, TransferAmountActivity.class);
                        it.putExtra("bank", bankInfo);

                        startActivityForResult(it, 0);
                    }

                }
            } else if (v.getId() == R.id.btn_bank_name
                    || v.getId() == R.id.tv_bank_name) {
                // Choosing a head bank uses request code 987 so onActivityResult can tell it apart
                // from a branch result.
                Intent it = new Intent(BankDetailActivity.this,
                        BankHeadListActivity.class);
                startActivityForResult(it, 987);

                // Province, city and branch labels are cleared as soon as the bank list opens,
                // before any bank is chosen.
                tv_bankProvince.setText("");
                tv_bankCity.setText("");
                tv_bank.setText("");

            } else if (v.getId() == R.id.tv_bank_province
                    || v.getId() == R.id.btn_bank_province) {
                // Builds the province list from the full city list.
                ArrayList<CityInfo> cityList = cityResponse.getList();

                // 按省份去重，每个省份只保留第一条城市记录
                totalList.clear();
                if (cityList != null)
                    for (int i = 0; i < cityList.size(); i++) {
                        if (totalList.size() != 0) {
                            int j = 0;
                            for (; j < totalList.size(); j++) {
                                if (cityList.get(i).getProvinceName()
                                        .equals(totalList.get(j)
                                                .getProvinceName()))
                                    break;

                            }
                            if (j == totalList.size()) {
                                LogUtil.printInfo("add");
                                totalList.add(cityList.get(i));
                            }
                        } else
                            totalList.add(cityList.get(i));

                    }
                // With no cities loaded no dialog appears, yet the labels below are still cleared.
                if (totalList.size() > 0) {
                    provinceArr = new String[totalList.size()];
                    for (int i = 0; i < totalList.size(); i++) {
                        provinceArr[i] = totalList.get(i).getProvinceName();
                    }

                    new AlertDialog.Builder(BankDetailActivity.this)
                            .setTitle(R.string.msg_please_choose)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setItems(provinceArr,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Only the label is set here; province and city codes
                                            // are stored when a city is picked.
                                            tv_bankProvince.setText(provinceArr[which]);
                                            dialog.dismiss();
                                        }
                                    }).show();
                }

                // City and branch are cleared when the province picker opens, because both depend
                // on the province.
                tv_bankCity.setText("");
                tv_bank.setText("");

            } else if (v.getId() == R.id.tv_bank_city
                    || v.getId() == R.id.btn_bank_city) {
                // A city can only be picked after a province label is set.
                if (tv_bankProvince.getText().toString().length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)), Toast.LENGTH_SHORT).show();
                else {
                    ArrayList<CityInfo> cityList = cityResponse.getList();

                    // Refills totalList with every city whose province name equals the label, in
                    // file order, so dialog positions match list positions.
                    totalList.clear();
                    if (cityList != null)
                        for (int i = 0; i < cityList.size(); i++) {
                            LogUtil.printInfo(cityList.get(i).getCityName());

                            if (cityList
                                    .get(i)
                                    .getProvinceName()
                                    .equals(tv_bankProvince.getText().toString())) {
                                LogUtil.printInfo("add");
                                totalList.add(cityList.get(i));
                            }

                        }
                    if (totalList.size() > 0) {
                        cityArr = new String[totalList.size()];
                        for (int i = 0; i < totalList.size(); i++) {
                            cityArr[i] = totalList.get(i).getCityName();

                        }

                        new AlertDialog.Builder(BankDetailActivity.this)
                                .setTitle(R.string.msg_please_choose)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setItems(cityArr,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                tv_bankCity.setText(cityArr[which]);
                                                curIndex = which;
                                                // Stores the province and city codes of the picked
                                                // entry right away.
                                                bankInfo.setBankProvinceId(totalList.get(which).getProvinceCode());
                                                bankInfo.setBankCityId(totalList.get(which).getCityCode());
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }

                    // Any earlier branch is cleared as soon as the city picker opens.
                    tv_bank.setText("");
                }

            } else if (v.getId() == R.id.tv_bank
                    || v.getId() == R.id.btn_bank) {

                // A branch needs bank, province and city labels, checked in that order.
                if (tv_bankName.getText().toString().length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), BankDetailActivity.this.getResources().getString(R.string.hint_bank_name)), Toast.LENGTH_SHORT).show();
                else if (tv_bankProvince.getText().toString().length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), BankDetailActivity.this.getResources().getString(R.string.text_bank_province)), Toast.LENGTH_SHORT).show();
                else if (tv_bankCity.getText().toString().length() == 0)
                    Toast.makeText(BankDetailActivity.this, MessageFormat.format(BankDetailActivity.this.getResources().getString(R.string.hint_sth_is_null), BankDetailActivity.this.getResources().getString(R.string.text_bank_city)), Toast.LENGTH_SHORT).show();
                else {
                    // Reaching here needs a city label, and every path that changes totalList to
                    // provinces also clears that label, so totalList still holds the city list and
                    // curIndex points into it.
                    bankInfo.setBankProvinceId(totalList.get(curIndex).getProvinceCode());
                    bankInfo.setBankCityId(totalList.get(curIndex).getCityCode());

                    // Opens the branch list with request code 0; its result is handled as a branch
                    // pick in onActivityResult.
                    Intent it = new Intent(BankDetailActivity.this, BankBranchListActivity.class);
                    it.putExtra("bank", bankInfo);
                    startActivityForResult(it, 0);
                }
            }
        }
    }
}
