/*
 * Starts the BankCardActivity camera scanner in horizontal or vertical mode and returns the
 * recognised card number to its caller. Both buttons share one listener that builds the scanner
 * intent, adding orientation 1 and scanRectOffset for the horizontal button or the vertical flag
 * for the other. onActivityResult looks only at the scanner's result code. On success it spaces
 * the number into groups of four and finishes with RESULT_OK, the text stored under
 * SCAN_RESULT_CARDNUMBER; every other code only shows a toast and keeps this screen open.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;

/**
 * 描述：扫描银行卡界面
 */
public class ScanBankCardActivity  extends BaseActivity {

    private Button scanButtonHorizontal, scanButtonVertical;
    /**
     * Set to 0 in onCreate and never changed; it is sent only with the horizontal scan.
     */
    private int scanRectOffset;
    /**
     * Extra key under which the caller reads the spaced card number from the result intent.
     */
    public static final String SCAN_RESULT_CARDNUMBER = "scan_result_card_number";
    /**
     * Request code for the scanner; onActivityResult never checks it, so any returning activity is
     * judged by its result code alone.
     */
    private  int EXAMPLE_REQUEST_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bankcard);

        RennemexApplication myApp = (RennemexApplication) getApplication();
        myApp.addClass(this.getClass());

        initTitle("银行卡信息");
        scanButtonHorizontal = (Button) findViewById(R.id.scan_card_btn_horizontal);
        scanButtonVertical = (Button) findViewById(R.id.scan_card_btn_vertical);

        scanRectOffset = 0;

        View.OnClickListener scanButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons run this code: the back drawable, the rectified-image flag and the
                // scan tips go out either way, and only the orientation extras differ.
                Intent rawCameraIntent = new Intent(ScanBankCardActivity.this, BankCardActivity.class);

                rawCameraIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
                rawCameraIntent.putExtra("com.sensetime.card.rectifiedImage", true);
                if (v == scanButtonHorizontal) {
                    rawCameraIntent.putExtra("com.sensetime.card.orientation", 1);
                    rawCameraIntent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);
                }
                else if (v == scanButtonVertical) {
                    rawCameraIntent.putExtra("com.sensetime.card.vertical", true);
                }
                rawCameraIntent.putExtra("com.sensetime.card.scanTips", "请将银行卡与扫描边缘对齐，并保持设备稳定");
                startActivityForResult(rawCameraIntent, EXAMPLE_REQUEST_CODE);
            }
        };
        scanButtonHorizontal.setOnClickListener(scanButtonOnClickListener);
        scanButtonVertical.setOnClickListener(scanButtonOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BankCard card = null;
        // The scanner's codes as the toasts describe them: 1 success, 0 cancelled, 2 camera
        // unavailable or permission refused, 3 recognizer failed to start, anything else unknown.
        switch (resultCode) {
            case 1:
                card = (BankCard) data.getParcelableExtra("com.sensetime.card.scanResult");

                if (card == null) {
                    Toast.makeText(this, "银行卡识别结果出现异常", Toast.LENGTH_LONG).show();
                } else {
                    Log.d(">>----test","--CardType"+card.getCardType());
                    int groupCount = 0;
                    // groupCount rounds up: 19 digits give 19/4 = 4, plus one for the remainder,
                    // so 5 groups, the last holding 3 digits; an empty number gives 0 groups and
                    // an empty result.
                    if(card.getNumber().length()%4==0){
                        groupCount = card.getNumber().length()/4;
                    }else {
                        groupCount = card.getNumber().length()/4+1;
                    }
                    // Split the card number into groups of four separated by spaces
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < groupCount ; j++) {
                        // The last group takes whatever remains, so it may be shorter than four
                        // digits.
                        if(j==groupCount-1){
                            sb.append(card.getNumber().substring(j * 4, card.getNumber().length()));
                        }else {
                            sb.append(card.getNumber().substring(j * 4, j * 4 + 4));
                        }
                        // A space follows every group, the last included, so 16 digits come back
                        // as four groups of four with a trailing space.
                        sb.append(" ");
                    }
                    // The intent that started this screen is reused as the result, so its existing
                    // extras go back to the caller along with the card number.
                    Intent mIntent = getIntent();
                    mIntent.putExtra(SCAN_RESULT_CARDNUMBER,sb.toString());
                    ScanBankCardActivity.this.setResult(RESULT_OK, mIntent);
                    finish();
                }

                break;
            case 0:
                Toast.makeText(this, "扫描被取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, "Recognizer无法初始化", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, "未知结果", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Left empty: nothing in this screen parses an IpayXMLData reply.
     */
    @Override
    protected void handleResult(IpayXMLData ipayData) {

    }
}
