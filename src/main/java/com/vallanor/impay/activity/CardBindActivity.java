/*
 * Binds a card to the logged-in account. The user enters a card number, which is space-formatted
 * while typing, and a password. The bind button sends a UserCardBind request through the inherited
 * startAction with mobileNo, cardNo and cardPassword parameters. Replies arrive in handleResult,
 * which uses payInfo's current action to tell the stages apart. A reply to any other action starts
 * a GetUserCardList query, and the list reply shows a success dialog that returns the card list to
 * the caller and finishes.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * @description 卡绑定界面，用于登录帐号绑定卡
 */
public class CardBindActivity extends BaseActivity {

    private Button mBtnBind;
    private EditText mEtCardId;
    /**
     * Keeps the latest reply so the dialog's click handler, which runs later, can still read the
     * card list from it.
     */
    private IpayXMLData mEXMLData = null;
    private ButtonOnClickListener listener_btn;
    private EditText mEtCardPwd;

    @Override
    protected void onDestroy() {
        clear();
        listener_btn = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_bind);
        // 添加Activity到堆栈
        RennemexApplication application = (RennemexApplication) getApplication();
        application.addClass(CardBindActivity.class);
        listener_btn = new ButtonOnClickListener();

        initTitle(R.string.title_card_bind);
        initNetwork();

        ToolsUtil tool = new ToolsUtil();
        mEtCardId = (EditText) findViewById(R.id.et_cardid);
        // The field displays grouping spaces, so the listener strips them before validating or
        // sending the number.
        tool.bankNumAddSpace(mEtCardId);
        mEtCardPwd = (EditText) findViewById(R.id.et_cardpwd);
        mBtnBind = (Button) findViewById(R.id.btn_ok);
        mBtnBind.setOnClickListener(listener_btn);

    }

    @Override
    protected void handleResult(final IpayXMLData xmlData) {
        mEXMLData = xmlData;
        // The action set before the request marks which stage this reply belongs to, so the order
        // of setDoAction calls drives the whole flow.
        if (payInfo.getDoAction().equals("GetUserCardList")) {
            new AlertDialog.Builder(CardBindActivity.this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_success)
                    .setMessage(R.string.msg_success_card_bind).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = CardBindActivity.this.getIntent();
                            Bundle b = new Bundle();
                            // The caller reads the list under the key "cardInfo" and gets
                            // RESULT_OK. The launching intent is reused as the result data.
                            b.putString("cardInfo", mEXMLData.getCardInfoList());
                            i.putExtras(b);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }).show();
            isRunning = false;

        } else {
            isRunning = false;
            // The action is switched before the query starts, so the next handleResult call takes
            // the success branch instead of querying again.
            payInfo.setDoAction("GetUserCardList");
            AddHashMap("mobileNo", payInfo.getPhoneNum());
            startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), false);
        }
    }

    @SuppressLint("NewApi")
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 隐藏软键盘
            View view = CardBindActivity.this.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (v.getId() == R.id.btn_get_validate_code) {
                payInfo.setDoAction("GetMobileMac");
                payInfo.setSysType("UserCardBind");
                payInfo.setOrderId("");
            } else if (v.getId() == R.id.btn_ok) {
                // For example, "6222 0211 0012" becomes "622202110012". An empty result after
                // stripping is rejected by the toast below.
                String cardId = mEtCardId.getText().toString().replaceAll(" ", "");
                if (cardId.length() == 0) {
                    Toast.makeText(CardBindActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_card_id)), Toast.LENGTH_SHORT).show();
                } else if (mEtCardPwd.getText().toString().length() == 0) {
                    Toast.makeText(CardBindActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_card_pwd)), Toast.LENGTH_SHORT).show();
                } else {
                    // The card id and password are stored on payInfo as well as added as request
                    // parameters, and cardPassword is read back from payInfo.
                    payInfo.setDoAction("UserCardBind");
                    payInfo.setCardId(cardId);
                    payInfo.setCardPwd(mEtCardPwd.getText().toString());
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("cardNo", cardId);
                    AddHashMap("cardPassword", payInfo.getCardPwd());
                    startAction(getResources().getString(R.string.msg_wait_to_card_bind), false);
                }

            }
        }
    }

}
