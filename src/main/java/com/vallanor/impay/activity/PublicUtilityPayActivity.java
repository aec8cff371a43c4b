/*
 * Lets a user pay a water, gas or electricity bill. The user picks a fee type by tapping one of
 * three icons, picks a supplier from a dialog, enters or scans a bill barcode and types an amount;
 * the filled-in payInfo is then handed to CommonPayMethodActivity. The selected type lives in
 * feeType, is restored from and saved to the inherited mSettings, and indexes both strFeeList and
 * the supplier arrays, so 0, 1 and 2 must mean water, gas and electricity everywhere. One
 * MyClickListener handles every tap, and onActivityResult takes the scanned barcode and a 128
 * result that closes this screen too.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.MVariable;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

public class PublicUtilityPayActivity extends BaseActivity {

    private EditText et_code, et_money;

    private ImageButton btn_scan;
    private Button btn_next, btn_back;

    private ImageView iv_water, iv_gas, iv_electricity, iv_notice;
    private RelativeLayout rlsub01;
    private TextView tv_title, tv_unit, tv_info;
    // 0:水费 1：气费 2：电费
    private int feeType;

    /**
     * Titles indexed by feeType, filled in onCreate in the same 0/1/2 order, so its length of
     * three bounds every valid feeType.
     */
    private String strFeeList[];

    /**
     * Supplier names offered for feeType 0; the chosen string is shown in tv_unit and later sent
     * as the order remark.
     */
    private final String waterArr[] = { "上海市北水/威力雅水",
	    "上海市南水", "上海市闵行自来水有限公司", "上海市浦东新区自来水总公司", "上海市金山自来水有限公司",
	    "上海市嘉定自来水公司", "上海市南汇自来水" };

    /**
     * Supplier names offered for feeType 1 when the supplier row is tapped.
     */
    private final String grassArr[] = { "上海燃气浦东销售有限公司",
	    "上海大众燃气有限公司", "上海燃气市北销售有限公司", "上海石油燃气有限公司", "青浦燃气管理所" };

    private final String electricArr[] = { "上海电力公司",
	    "上海市崇明电力公司" };

    MyClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.public_pay_utility_activity);

	((RennemexApplication) getApplication()).addClass(getClass());

	// Restores the last chosen type, defaulting to 0 on first use; a stored value outside 0–2
	// would index past strFeeList in setMyTitle.
	feeType = mSettings.getInt("public_fee_type", 0);
	strFeeList = new String[] { getResources().getString(R.string.water_fee),
		getResources().getString(R.string.gas_fee),
		getResources().getString(R.string.electricity_fee) };

	initNetwork();
	// initView must run before the listener is attached and setMyTitle is called, since both use
	// the views it looks up.
	initView();

	clickListener = new MyClickListener();
	setViewClickListener(clickListener);
	setMyTitle(feeType);
    }

    /**
     * feeType must be 0–2 because it indexes strFeeList. The chosen icon gets its _sd drawable and
     * the other two get their plain ones, so exactly one icon is marked.
     */
    public void setMyTitle(int feeType) {
	tv_title.setText(strFeeList[feeType]);
	tv_title.setTextColor(getResources().getColor(R.color.WHITE));
	btn_back.setVisibility(View.VISIBLE);
	tv_info.setVisibility(View.VISIBLE);
	tv_info.setTextColor(getResources().getColor(R.color.WHITE));
	tv_info.setText(R.string.text_shanghai);
	tv_info.setClickable(true);

	if (feeType == 0) {
	    iv_water.setImageResource(R.drawable.icon_water_sd);
	    iv_gas.setImageResource(R.drawable.icon_gas);
	    iv_electricity.setImageResource(R.drawable.icon_electricity);
	} else if (feeType == 1) {
	    iv_water.setImageResource(R.drawable.icon_water);
	    iv_gas.setImageResource(R.drawable.icon_gas_sd);
	    iv_electricity.setImageResource(R.drawable.icon_electricity);
	} else if (feeType == 2) {
	    iv_water.setImageResource(R.drawable.icon_water);
	    iv_gas.setImageResource(R.drawable.icon_gas);
	    iv_electricity.setImageResource(R.drawable.icon_electricity_sd);
	}
    }

    private void initView() {

	// Each fee icon is a square one fifth of the screen width; a 1080 px wide screen gives
	// 216×216.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		MVariable.SCREEN_WIDTH / 5, MVariable.SCREEN_WIDTH / 5);

	iv_water = (ImageView) findViewById(R.id.iv_water);
	iv_water.setLayoutParams(lp);
	iv_electricity = (ImageView) findViewById(R.id.iv_electricity);
	iv_electricity.setLayoutParams(lp);
	iv_gas = (ImageView) findViewById(R.id.iv_gas);
	iv_gas.setLayoutParams(lp);
	iv_notice = (ImageView) findViewById(R.id.iv_notice);

	rlsub01 = (RelativeLayout) findViewById(R.id.rlsub01);

	tv_unit = (TextView) findViewById(R.id.tv_unit);
	et_code = (EditText) findViewById(R.id.et_code);

	et_money = (EditText) findViewById(R.id.et_money);

	btn_scan = (ImageButton) findViewById(R.id.btn_scan);
	btn_next = (Button) findViewById(R.id.btn_next);
	btn_back = (Button) findViewById(R.id.btn_back);

	tv_title = (TextView) findViewById(R.id.tv_title);
	tv_info = (TextView) findViewById(R.id.tv_info);
	tv_info.setTextSize(16);
    }

    private void setViewClickListener(MyClickListener clickListener) {
	iv_electricity.setOnClickListener(clickListener);
	iv_water.setOnClickListener(clickListener);
	tv_info.setOnClickListener(clickListener);
	iv_gas.setOnClickListener(clickListener);
	rlsub01.setOnClickListener(clickListener);
	btn_scan.setOnClickListener(clickListener);
	btn_next.setOnClickListener(clickListener);
	btn_back.setOnClickListener(clickListener);
    }

    /**
     * Clears the chosen supplier so a name from another type's list can't be submitted; an empty
     * tv_unit is the first thing btn_next rejects.
     */
    public void initSubmit() {
	tv_unit.setText("");
	tv_unit.setHint(R.string.text_unit_name);
	et_code.setHint(R.string.text_please_input_barcode);
	et_money.setHint(R.string.text_please_input_pay_money);
    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {

    }

    /**
     * Single handler for all eight clickable views, dispatching on view id.
     */
    class MyClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.iv_water:

		// Only a real change of type clears the form; tapping the icon already selected keeps the
		// entered supplier.
		if (feeType != 0)
		    initSubmit();
		feeType = 0;
		setMyTitle(feeType);
		// commit writes synchronously, so the type is restored the next time onCreate runs.
		mSettings.edit().putInt("public_fee_type", feeType).commit();
		break;

	    case R.id.iv_gas:
		if (feeType != 1)
		    initSubmit();
		feeType = 1;
		setMyTitle(feeType);
		mSettings.edit().putInt("public_fee_type", feeType).commit();
		break;

	    case R.id.iv_electricity:
		if (feeType != 2)
		    initSubmit();
		feeType = 2;
		setMyTitle(feeType);
		mSettings.edit().putInt("public_fee_type", feeType).commit();
		break;
	    case R.id.btn_scan:

		Intent intent = new Intent(PublicUtilityPayActivity.this,
			ScanActivity.class);
		intent.putExtra("type", "PublicUtility");
		// Request code 2 is what onActivityResult matches to read the barcode extra.
		startActivityForResult(intent, 2);

		break;
	    case R.id.btn_back:
		finish();
		break;
	    case R.id.btn_next:

		// Checks run in order supplier, barcode, amount; each failure shows a toast and breaks out
		// of the switch without starting payment.
		if (tv_unit.getText().toString().equals("")) {
		    Toast.makeText(
			    PublicUtilityPayActivity.this,
			    getResources().getString(
				    R.string.msg_error_public_utility_util_is_null),
			    Toast.LENGTH_SHORT).show();
		    break;

		} else if (et_code.getText().toString().equals("")) {
		    Toast.makeText(
			    PublicUtilityPayActivity.this,
			    getResources().getString(
				    R.string.msg_error_public_utility_code_is_null),
			    Toast.LENGTH_SHORT).show();
		    break;
		}

		// The decimal point's position decides below whether the amount is accepted.
		int index = et_money.getText().toString().indexOf(".");

		if (et_money.getText().toString().equals("")) {
		    Toast.makeText(
			    PublicUtilityPayActivity.this,
			    MessageFormat.format(
				    getResources().getString(
					    R.string.hint_sth_is_null),
				    getResources().getString(
					    R.string.text_please_input_pay_money)),
			    Toast.LENGTH_SHORT).show();
		    break;

		} else if (index == -1
			|| index == et_money.getText().toString().length() - 2
			|| index == et_money.getText().toString().length() - 3) {

		    // Reached when the amount has no point or one or two digits after it: "12.5" (length
		    // 4, point at 2 = length−2) passes, while "12.345" (point at length−4) and "12."
		    // (point at length−1) fall to the else toast. The field is overwritten with
		    // MoneyEncoder's output, so that text, not the raw input, becomes the transaction
		    // amount.
		    et_money.setText(MoneyEncoder.EncodeFormat(et_money
			    .getText().toString()));

		    // Product type is the localized title; merchant and product IDs are fixed ten-digit
		    // strings, the product one chosen per feeType.
		    payInfo.setProductType(strFeeList[feeType]);
		    payInfo.setTransactAmount(et_money.getText().toString());
		    payInfo.setMerchantId("0001000004");

		    // 产品ID，10位数字长度
		    if (feeType == 0)
			payInfo.setProductId("0000040001");
		    else if (feeType == 1)
			payInfo.setProductId("0000040002");
		    else if (feeType == 2)
			payInfo.setProductId("0000040005");

		    // The barcode goes out as the order description and the supplier name as the remark.
		    payInfo.setOrderDesc(et_code.getText().toString());
		    payInfo.setOrderRemark(tv_unit.getText().toString());

		    Intent it = new Intent();
		    it.setClass(PublicUtilityPayActivity.this,
			    CommonPayMethodActivity.class);
		    it.putExtra("payInfo", payInfo);
		    // Request code 0 is not matched in onActivityResult; only a 128 result from this child
		    // is acted on there.
		    startActivityForResult(it, 0);
		} else {
		    Toast.makeText(
			    PublicUtilityPayActivity.this,
			    MessageFormat.format(
				    getResources().getString(
					    R.string.hint_sth_is_null),
				    getResources().getString(
					    R.string.hint_bill_amount)),
			    Toast.LENGTH_SHORT).show();
		    break;
		}
		break;
	    // Opens the supplier list that matches the current fee type.
	    case R.id.rlsub01:
		if (feeType == 0) {
		    showMyDialog(waterArr);
		} else if (feeType == 1) {
		    showMyDialog(grassArr);
		} else if (feeType == 2) {
		    showMyDialog(electricArr);
		}
		break;

	    case R.id.tv_info:
		// Fixed region notice shown when the header label is tapped.
		Toast.makeText(PublicUtilityPayActivity.this.getApplicationContext(), "目前仅支持上海地区用户", Toast.LENGTH_SHORT).show();
		break;
	    default:
		break;
	    }
	}

	/**
	 * Shows arr as a themed tap-to-pick list; the chosen entry is written to tv_unit. arr is final
	 * so the inner listener can index it.
	 */
	private void showMyDialog(final String[] arr) {

	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
		    PublicUtilityPayActivity.this, R.style.UnitDialog));
	    builder.setTitle(R.string.msg_please_choose).setItems(arr,
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    tv_unit.setText(arr[which]);
			    dialog.dismiss();
			}
		    });
	    builder.show();
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	LogUtil.printError("requestCode", requestCode + "");
	// A scan result is ignored unless it is RESULT_OK with a non-blank barcode extra; the value
	// "-1" only shows the nothing-scanned toast.
	if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
	    if (data != null) {
		if (!StringUtils.isBlank(data.getStringExtra("barcode"))) {
		    if ("-1".equals(data
			    .getStringExtra("barcode"))) {
			Toast.makeText(
				this,
				getResources().getString(
					R.string.msg_error_scan_nothing),
				Toast.LENGTH_SHORT).show();
		    } else {
			et_code.setText(data.getExtras().getString("barcode"));
			// Moves the cursor to the end of the inserted barcode.
			et_code.setSelection(data.getStringExtra(
				"barcode").length());
		    }
		}
	    }
	} else if (resultCode == 128) {
	    // A 128 result from any request is passed up with the same code and this screen finishes,
	    // so a chain of screens can close together.
	    setResult(128);
	    finish();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
	// clear is inherited and runs before super.onDestroy, then the listener reference is dropped.
	clear();
	clickListener = null;
	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Keys other than back go to the superclass, whose return value is passed on.
	boolean dealed = true;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // Leaving with the back key reports success (RESULT_OK) to
	    // the caller.
	    setResult(Activity.RESULT_OK);
	    finish();
	    break;
	default:
	    dealed = super.onKeyDown(keyCode, event);
	}
	return dealed;
    }

}
