/*
 * Looks up a payment order by its order number, typed in or scanned, and its amount, then hands a
 * payable order on to payment method selection. The query button checks both fields and the amount
 * limit, then formats the amount and sends an "EnquiryOrder2" request through BaseActivity's
 * startActionForJson, which calls back handleResult. handleResult parses the JSON reply: an unpaid
 * order only shows a toast, and any other status fills payInfo and opens CommonPayMethodActivity.
 * A result code of 128 from that screen is passed back up and this screen finishes.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.OrderInfo;
import com.vallanor.impay.protocol.OrderDetailResponse;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

import org.json.simple.parser.ParseException;

public class AlipayQueryOrderActivity extends BaseActivity {
	private EditText et_money, et_code;
	private Button btn_scan, btn_query;
	private ButtonOnClickListener btn_listener = null;
	private OrderDetailResponse orderResponse = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 100 belongs to the scanner that btn_scan starts; a blank barcode or "-1"
		// counts as nothing scanned.
		if(requestCode == 100){
			if(resultCode == RESULT_OK && data != null){
				String barcode = data.getStringExtra("barcode");
				if(StringUtils.isBlank(barcode) || barcode.equals("-1")){
					Toast.makeText(this, getResources().getString(R.string.msg_error_scan_nothing), Toast.LENGTH_SHORT).show();
				}else{
					et_code.setText(barcode);
				}
			} 
		} else {
			// Other request codes, such as 0 from the payment method screen, are checked only for
			// 128, which this screen passes to its own caller before finishing.
			switch(resultCode){
				case 128:
					setResult(128);
					finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_query_order);
		((RennemexApplication) getApplication()).addClass(AlipayQueryOrderActivity.class);
		initTitle(R.string.title_query_alipay_order);
		initNetwork();
		initNotice(Constants.INTRO_CODE_ALIPAYORDER);
		showUserInstructionBtn(Constants.INTRO_CODE_ALIPAYORDER);
		btn_listener = new ButtonOnClickListener();
			
		et_money = (EditText) findViewById(R.id.et_money);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(btn_listener);
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(btn_listener);
		
	}
	
	class ButtonOnClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			// Checks run in order (order number empty, amount empty, amount over the limit) and
			// only the first failure is shown.
			if(v.getId() == R.id.btn_query){
				if(et_code.getText().toString().length() == 0){
					Toast.makeText(AlipayQueryOrderActivity.this, 
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_alipay_num)), 
									Toast.LENGTH_SHORT).show();
				}else if(et_money.getText().toString().length() == 0){
					Toast.makeText(AlipayQueryOrderActivity.this, 
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_alipay_amount)), 
									Toast.LENGTH_SHORT).show();
				} else if(!StringUtils.checkTransAmount(et_money.getText().toString())) {			
					Toast.makeText(AlipayQueryOrderActivity.this, getResources().getString(
							R.string.pay_amount_limit_over), Toast.LENGTH_SHORT).show();
				}else{
					// The field is rewritten with the formatted amount before it is read again, so
					// the posted value comes from the formatted text.
					et_money.setText(MoneyEncoder.EncodeFormat(et_money.getText().toString()));
					// Parameters gathered with AddHashMap are sent by startActionForJson, and the
					// reply comes back in handleResult.
					payInfo.setDoAction("EnquiryOrder2");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("orderId", et_code.getText().toString());
					AddHashMap("orderAmt", MoneyEncoder.encodeToPost(et_money.getText().toString()));
					AddHashMap("merchantId", "0004000003");
					startActionForJson(
						getResources().getString(R.string.msg_wait_to_query), false);
				}
				
			}else if(v.getId() == R.id.btn_scan) {
				// Uses request code 100 so that onActivityResult puts the barcode into the order
				// field.
				Intent intent = new Intent(AlipayQueryOrderActivity.this, ScanActivity.class);
				startActivityForResult(intent, 100);
			}
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
		orderResponse = new OrderDetailResponse();
		
		try {
			// On a ParseException only the stack trace is printed, and the screen stays unchanged.
			orderResponse.parseResponse(xmlData.getJSONData());
			
			OrderInfo order = orderResponse.getOrder();
			// Any status other than "01" goes on to payment.
			if(order.getOrderStatus().equals("01")){//未支付
				Toast.makeText(this, getResources().getString(R.string.hint_alipay_no_pay), Toast.LENGTH_SHORT).show();
			} else {
				payInfo.setMerchantId(order.getMerchantId());
				payInfo.setOrderId(order.getOrderId());
				
				payInfo.setOrderRemark("");
				payInfo.setProductType("支付宝订单支付");
				payInfo.setOrderDesc(order.getOrderId());
				payInfo.setProductId("0000000000");
				
				//支付之前弹出支付方式选择框
				payInfo.setTransactAmount(MoneyEncoder.decodeFormat(order.getRealAmt()));
				Intent intent = new Intent();
				intent.setClass(this, CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				// Request code 0 is not 100, so a 128 result from this screen reaches the else
				// branch of onActivityResult.
				startActivityForResult(intent, 0);
				
				payInfo.setMerchantId(order.getMerchantId());
				
			}
		} catch (org.json.simple.parser.ParseException e) {
			e.printStackTrace();
		}
	}
	
}
