/*
 * Lists the user's bound credit cards for repayment. It loads them with GetBankCardList3 in
 * onCreate, and again whenever a child screen returns result code 129. Each card has a cardSource.
 * "auth" cards must pass a QueryCreditCardInfo2 check before repayment and can only be removed
 * from CreditCardCertListActivity; other cards go straight to CreditCardRepayActivity2 and are
 * unbound here by cardIdx. Replies are dispatched in handleResult by application name. The fields
 * userName, cardNo, bankId, verificationCode and cardSource carry the tapped card from the click
 * to the query reply.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.CreditCardListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.CreditCardList3Model;
import com.vallanor.impay.data.CreditCardQueryInfo;
import com.vallanor.impay.data.CreditCardQueryModel;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

public class CreditCardListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout addBtn;

    private ListView cardList;

    /**
     * Request codes for adding through CreditCardBindActivity and deleting through
     * CreditCardCertListActivity; a 129 result under either one reloads the list.
     */
    public static final int REQUEST_CODE_ADD_CARD = 1211;

    public static final int REQUEST_CODE_DELETE_CARD = 1212;

    private TextView emptyView;

    private CreditCardListAdapter creditCardListAdapter;

    /**
     * Set from the tapped row and read again in handleResult, so a second tap before the query
     * reply changes which card is opened.
     */
    private String userName = "";

    private String cardNo = "";

    private String bankId = "";

    private String verificationCode = "";

    /**
     * Defaults to "pay" and is replaced by the tapped row's value on each item click.
     */
    private String cardSource = "pay";

    /**
     * cardIdx of the card being unbound. handleResult removes it from the adapter and clears it,
     * and ignores BankCardUnBind replies while it is empty.
     */
    private String unBindCardIdx = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the certification list layout, so the same btn_add, cardList and emptyView ids
        // apply.
        setContentView(R.layout.credit_card_cert_list);
        ((RennemexApplication) this.getApplication()).addClass(CreditCardListActivity.class);
        initTitle(R.string.title_credit_card_list);
        initNetwork();
        initView();
        initData();
        // The list is requested once here, not on every start; later reloads come only from
        // onActivityResult.
        requestList();
    }

    private void initView() {
        addBtn = (LinearLayout) this.findViewById(R.id.btn_add);
        addBtn.setOnClickListener(this);
        cardList = (ListView) this.findViewById(R.id.cardList);
        emptyView = (TextView) this.findViewById(R.id.emptyView);
        emptyView.setText(getResources().getString(R.string.button_credit_card_empty));

        cardList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // A long press on an "auth" card offers the certification list instead of
                // unbinding; other cards confirm an unbind of their cardIdx. Returning true keeps
                // the press from also counting as a click.
                String accountNo = creditCardListAdapter.getItem(position).getAccountNo();
                String cardSource = creditCardListAdapter.getItem(position).getCardSource();
                String cardIdx = creditCardListAdapter.getItem(position).getCardIdx();
                LogUtil.printError("cardidx is---->" + cardIdx);
                if (TextUtils.equals(cardSource, "auth")) {
                    showGotoCertListDialog(accountNo);
                } else {
                    showRemoveDataDialog(cardIdx);
                }

                return true;
            }
        });
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the tapped card in fields because, for "auth" cards, repayment is only
                // launched from the query reply in handleResult.
                userName = creditCardListAdapter.getItem(position).getName();
                cardNo = creditCardListAdapter.getItem(position).getAccountNo();
                bankId = creditCardListAdapter.getItem(position).getBankId();
                verificationCode = creditCardListAdapter.getItem(position).getVerificationCode();
                cardSource = creditCardListAdapter.getItem(position).getCardSource();
                if (TextUtils.equals(cardSource, "auth")) {
                    queryCreditCardInfo2(userName, cardNo);
                } else {
                    CreditCardRepayActivity2.launch(CreditCardListActivity.this, userName, cardNo, bankId, verificationCode, cardSource);
                }

            }
        });
    }

    private void initData() {
        initNotice(Constants.INTRO_CODE_CREDITCARD);
        showUserInstructionBtn(Constants.INTRO_CODE_CREDITCARD);
        creditCardListAdapter = new CreditCardListAdapter(this);
        cardList.setEmptyView(emptyView);
        cardList.setAdapter(creditCardListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent(CreditCardListActivity.this, CreditCardBindActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
                break;
        }

    }

    /**
     * Only result code 129, which CreditCardCertListActivity sets after an add or delete, triggers
     * a reload; other codes change nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 129) {
            if (requestCode == REQUEST_CODE_ADD_CARD || requestCode == REQUEST_CODE_DELETE_CARD) {
                requestList();
            }
        }

    }

    /**
     * Called with the row's cardIdx; OK passes it on to requestBankCardUnBind.
     */
    private void showRemoveDataDialog(final String accountNo) {
        new AlertDialog.Builder(this).setTitle(R.string.hint_info)
                .setMessage(R.string.hint_delete)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestBankCardUnBind(accountNo);
                    }
                }).show();
    }

    private void showGotoCertListDialog(final String accountNo) {
        new AlertDialog.Builder(this).setTitle(R.string.hint_info)
                .setMessage(R.string.hint_delete_certification)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_travel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the certification list with the "deleteCard" tag, so a delete
                        // there returns 129 and this list reloads.
                        CreditCardCertListActivity.launch(CreditCardListActivity.this, "deleteCard", REQUEST_CODE_DELETE_CARD);
                    }
                }).show();
    }

    private void showCardNoAccept() {
        // Not cancelable; the OK button only dismisses it.
        new AlertDialog.Builder(this).setTitle(R.string.hint_info).setCancelable(false)
                .setMessage(R.string.hint_card_no_accept)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void requestList() {
        // Same pattern as the other requests: action name on payInfo, parameters through
        // AddHashMap, then startAction with a loading message.
        payInfo.setDoAction("GetBankCardList3");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("bindType", "04");
        AddHashMap("cardIdx", "00");
        AddHashMap("cardNum", "20");
        startAction(getResources().getString(R.string.msg_wait_to_load), true);
    }

    private void requestBankCardUnBind(String cardIdx) {
        payInfo.setDoAction("BankCardUnBind");
        // cardIdx is set both on payInfo and as a parameter; unBindCardIdx is stored after
        // startAction for the reply handler.
        payInfo.setCardIdx("" + cardIdx);
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("cardIdx", cardIdx);
        startAction(getResources().getString(R.string.msg_wait_to_delete), true);
        unBindCardIdx = cardIdx;
    }

    private void queryCreditCardInfo2(String name, String accountNo) {
        payInfo.setDoAction("QueryCreditCardInfo2");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("realName", name);
        AddHashMap("accountNo", accountNo);
        startAction(getResources().getString(R.string.msg_wait_to_query), true);
    }



    @Override
    protected void handleResult(IpayXMLData result) {
        // Only replies with result value "0000" are handled. After a failed unbind, unBindCardIdx
        // stays set until another unbind request replaces it.
        if (result.getResultValue().equals("0000")) {
            if (result.getApplication().equals("GetBankCardList3.Rsp")) {
                CreditCardList3Model creditCardModel = JsonAdapter.getBaseBean(
                        result.getJSONData(), CreditCardList3Model.class);
                if (creditCardModel != null && creditCardModel.getResultBean() != null) {
                    creditCardListAdapter.addAll(creditCardModel.getResultBean());
                }
            } else if (result.getApplication().equals("BankCardUnBind.Rsp")) {
                if (!TextUtils.isEmpty(unBindCardIdx)) {
                    creditCardListAdapter.removeOne(unBindCardIdx);
                    unBindCardIdx = "";
                }
            } else if (result.getApplication().equals("QueryCreditCardInfo2.Rsp")) {
                CreditCardQueryModel creditCardInfoModel = JsonAdapter.getBaseBean(
                        result.getJSONData(), CreditCardQueryModel.class);
                // Only the first element of the query result is checked. isCredit "1" opens
                // repayment with the fields saved at click time, any other value shows
                // showCardNoAccept, and a null or empty result does nothing.
                if (creditCardInfoModel != null && creditCardInfoModel.getResultBean() != null
                        && !creditCardInfoModel.getResultBean().isEmpty()) {
                    if (creditCardInfoModel != null && creditCardInfoModel.getResultBean().get(0) != null) {
                        CreditCardQueryInfo creditCardInfo = creditCardInfoModel.getResultBean().get(0);
                        if (TextUtils.equals(creditCardInfo.getIsCredit(), "1")) {
                            CreditCardRepayActivity2.launch(this, userName, cardNo, bankId, verificationCode, cardSource);
                        } else {
                            // only credit cards are accepted
                            showCardNoAccept();
                        }
                    }
                }
            }

        }
    }
}
