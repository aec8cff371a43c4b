/*
 * Lets the user enter or scan an order code and routes it by format. Text that FormatUtils accepts
 * as a QR-code request opens CommonPayMethodSDKActivity with that text as the request URL. An
 * all-digit code is sent as an EnquiryOrder query through the base class's network helpers, and
 * anything else is rejected with a toast. The handleResult override parses the JSON reply into the
 * shared payInfo and opens CommonPayMethodActivity. onActivityResult fills the field from
 * ScanActivity's barcode and, for any other request, closes this screen with 128 when the child
 * returns 128.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.OrderInfo;
import com.vallanor.impay.protocol.OrderDetailResponse;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.sdk.CommonPayMethodSDKActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.FormatUtils;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.simple.parser.ParseException;

public class QueryOrderActivity  extends BaseActivity {

	private EditText et_code;
	private Button btn_scan;
	private Button btn_query;
	private ButtonOnClickListener btn_listener = null;
	private OrderDetailResponse orderResponse = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the scan started by btn_scan; every other request code, including the 0
		// used for CommonPayMethodActivity, falls to the else branch.
		if(requestCode == 100){
			switch (resultCode) {
			case RESULT_OK:
				String barcode = null;
				if(data != null){
					barcode = data.getStringExtra("barcode");
					// A blank barcode or the value "-1" counts as a failed scan: the field keeps
					// its old text and a toast is shown, while a null data intent shows nothing at
					// all.
					if(!StringUtils.isBlank(barcode) && !barcode.equals("-1")){
						et_code.setText(barcode);
					}else{
						Toast.makeText(this, getResources().getString(R.string.msg_error_scan_nothing), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}else{
			switch (resultCode) {
			case 128:
				// Forwards 128 to this screen's own caller before closing, so the caller receives
				// the same code this screen got.
				setResult(128);
				finish();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_order);
		
		RennemexApplication myApp = (RennemexApplication) getApplication();
		myApp.addClass(this.getClass());
		
		initTitle(R.string.title_query_order);
		initNetwork();
		
		btn_listener = new ButtonOnClickListener();
		
		et_code = (EditText) findViewById(R.id.et_code);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_query = (Button) findViewById(R.id.btn_query);
		
		btn_scan.setOnClickListener(btn_listener);
		btn_query.setOnClickListener(btn_listener);
	}
	
	class ButtonOnClickListener implements View.OnClickListener{  
        @Override  
        public void onClick(View v) {
        	if(v.getId() == R.id.btn_query){
        		// Only an empty field stops here; whitespace-only input goes on to the format
        		// checks and is rejected there unless it matches.
        		if(et_code.getText().toString().length() == 0){
        			Toast.makeText(QueryOrderActivity.this, "请输入订单号", Toast.LENGTH_SHORT).show();
        		}else{
        			//二维码请求
        			if(FormatUtils.isQrCodeRequest(et_code.getText().toString())){
        				Intent callbackIntent = new Intent(QueryOrderActivity.this,CommonPayMethodSDKActivity.class);
        				callbackIntent.putExtra("requestUrl", et_code.getText().toString());
        				startActivity(callbackIntent);
        			}else if(FormatUtils.isDigits(et_code.getText().toString())){
        				// The action name and the mobileNo and orderId parameters are set first,
        				// so they are in place when startActionForJson runs.
        				payInfo.setDoAction("EnquiryOrder");
        				AddHashMap("mobileNo", payInfo.getPhoneNum());
        				AddHashMap("orderId", et_code.getText().toString());
        				startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
        			}else{
        				Toast.makeText(QueryOrderActivity.this, getResources().getString(R.string.msg_error_qrcode_format_error), Toast.LENGTH_SHORT).show();
        			}
        		}
        	}else if(v.getId() == R.id.btn_scan) {
				Intent intent = new Intent(QueryOrderActivity.this, ScanActivity.class);
				startActivityForResult(intent, 100);
			}
        }  
    }  
	
	@Override
	protected void handleResult(IpayXMLData ipayData) {
		// A fresh OrderDetailResponse is built on every reply; a ParseException only logs, shows a
		// toast and leaves this screen open without touching payInfo beyond what was already set.
		orderResponse = new OrderDetailResponse();
		try {
			orderResponse.parseResponse(ipayData.getJSONData());
			OrderInfo order = orderResponse.getOrder();
			payInfo.setMerchantId(order.getMerchantId());
			payInfo.setOrderId(order.getOrderId());
			payInfo.setOrderDesc(order.getOrderDesc());
			payInfo.setProductId(order.getProductId());
			payInfo.setOrderRemark(""); //备注
			// Each listed merchant id selects a fixed product type label; the first matching
			// branch wins, and an id not listed gets an empty label.
			if(order.getMerchantId().equals("0001000001")){
				payInfo.setProductType("手机充值");
			}else if(order.getMerchantId().equals("0001000002")){
				payInfo.setProductType("支付宝充值");
			}else if(order.getMerchantId().equals("0001000003")){//购物
				payInfo.setProductType("购物");
			}else if(order.getMerchantId().equals("0003000003")){//租车
				payInfo.setProductType("租车");
			}else if(order.getMerchantId().equals("0002000001")){//信用卡还款
				payInfo.setProductType("信用卡还款");
			}else if(order.getMerchantId().equals("0001000005")){//机票预订
				payInfo.setProductType("机票预订");
			}else if(order.getMerchantId().equals("0003000002")){//高尔夫
				payInfo.setProductType("高尔夫");
			}else if(order.getMerchantId().equals("0003000001")){//酒店预订
				payInfo.setProductType("酒店预订");
			}else if(order.getMerchantId().equals("0017000001") || order.getMerchantId().equals("0017000001")){
				payInfo.setProductType("自助付款");
			}else if(order.getMerchantId().equals("0002000004")){//个人还贷
				payInfo.setProductType("个人还贷");
			}else if(order.getMerchantId().equals("0001000004")){//公用事业
				payInfo.setProductType("公用事业缴费");
			}else if (order.getMerchantId().equals("0001000003")){//购买刷卡器
				payInfo.setProductType("购买刷卡器");
			}else if (order.getMerchantId().equals("0002000003")){//转账
				payInfo.setProductType("转账");
			}else{
				payInfo.setProductType("");
			}
			// The order's real amount goes through MoneyEncoder.decodeFormat before it is stored
			// as the transaction amount shown to the payment screen.
			payInfo.setTransactAmount(MoneyEncoder.decodeFormat(order.getRealAmt()));
			Intent callbackIntent = new Intent();
			callbackIntent.setClass(QueryOrderActivity.this,
					CommonPayMethodActivity.class);
			callbackIntent.putExtra("payInfo", payInfo);
			// Request code 0 sends this child's result to the else branch of onActivityResult,
			// where a 128 result closes this screen as well.
			startActivityForResult(callbackIntent, 0);
			payInfo.setMerchantId(order.getMerchantId());
		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(QueryOrderActivity.this, "订单信息解析失败", Toast.LENGTH_SHORT).show();
		}
    }
}
