/*
 * Stores the user's credit cards in the SETTINGINFOS preferences under "creditcard" and draws one
 * inflated card_info row per card into the rlframe layout. updateCardInfoListData is the single
 * rebuild path: it parses the stored string through CreditCardListResponse, replaces cardInfoList
 * and recreates all rows. Long-pressing a row's name or radio button asks for confirmation, then
 * rewrites the stored string as "cardId,realName|" entries without that card and rebuilds. The add
 * button opens CreditCardBindActivity, and a RESULT_OK reply rebuilds from the preferences again.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.protocol.CreditCardListResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.StringUtils;
import com.zalrinor.ext.NFCPay;

import java.util.ArrayList;

/**
 * 信用卡查询列表界面
 */
public class CreditCardInfoListActivity extends Activity {

    private Button mBtnAdd;
    private ArrayList<View> cardInfoViews = new ArrayList<View>();
    private LayoutInflater layoutInflater;
    private ArrayList<CreditCardInfo> cardInfoList;
    private SharedPreferences mSettings;
    private LinearLayout cardInfoLayout = null;
    private int cardNum = 0;
    /**
     * Index of the row last long-pressed, shared between the long-click listener and the dialog
     * callback that deletes at that index.
     */
    private int tag = 0;

    class ButtonOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The tag is the Integer row index that updateCardInfoListData sets on both the name
            // view and the radio button.
            tag = (Integer) v.getTag();
            new AlertDialog.Builder(CreditCardInfoListActivity.this).setTitle(R.string.hint_info)
                    .setMessage(R.string.hint_delete)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The bounds check skips the delete when tag no longer indexes
                            // cardInfoList.
                            if (tag >= 0 && tag < cardInfoList.size()) {
                                cardInfoList.remove(tag);
                                String strResult = "";
                                // Re-serializes the remaining cards. For cards A/Ann and B/Bob
                                // with tag 0, the stored string becomes "B,Bob|"; deleting the
                                // last card stores an empty string.
                                for (int i = 0; i < cardInfoList.size(); i++) {
                                    strResult += cardInfoList.get(i).getCardId() + "," + cardInfoList.get(i).getRealName()
                                            + "|";
                                }
                                // commit writes synchronously, so the rebuild below and any later
                                // read of the preferences see the new string.
                                mSettings.edit().putString("creditcard", strResult).commit();
                                updateCardInfoListData(strResult);
                            }
                        }
                    })
                    .show();
            return false;
        }
    }

    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the add button acts. Its request code is the button's view id, which
            // onActivityResult does not check.
            if (v.getId() == R.id.rdbtncl_drop) {
            } else if (v.getId() == R.id.tvcl_cardname) {
            } else if (v.getId() == R.id.btn_add) {
                Intent intent = new Intent();
                intent.setClass(CreditCardInfoListActivity.this, CreditCardBindActivity.class);
                startActivityForResult(intent, R.id.btn_add);
            }
        }
    }

    private ButtonOnClickListener listener_btn = null;

    private ButtonOnLongClickListener long_listener_btn = null;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code alone. RESULT_OK rebuilds from the stored string if it is
        // not blank, and 128 closes this screen as well.
        switch (resultCode) {
            case RESULT_OK:
                String strResult = mSettings.getString("creditcard", "");
                if (!StringUtils.isBlank(strResult)) {
                    updateCardInfoListData(strResult);
                }
                break;
            case 128:
                this.finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (cardInfoViews != null)
            cardInfoViews.clear();
        if (cardInfoList != null)
            cardInfoList.clear();
        listener_btn = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_list);
        ((RennemexApplication) this.getApplication()).addClass(this.getClass());
        listener_btn = new ButtonOnClickListener();
        long_listener_btn = new ButtonOnLongClickListener();
        mBtnAdd = (Button) findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(listener_btn);

        cardInfoLayout = (LinearLayout) findViewById(R.id.rlframe);
        cardInfoLayout.setVisibility(View.GONE);

        mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);

        // The first rows come straight from the stored string.
        String strResult = mSettings.getString("creditcard", "");
        updateCardInfoListData(strResult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NFC is disabled through NFCPay each time this screen resumes.
        NFCPay.getInstance().disableNFC(this);
    }

    private void updateCardInfoListData(String strResult) {
        // Clears the old list before the parser supplies a new one.
        if (cardInfoList != null)
            cardInfoList.clear();

        CreditCardListResponse resp = new CreditCardListResponse();
        resp.parserCardInfoList(strResult);
        cardInfoList = resp.getCreditCardInfoList();
        cardNum = resp.getCreditCardCount();
        // With no cards, the container is hidden and msg_error_no_card is toasted; the old rows
        // are still removed below.
        if (cardNum == 0) {
            cardInfoLayout.setVisibility(View.GONE);
            Toast.makeText(this, R.string.msg_error_no_card, Toast.LENGTH_SHORT).show();
        } else {
            cardInfoLayout.setVisibility(View.VISIBLE);

        }
        layoutInflater = getLayoutInflater();
        cardInfoLayout.removeAllViews();
        // Loops up to getCreditCardCount while indexing cardInfoList, so the count and list size
        // from the parser must agree.
        for (int i = 0; i < cardNum; i++) {
            View view = null;
            view = layoutInflater.inflate(R.layout.card_info, null);
            cardInfoViews.add(view);

            TextView tvCardName = (TextView) view.findViewById(R.id.tvcl_cardname);
            tvCardName.setText(cardInfoList.get(i).getCardId());
            // The index tag lets the long-click listener find the card; every row shares the same
            // two listener instances.
            tvCardName.setTag(Integer.valueOf(i));
            tvCardName.setOnClickListener(listener_btn);
            tvCardName.setOnLongClickListener(long_listener_btn);

            RadioButton btnDrop = (RadioButton) view.findViewById(R.id.rdbtncl_drop);
            btnDrop.setOnClickListener(listener_btn);
            btnDrop.setOnLongClickListener(long_listener_btn);
            btnDrop.setTag(Integer.valueOf(i));

            RelativeLayout layout_action = (RelativeLayout) view.findViewById(R.id.rlsub02);
            // The rlsub02 section of each row starts hidden.
            layout_action.setVisibility(View.GONE);

            cardInfoLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
