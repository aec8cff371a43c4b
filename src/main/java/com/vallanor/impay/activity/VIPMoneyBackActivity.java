/*
 * Shows an amount split by a scale factor and starts a payment order for the full amount. init
 * reads the money, reimburseScale and cardNum extras and fills three labels: the amount minus its
 * scaled part, the full amount, and the scaled part. The button posts a RequestOrder.Req call. On
 * success, the reply's order fields, the stored phone number and IMEI, and the request constants
 * go into a PayInfo, which CommonPayConfirmActivity receives for a result. A matching result code
 * makes onActivityResult set a settings flag and close the screen.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.pipe.licai.XmlPipeResponse;
import com.vallanor.impay.pipe.licai.XmlRequest;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.JfXmlRequestParams;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VIPMoneyBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int VIPMONEYBACK = 1319;
	private TextView mBalance1;
	private TextView mBalance2;
	private TextView mBalance3;

	private double money;
	private double reimburseScale;
	private String cardNum="";
	private SharedPreferences mSettings;



	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vipmoneyback);
		mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		mBalance1 = (TextView)findViewById(R.id.vip_moneyback_tv_balance1);
		mBalance2 = (TextView)findViewById(R.id.vip_moneyback_tv_balance2);
        mBalance3 = (TextView)findViewById(R.id.vip_moneyback_tv_balance3);
		
        findViewById(R.id.vip_btn_moneybackForJF).setOnClickListener(this);
        
		// Both numeric extras are required: a missing one makes parseDouble throw
		// NullPointerException, and a non-numeric one throws NumberFormatException, before any
		// label is set.
		money = Double.parseDouble(getIntent().getStringExtra("money"));
		reimburseScale = Double.parseDouble(getIntent().getStringExtra("reimburseScale"));
		cardNum = getIntent().getStringExtra("cardNum");
  
		// The scaled part is formatted and parsed back before subtracting, so the first label is
		// exactly the full amount minus the third label as shown; e.g. money 50 and scale 0.1 give
		// 5.00 for the third label and 45.00 for the first.
		mBalance1.setText(moneyToFormat(money-Double.parseDouble(moneyToFormat(money*reimburseScale)))+"");
        mBalance2.setText(moneyToFormat(money)+"");
        mBalance3.setText(moneyToFormat(money*reimburseScale)+"");
		
	}

	//格式化金额保留两位小数
	private String moneyToFormat(double money){
		// The pattern forces at least one integer digit and two decimals, and FLOOR drops extra
		// digits instead of rounding, so 12.349 shows as 12.34 and 0.5 as 0.50.
		DecimalFormat formater = new DecimalFormat("######0.00");
		formater.setMaximumFractionDigits(2);
		// Grouping size 0 keeps thousands separators out, so 12345.6 prints as 12345.60.
		formater.setGroupingSize(0);
		formater.setRoundingMode(RoundingMode.FLOOR);
		return formater.format(money);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_btn_moneybackForJF:{
			getRequestOrder();
			break;
		}
		default:
			break;
		}
	}

	private void getRequestOrder() {
		// The dialog stays up until one of the two callbacks below cancels it.
		showLoadDialog(R.string.msg_wait_to_load, true);
		XmlRequest xmlRequest = new XmlRequest(context, "https://app.payment.example/unifiedAction.do");
		JfXmlRequestParams params = new JfXmlRequestParams();
		params.setApi("RequestOrder.Req");
		params.put("mobileNo",mSettings.getString("BINDPHONENUM", ""));
		params.put("merchantId", "0012000001");
		params.put("productId", "0000000000");
		// money+"" is Double.toString, e.g. "50.0", and that text is what
		// MoneyEncoder.encodeToPost receives.
		params.put("orderAmt", MoneyEncoder.encodeToPost(money +""));
		params.put("orderDesc", cardNum);
		params.put("payTool","03");
		params.put("orderRemark", "");
		xmlRequest.post(params, new XmlPipeResponse() {
			
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancleLoadDialog();
				
				// Order id, real amount, name and remark hash come from the server reply, while
				// merchant, product and pay tool repeat the values sent in the request.
				PayInfo payInfo = new PayInfo();
				payInfo.setDoAction("RenneMexCarPayment");
				payInfo.setPayTool("03");
				payInfo.setIMEI(mSettings.getString("imei", ""));
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				payInfo.setOrderId(xmlData.getOrderId());
				payInfo.setRealAmt(xmlData.getRealAmt());
				payInfo.setMerchantName(xmlData.getRealName());
				payInfo.setOrderRemarkHash(xmlData.getOrderRemarkHash());
				// Unformatted amount, e.g. "50.0" rather than the "50.00" shown on screen.
				payInfo.setTransactAmount(money+"");
				payInfo.setMerchantId("0012000001");
				payInfo.setProductId("0000000000");
				payInfo.setOrderDesc(cardNum+"");
				
				Intent intent = new Intent(VIPMoneyBackActivity.this,CommonPayConfirmActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, VIPMONEYBACK);
			}
			
			@Override
			public void onError(String onErrorMessage) {
				// Only the dialog is dismissed, and the screen stays open, so the button can be
				// tapped again.
				cancleLoadDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so result 129 counts only for the VIPMONEYBACK request, while
		// 131 closes the screen for any request code.
		if (requestCode == VIPMONEYBACK && resultCode == 129
				|| resultCode == 131) {
			// commit writes synchronously, so needFlush is stored before finish closes the screen.
			mSettings.edit().putBoolean("needFlush",true).commit();
			finish();
		}
	}

	

}
