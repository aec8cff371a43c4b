/*
 * Shows the user's credit card certification records and lets them add or delete them, using the
 * BaseActivity request helpers for every server call. requestList runs on each onStart. Its reply
 * and the delete reply are both handled in handleResult, matched by the application name with a
 * .Rsp suffix. Tapping an entry picks a dialog from its identification state, and confirming
 * either dialog calls requestDeleteByAccountNo. actionTag records whether an add or delete
 * happened, so the back key can report result code 129 to a caller that opened this screen for a
 * result.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.CardListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.CreditCardIdentificationListModel;
import com.vallanor.impay.data.CreditCardList;
import com.vallanor.impay.data.CreditCardModel;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;

public class CreditCardCertListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout addBtn;

    private ListView cardList;

    /**
     * Request code for CreditCardCertActivity; onActivityResult marks actionTag as "add" only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_CARD = 121;

    private TextView emptyView;

    private CardListAdapter cardListAdapter;

    /**
     * Id of the entry whose delete request was sent. requestDeleteByAccountNo sets it and
     * handleResult clears it once the adapter row is removed; delete replies are ignored while it
     * is empty.
     */
    private String deleteId = "";

    /**
     * Read from the "ActionTag" extra in initData, so it is null when the screen was opened with
     * the one-argument launch. Only the values "add" and "delete" make the back key return 129.
     */
    private String actionTag = "";

    public static void launch(Activity context) {
        Intent intent = new Intent(context, CreditCardCertListActivity.class);
        context.startActivity(intent);
    }

    /**
     * For callers that need to know whether the list changed. The tag must be non-empty for a
     * successful delete to set actionTag to "delete", and the caller then gets 129 in
     * onActivityResult under requestCode.
     */
    public static void launch(Activity context, String actionTag, int requestCode) {
        Intent intent = new Intent(context, CreditCardCertListActivity.class);
        intent.putExtra("ActionTag", actionTag);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_cert_list);
        ((RennemexApplication) this.getApplication()).addClass(CreditCardCertListActivity.class);
        initTitle(R.string.my_credit_card_list);
        initNetwork();
        // initView must run before initData, because initData attaches the adapter and empty view
        // to the cardList found there.
        initView();
        initData();
    }

    private void initView() {
        addBtn = (LinearLayout) this.findViewById(R.id.btn_add);
        addBtn.setOnClickListener(this);
        cardList = (ListView) this.findViewById(R.id.cardList);
        emptyView = (TextView) this.findViewById(R.id.emptyView);
        emptyView.setText(R.string.hint_credit_card_add);

        // Returning true consumes long presses, so they neither delete anything nor also count as
        // an item click.
        cardList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                return true;
            }
        });
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // State "F" opens the failure dialog and "S" opens the delete confirmation. Any
                // other value, including null, only shows the text_authing toast.
                String state = cardListAdapter.getItem(position).getIdentificationState();
                String hintInfo = cardListAdapter.getItem(position).getIdentificationFailCause();
                String idInfo = cardListAdapter.getItem(position).getId();
                String accountNo = cardListAdapter.getItem(position).getAccountNo();
                if (TextUtils.equals("F", state)) {
                    showRemoveFailureDialog(hintInfo, idInfo, accountNo);
                } else if (TextUtils.equals("S", state)) {
                    showRemoveDataDialog(idInfo, accountNo);
                } else {
                    toast(R.string.text_authing);
                }
            }

        });
    }

    private void initData() {
        actionTag = getIntent().getStringExtra("ActionTag");
        initNotice(Constants.INTRO_CODE_CREDITCARDCERT);
        showUserInstructionBtn(Constants.INTRO_CODE_CREDITCARDCERT);
        cardListAdapter = new CardListAdapter(this);
        cardList.setEmptyView(emptyView);
        cardList.setAdapter(cardListAdapter);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<CreditCardList> getCaheCreditCardList() {
        ArrayList<CreditCardList> resultBean = new ArrayList<CreditCardList>();
        SharedPreferences settings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        String bankCacheJson = settings.getString(Constants.bankHeadListString, "");
        try {
            final CreditCardModel creditCardModel = JsonAdapter.getBaseBean(bankCacheJson,
                    CreditCardModel.class);
            resultBean = (ArrayList<CreditCardList>) creditCardModel.getResultBean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBean;
    }

    /**
     * Unlike showRemoveDataDialog, it is cancelable, has no negative button and shows the fixed
     * text_yanzheng_fail message. OK deletes the entry through requestDeleteByAccountNo.
     */
    private void showRemoveFailureDialog(String hintInfo, final String cardId, final String accountId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint_info);
        builder.setMessage(R.string.text_yanzheng_fail);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                requestDeleteByAccountNo(cardId, accountId);
            }

        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent(CreditCardCertListActivity.this, CreditCardCertActivity.class);
                // Uses REQUEST_CODE_ADD_CARD so that onActivityResult can record an add.
                startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the list from the server every time the activity starts, including when it
        // returns from CreditCardCertActivity.
        requestList();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (resultCode != RESULT_CANCELED) {
                if (requestCode == REQUEST_CODE_ADD_CARD) {
                    // Only an add that returned RESULT_OK sets the tag; the new record itself
                    // appears through the requestList call in onStart.
                    actionTag = "add";
                }
            }
        }

    }

    private void showRemoveDataDialog(final String id, final String accountNo) {
        new AlertDialog.Builder(this).setTitle(R.string.hint_info)
                .setMessage(R.string.hint_delete)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteByAccountNo(id, accountNo);

                    }
                }).show();
    }

    private void requestList() {
        // The action name is set first, then the parameters are added; mobileNo is the bound phone
        // stored under BINDPHONENUM.
        payInfo.setDoAction("CreditCardIdentificationListQuery");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        // 信用卡的分页查询是从0开始的
        AddHashMap("cardIdx", "00");
        // Asks for records starting at cardIdx "00", with cardNum "20".
        AddHashMap("cardNum", "20");
        startAction(getResources().getString(R.string.msg_wait_to_load), true);
    }

    private void requestDeleteByAccountNo(String id, String accountNo) {
        payInfo.setDoAction("CreditCardIdentificationDelete");
        AddHashMap("id", id);
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("accountNo", accountNo);
        startAction(getResources().getString(R.string.msg_wait_to_load), true);
        // deleteId is recorded after the request starts; handleResult passes it to removeOne when
        // the delete reply arrives.
        deleteId = id;
    }


    @Override
    protected void handleResult(IpayXMLData result) {

        String application = result.getApplication();
        String resultValue = result.getResultValue();
        // Replies whose result value is not "0000" are ignored, which leaves the list and deleteId
        // unchanged.
        if (TextUtils.equals("0000", resultValue)) {
            if (TextUtils.equals("CreditCardIdentificationListQuery.Rsp", application)) {
                CreditCardIdentificationListModel identificationModel = JsonAdapter.getBaseBean(
                        result.getJSONData(), CreditCardIdentificationListModel.class);
                if (identificationModel != null) {
                    // A null model leaves the adapter untouched.
                    cardListAdapter.addAll(identificationModel.getResultBean());
                }
            } else if (TextUtils.equals("CreditCardIdentificationDelete.Rsp", application) && !TextUtils.isEmpty(deleteId)) {
                cardListAdapter.removeOne(deleteId);
                deleteId = "";
                // Example: when CreditCardListActivity opens this screen with "deleteCard", a
                // successful delete turns the tag into "delete". When the screen is opened without
                // a tag, it stays null and the back key returns no code.
                if (!TextUtils.isEmpty(actionTag)) {
                    actionTag = "delete";
                }
            }
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with "add" or "delete" sets result 129 and finishes. Any other tag, or none, falls
        // through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(actionTag)) {
            if (TextUtils.equals("add", actionTag) || TextUtils.equals("delete", actionTag)) {
                setResult(129);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
