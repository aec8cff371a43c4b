/*
 * Runs a credit card repayment form. The card comes in one of two ways. A CreditCardInfo under
 * "creditcard" sends a CardAutoDiscern request, and handleResult uses the answer to fill in the
 * bank name and icon. A BankInfo under "bank" has its bank name looked up in the cached bank list,
 * or fetched by a background GetBankList call that reports back through mHandler. On Next, the
 * input is checked, payInfo is filled and passed to CommonPayMethodActivity. A result code of 128
 * from any screen started here closes this one as well.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class CreditCardRepayActivity extends BaseActivity {
	private TextView mTvName, mTvCardId;
	private TextView tv_cardname;
	private ImageView iv_bank_icon;
	private EditText mEtMoney;

	private CheckBox mBtnOnline, mBtnOffline;
	private Button mBtnNext;

	private BankInfo bankInfo;

	/**
	 * The handlers always set these two flags to opposite values. Only isOnline is read when the
	 * order is built, so it alone decides the card type and product id.
	 */
	private boolean isOnline = true;
	private boolean isOffline = false;
	private LinearLayout mRlOnline, mRlOffline;

	private ButtonOnClickListener listener_btn = null;
	
	/**
	 * Filled either by parseBank from the cached list or by mHandler from a fresh GetBankList
	 * response.
	 */
	private ArrayList<BankInfo> bankList = null; 
	
	/**
	 * Assigned on the worker thread inside actionThread1.run.
	 */
	HttpsUtils mHttpsUtil;
	
	/**
	 * One listener serves the name and card-id views (choose another card), the Next button and
	 * the two repayment-method checkboxes.
	 */
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Opens the card list with request code 0. onActivityResult only reacts to result code
			// 128, so any other result leaves this screen unchanged.
			if (v.getId() == R.id.tv_name
					|| v.getId() == R.id.tv_cardid) {
				Intent it = new Intent(CreditCardRepayActivity.this,
						CreditCardInfoListActivity.class);
				startActivityForResult(it, 0);
			} else if (v.getId() == R.id.btn_next) {
				// A card counts as not chosen when either label equals its string resource
				// formatted with an empty argument.
				if (mTvName.getText()
						.toString()
						.equals(MessageFormat
								.format(getResources().getString(
										R.string.text_real_name), ""))
						|| mTvCardId
								.getText()
								.toString()
								.equals(MessageFormat.format(
										getResources().getString(
												R.string.text_credit_card_id),
										""))) {
					Toast.makeText(CreditCardRepayActivity.this,
							R.string.hint_please_choose_bank_info_first,
							Toast.LENGTH_SHORT).show();
				} else if (mEtMoney.getText().toString().length() == 0) {
					Toast.makeText(
							CreditCardRepayActivity.this,
							MessageFormat.format(getResources().getString(
									R.string.hint_sth_is_null), getResources()
									.getString(R.string.hint_repay_amount)),
							Toast.LENGTH_SHORT).show();
				}// 必须选择一种还款方式
				else if (!mBtnOffline.isChecked() && !mBtnOnline.isChecked()) {
					Toast.makeText(
							CreditCardRepayActivity.this,
							getResources().getString(
									R.string.hint_choose_repayment_method),
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.checkTransAmount(mEtMoney
						.getText().toString())) {
					Toast.makeText(
							CreditCardRepayActivity.this,
							getResources().getString(
									R.string.pay_amount_limit_over),
							Toast.LENGTH_SHORT).show();
				} else {
					mEtMoney.setText(MoneyEncoder.EncodeFormat(mEtMoney.getText().toString()));
					payInfo.setDoAction("RequestOrder");
					payInfo.setProductType("信用卡还款");
					payInfo.setMerchantId("0002000001");
					//默认为线上还款
					payInfo.setProductId("0000000000");
					// The flag decides here, not the checkbox state, so the flags must stay in
					// step with the checkboxes.
					if (isOnline) {
						payInfo.setCardType("online");
						payInfo.setProductId("0000000000");
					} else {
						payInfo.setCardType("offline");
						payInfo.setProductId("0000000001");
					}
			
					if (org.apache.commons.lang.StringUtils.isBlank(payInfo.getComment())) {
						payInfo.setOrderRemark(mTvName.getText().toString()+ ",," + bankInfo.getBankId() + "," + bankInfo.getBankId() +  ",|");
					} else {
						payInfo.setOrderRemark(mTvName.getText().toString()+ ",," + bankInfo.getBankId() + "," + bankInfo.getBankId() +  ","+payInfo.getComment() +"|");
						LogUtil.printError(payInfo.getComment());
					}
					payInfo.setTransactAmount(mEtMoney.getText().toString());

					Intent intent = new Intent();
					intent.setClass(CreditCardRepayActivity.this,
							CommonPayMethodActivity.class);
					// Intent.putExtra only takes an object that is Serializable or Parcelable, so
					// PayInfo must stay one of these.
					intent.putExtra("payInfo", payInfo);
					startActivityForResult(intent, 0);

				}
			} else if (v.getId() == R.id.btn_online) {
				// Both branches do the same thing. Tapping online always checks it and unchecks
				// offline, so the pair works like radio buttons, and tapping an already checked
				// box keeps it checked.
				if (isOnline) {
					isOnline = true;
					mBtnOnline.setChecked(true);
					isOffline = false;
					mBtnOffline.setChecked(false);
				} else {
					isOnline = true;
					mBtnOnline.setChecked(true);
					isOffline = false;
					mBtnOffline.setChecked(false);
				}
			} else if (v.getId() == R.id.btn_offline) {
				// This mirrors the online case: offline ends up checked and online unchecked.
				if (isOffline) {
					isOffline = true;
					mBtnOffline.setChecked(true);
					isOnline = false;
					mBtnOnline.setChecked(false);
				} else {
					isOffline = true;
					mBtnOffline.setChecked(true);
					isOnline = false;
					mBtnOnline.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing 128 up before finishing lets each caller in the chain close in turn.
		if (128 == resultCode) {
			//支付流程结束，关闭当前页面
			setResult(128);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.credit_card_repay);
		((RennemexApplication) getApplication()).addClass(this.getClass());

		initTitle(R.string.title_credit_card_repay);
		initNetwork();

		listener_btn = new ButtonOnClickListener();

		mTvName = (TextView) findViewById(R.id.tv_name);
		tv_cardname = (TextView) findViewById(R.id.tv_cardname);
		mTvCardId = (TextView) findViewById(R.id.tv_cardid);
		iv_bank_icon = (ImageView) findViewById(R.id.iv_bank_icon);

		mEtMoney = (EditText) findViewById(R.id.et_amount);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(listener_btn);

		mBtnOnline = (CheckBox) findViewById(R.id.btn_online);
		mBtnOffline = (CheckBox) findViewById(R.id.btn_offline);
		mBtnOnline.setOnClickListener(listener_btn);
		mBtnOffline.setOnClickListener(listener_btn);

		mRlOnline = (LinearLayout) findViewById(R.id.ll_repay_online);
		mRlOffline = (LinearLayout) findViewById(R.id.ll_repay_offline);

		LogUtil.printInfo("CreditCardRepayActivity:onCreate");
		// The "creditcard" extra takes priority. The "bank" extra is read only when no
		// CreditCardInfo was passed.
		CreditCardInfo ccInfo = (CreditCardInfo)this.getIntent().getSerializableExtra("creditcard");
		if (ccInfo != null) {
			LogUtil.printInfo("CreditCardRepayActivity: ccInfo");
			// "02" hides the online section and checks offline. "01" and any other value show both
			// sections with online checked.
			if (ccInfo.getPayMethod().equals("01")) {

				mRlOnline.setVisibility(View.VISIBLE);
				mRlOffline.setVisibility(View.VISIBLE);
				mBtnOnline.setVisibility(View.VISIBLE);
				mBtnOffline.setChecked(false);
				mBtnOnline.setChecked(true);
				isOnline = true;
				isOffline = false;
			} else if (ccInfo.getPayMethod().equals("02")) {
				mRlOnline.setVisibility(View.GONE);
				mRlOffline.setVisibility(View.VISIBLE);
				isOnline = false;
				isOffline = true;
				mBtnOffline.setChecked(true);
				mBtnOnline.setChecked(false);
			}
			else
			{
				mRlOnline.setVisibility(View.VISIBLE);
				mRlOffline.setVisibility(View.VISIBLE);
				mBtnOnline.setVisibility(View.VISIBLE);
				mBtnOffline.setChecked(false);
				mBtnOnline.setChecked(true);
				isOnline = true;
				isOffline = false;
				
			}
			

			mTvName.setText(ccInfo.getRealName());
			// Only the last four digits are shown. substring needs the card number to have at
			// least four characters.
			mTvCardId.setText("**** **** **** "
					+ ccInfo.getCardId().substring(
							ccInfo.getCardId().length() - 4,
							ccInfo.getCardId().length()));
			// The full card number goes into the order description, while the label shows only the
			// masked form.
			payInfo.setOrderDesc(ccInfo.getCardId());

			// The last day is kept as the comment and later added to the order remark.
			payInfo.setComment(ccInfo.getLastDay());
			LogUtil.printInfo(ccInfo.getLastDay());

			// handleResult compares doAction with this value to decide whether to set the bank
			// icon.
			payInfo.setDoAction("CardAutoDiscern");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("cardNo", ccInfo.getCardId());
			startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), true);

		} else {
			BankInfo bankInfo = (BankInfo)this.getIntent().getSerializableExtra("bank");
			if (bankInfo != null) {
				LogUtil.printInfo("CreditCardRepayActivity: bankInfo");
			
				// Flag "2" means offline only. "1" and any other value default to online, just as
				// the pay method does above.
				if (bankInfo.getFlag().equals("1")) {

					mRlOnline.setVisibility(View.VISIBLE);
					mRlOffline.setVisibility(View.VISIBLE);
					mBtnOnline.setVisibility(View.VISIBLE);
					mBtnOffline.setChecked(false);
					mBtnOnline.setChecked(true);
					isOnline = true;
					isOffline = false;
				} else if (bankInfo.getFlag().equals("2")) {
					mRlOnline.setVisibility(View.GONE);
					mRlOffline.setVisibility(View.VISIBLE);
					isOnline = false;
					isOffline = true;
					mBtnOffline.setChecked(true);
					mBtnOnline.setChecked(false);
				} else {
					mRlOnline.setVisibility(View.VISIBLE);
					mRlOffline.setVisibility(View.VISIBLE);
					mBtnOnline.setVisibility(View.VISIBLE);
					mBtnOffline.setChecked(false);
					mBtnOnline.setChecked(true);
					isOnline = true;
					isOffline = false;
				}
				
				mTvName.setText(bankInfo.getRealName());
				mTvCardId.setText("**** **** **** "
						+ bankInfo.getAccountNo().substring(
								bankInfo.getAccountNo().length() - 4,
								bankInfo.getAccountNo().length()));
				// The bank id is shown until parseBank or mHandler replaces it with the bank name.
				tv_cardname.setText(bankInfo.getBankId());
				parseBank(bankInfo.getBankId());
				// getIdentifier returns 0 when no drawable named "bank_" plus the id exists, and
				// the generic bank_000 icon is then used.
				int nId = getResources().getIdentifier(
						"bank_" + bankInfo.getBankId(), "drawable",
						getPackageName());
					if (nId == 0) {
						nId = getResources().getIdentifier("bank_000",
								"drawable", this.getPackageName());
					}

				
				iv_bank_icon.setImageResource(nId);
				payInfo.setOrderDesc(bankInfo.getAccountNo());
				// Only the bank id is copied into the field, and that is all the order remark
				// reads from it.
				this.bankInfo =new BankInfo();
				this.bankInfo.setBankId(bankInfo.getBankId());
			}
		}
	}

	@Override
	protected void onDestroy() {
		clear();

		super.onDestroy();
	}

	
	// 从本地缓存的银行列表中查找银行名称，失败时向服务器请求银行列表
	private void parseBank(String bankCode) {
		// The cached list is read from settings under Constants.bankHeadListString, with " " as
		// the default. If parsing fails, the name is cleared and a fetch starts.
		BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
		try {
			bankQuery.parseResponse(mSettings.getString(Constants.bankHeadListString, " "));
		} catch (ParseException e) {
			tv_cardname.setText("");
			getBanklist(bankCode);
		}
		bankList = bankQuery.getBankInfoList();
		if(bankList!=null){
			for(int i = 0; i < bankList.size();i++)
			{
				// Every entry whose id matches sets the text, so the last match wins.
				if(bankCode.equals(bankList.get(i).getBankId()))
					tv_cardname.setText(bankList.get(i).getBankName());
			}
		}else
		{
			tv_cardname.setText("");
			getBanklist(bankCode);
		}
		
	
		
	}
	
	/**
	 * Builds its own PayInfo with the IMEI, IP address and an empty parameter list, separate from
	 * the form's payInfo, and posts it off the UI thread.
	 */
	private void getBanklist(String code) {
		PayInfo payInfo = new PayInfo();
		// Reassigns mSettings to the "SETTINGINFOS" preferences before reading the IMEI and IP
		// address.
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum("");
		payInfo.setDoAction("GetBankList");
		ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
		params.clear();
		isRunning = true;
		payInfo.setParam(params);
		Thread actionThread = new Thread(new actionThread1(payInfo,code));
		actionThread.start();
		
	}
	
	
	
	/**
	 * Created with no Looper argument, so it runs on the thread that creates the activity. It
	 * receives the message from actionThread1.
	 */
	@SuppressLint("HandlerLeak")

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// obtainMessage() leaves what at 0, so every message from actionThread1 lands in this
			// case.
			case 0:

				// The name is cleared first so that it stays blank when no entry matches.
				tv_cardname.setText("");
				BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
				try {
					bankQuery.parseResponse(mEXMLData.getJSONData());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// A failed parse is only logged here, so bankList may be null and the loop is
				// then skipped.
				bankList = bankQuery.getBankInfoList();
				
				for(int i = 0; bankList != null && i < bankList.size();i++)
				{
					// msg.obj holds the bank id that actionThread1 was built with.
					if(((String) msg.obj).equals(bankList.get(i).getBankId()))
						tv_cardname.setText(bankList.get(i).getBankName());
				}

				break;

			default:
				break;
			}

		}
	};
	
	/**
	 * Posts the request and stores the reply in mEXMLData. That value is written on the worker
	 * thread and read by mHandler only after the message arrives.
	 */
	class actionThread1 implements Runnable {

		PayInfo payInfo;
		private String bankId;

		public actionThread1(PayInfo payInfo,String bankId) {
			this.payInfo = payInfo;
			this.bankId = bankId;
		}

		@Override
		public void run() {
			// Reset for each run and set from HttpsUtils only when the post throws.
			strException = "";
			try {
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(CreditCardRepayActivity.this, true,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}
			// A message is sent even after a failed post, so the handler then parses whatever
			// mEXMLData holds.
			if (isRunning) {
				Message msg = mHandler.obtainMessage();
				msg.obj = bankId;  
				mHandler.sendMessage(msg);
			}
		}
	};

	
	/**
	 * Parses the response with parseBody2 and replaces the bankInfo field, which the order remark
	 * reads later. A null result closes the screen with a toast saying the card is not supported.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo("CreditCardRepayActivity: handleMessage");
		BankQueryResponseMessage bqrm = new BankQueryResponseMessage();
		try {
			bqrm.parseBody2(xmlData.getJSONData());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		bankInfo = bqrm.getBankInfo();
		if (bankInfo == null) {
			finish();
			Toast.makeText(CreditCardRepayActivity.this, "暂不支持此卡",
					Toast.LENGTH_SHORT).show();
		} else {
			if (bankInfo.getBankName() != null) {
				tv_cardname.setText(bankInfo.getBankName());
			}
			// The icon is set only for CardAutoDiscern responses, because the "bank" path already
			// set it in onCreate.
			if (payInfo.getDoAction().equals("CardAutoDiscern")) {
				int nId = getResources().getIdentifier(
						"bank_" + bankInfo.getBankId(), "drawable",
						getPackageName());
				if (nId == 0) {
					nId = getResources().getIdentifier("bank_000", "drawable",
							this.getPackageName());
				}

				iv_bank_icon.setImageResource(nId);
			}
		}

	}
}
