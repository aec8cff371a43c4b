/*
 * Collects a bank transfer from the user: payee name, head bank, card number typed twice,
 * province, city, branch and amount, then builds a SubmitOrder payment and opens the pay method
 * screen. On creation it reads the bank_cities raw resource into cityResponse, which feeds the
 * province and city pick dialogs. Matching card numbers of 12 or more digits trigger a
 * CardAutoDiscern lookup, and replies are handled in handleResult, which branches on the doAction
 * last set on payInfo. Child screens report back through onActivityResult by request code: 999 for
 * the head bank, 998 for the branch and 997 for a saved card. All these paths write into the
 * shared bankInfo, with distribute and curCity holding the last branch and city picks.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CityInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.protocol.CityResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.simple.parser.ParseException;

/**
 * 转账汇款界面
 *
 */
public class TransferAmountActivity extends BaseActivity
{

	/**
	 * 银行卡姓名
	 */
	private EditText et_realName;
	
	/**
	 * 银行卡银行名称
	 */
	private TextView tv_bankName;
	
	/**
	 * 银行卡号
	 */
	private EditText et_bankAccount;
	
	/**
	 * 银行卡支行名称
	 */
	private AlwaysMarqueeTextView tv_bank;
	
	/**
	 * 银行卡银行省份
	 */
	private TextView tv_bankProvince;
	
	/**
	 * 银行卡银行城市
	 */
	private TextView tv_bankCity;
	
	/**
	 * 转账汇款金额
	 */
	private EditText et_btcAmount;
	
	/**
	 * 快速、普通转账汇款选择
	 */
	private CheckBox rdbtn_fast;
	private CheckBox rdbtn_common;
	
	/**
	 * 下一步按钮
	 */
	private Button btn_next;
	
	/**
	 * 银行卡确认号码
	 */
	private EditText et_bankAccountConfirm;
	
	/**
	 * 绑卡类型
	 */
	private String bindType;
	
	/**
	 * Keeps the full UTF-8 text of the bank_cities resource after it has been parsed into
	 * cityResponse.
	 */
	private String cityStr = "";
	private ButtonOnClickListener listener_btn = null;
	private BankInfo bankInfo = null;
	/**
	 * Scratch list that each province or city click rebuilds. After a city click it holds only
	 * that province's cities, in the same order as cityArr, so a dialog position indexes both.
	 */
	ArrayList<CityInfo> totalList = new ArrayList<CityInfo>();
	
	/**
	 * cityArr and provinceArr hold the names shown in the pick dialogs, parallel to totalList as
	 * it was when they were built.
	 */
	String cityArr[] = null;
	String bankArr[] = null;
	String provinceArr[] = null;
	/**
	 * Position of the last city picked in the city dialog.
	 */
	private int curIndex=0;
	/**
	 * CityInfo of the last city pick. setCardUi resets it to null so a later branch lookup cannot
	 * reuse codes from a city chosen before a saved card was loaded.
	 */
	private CityInfo curCity = null;
	
	/**
	 * Parsed once in onCreate. Its list has one entry per city, each carrying a province name,
	 * city name and their codes.
	 */
	CityResponse cityResponse = new CityResponse();

	BankInfo distribute = null;// 当使用银行卡信息支付，并选择了选择银行卡支行的银行时存储的银行卡支行
	BankInfo history_card = null;// 当使用银行卡信息支付，并选择了历史银行卡信息时存储的银行卡信息

	/**
	 * Only RESULT_OK results are dispatched by request code. A result code of 128 from any child
	 * is passed on with setResult(128) and this screen finishes, so that code closes the whole
	 * chain of screens.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if( resultCode == RESULT_OK )
		{
			if( requestCode == 999 )
			{
				// Only the bank name and id are copied here. Province, city and branch were
				// already cleared when the head bank list was opened.
				BankInfo bank = (BankInfo) data.getSerializableExtra("result");
				tv_bankName.setText(bank.getBankName());
				bankInfo.setBankName(bank.getBankName());
				bankInfo.setBankId(bank.getBankId());
			} else if( requestCode == 998 )
			{
				// The branch's bank id becomes bankInfo's branch id when the order is submitted.
				distribute = (BankInfo) data.getSerializableExtra("result");
				tv_bank.setText(distribute.getBankName());
			} else if( requestCode == 997 )
			{
				// The history card is stored here and the form is filled from it through setCardUi.
				history_card = (BankInfo) data.getSerializableExtra("bank");
				setCardUi();
			}
		} else if( resultCode == 128 )
		{
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_amount);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_transfer_amount);
		initNetwork();
		
		// Reads the resource one byte at a time into a buffer that starts at 8192 bytes and grows
		// as needed. An IOException stops the loop but keeps the bytes read so far, and the stream
		// is closed in finally either way.
		InputStream is = getResources().openRawResource(R.raw.bank_cities);
		ByteArrayBuffer bb = new ByteArrayBuffer(8192);
		try
		{
			while( true )
			{
				int current = is.read();
				if( current == -1 )
					break;
				bb.append(current);
			}
		} catch (IOException e1)
		{
			e1.printStackTrace();
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		// The bytes are decoded as UTF-8. A ParseException is only printed, so the province and
		// city dialogs may then find no entries and show nothing.
		cityStr = EncodingUtils.getString(bb.toByteArray(),"UTF8");
		try
		{
			cityResponse.parseResponse(cityStr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// The single object that gathers ids and texts from the dialogs, child results, server
		// replies and the submit step.
		bankInfo = new BankInfo();
		
		payInfo.setCardType(bindType);
		listener_btn = new ButtonOnClickListener();

		et_realName = (EditText) findViewById(R.id.et_realName);
		tv_bankName = (TextView) findViewById(R.id.et_card_bank);
		ToolsUtil tool1 = new ToolsUtil();
		et_bankAccount = (EditText) findViewById(R.id.et_card_number);
		// Both card fields get the same helper. Every read of them below strips spaces before
		// comparing or sending.
		tool1.bankNumAddSpace(et_bankAccount);

		ToolsUtil tool2 = new ToolsUtil();
		et_bankAccountConfirm = (EditText) findViewById(R.id.et_card_number_confirm);
		tool2.bankNumAddSpace(et_bankAccountConfirm);
		// Turns off long-press on both card fields, which is how an EditText normally reaches its
		// select and paste menu. This makes the user type the confirmation.
		et_bankAccountConfirm.setLongClickable(false);
		et_bankAccount.setLongClickable(false);
		
		tv_bankProvince = (TextView) findViewById(R.id.tv_card_province);
		tv_bankCity = (TextView) findViewById(R.id.tv_card_city);
		tv_bank = (AlwaysMarqueeTextView) findViewById(R.id.tv_card_distribute);
		et_btcAmount = (EditText) findViewById(R.id.et_amount);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(listener_btn);

		// The two CheckBoxes act as a radio pair. "Common" starts checked, and onClick keeps
		// exactly one of them checked.
		rdbtn_fast = (CheckBox) findViewById(R.id.rdbtn_fast);
		rdbtn_fast.setChecked(false);
		rdbtn_fast.setOnClickListener(listener_btn);
		rdbtn_common = (CheckBox) findViewById(R.id.rdbtn_common);
		rdbtn_common.setChecked(true);
		rdbtn_common.setOnClickListener(listener_btn);
		
		findViewById(R.id.rl_pay_method).setVisibility(View.GONE);
		
		// These rows open, in order, the head bank list, the province dialog, the city dialog and
		// the branch list. The history icon asks the server for saved cards.
		findViewById(R.id.relativeLayout3).setOnClickListener(listener_btn);
		findViewById(R.id.relativeLayout31).setOnClickListener(listener_btn);
		findViewById(R.id.relativeLayout32).setOnClickListener(listener_btn);
		findViewById(R.id.relativeLayout33).setOnClickListener(listener_btn);
		findViewById(R.id.iv_card_history).setOnClickListener(listener_btn);
		
		listenerPhoneNumber();//调用银行卡号监听方法
		showUserInstructionBtn(Constants.INTRO_CODE_TRANSFER);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * Writes the saved card into every field. Setting the number in both card fields fires both
	 * text watchers. Once the confirm field is set it equals the first field, so a number of 12 or
	 * more digits starts a CardAutoDiscern lookup.
	 */
	private void setCardUi()
	{
		if( history_card != null )//使用选中的历史卡片信息填充界面
		{
			et_realName.setText(history_card.getRealName());
			tv_bankName.setText(history_card.getBankName());
			et_bankAccount.setText(history_card.getAccountNo());
			et_bankAccountConfirm.setText(history_card.getAccountNo());
			
			tv_bankProvince.setText(history_card.getBankProvince());
			tv_bankCity.setText(history_card.getBankCity());
			tv_bank.setText(history_card.getBankDistributionName());
			
			// The city id is blanked and curCity dropped, so the next branch lookup only carries
			// city codes from a fresh city pick.
			bankInfo.setBankId(history_card.getBankId());
			bankInfo.setBankBranchId(history_card.getBankBranchId());
			bankInfo.setBankBranchId("");
			bankInfo.setBankCityId("");
			curCity = null;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		clear();
		listener_btn = null;
		super.onDestroy();
	}
	
	/**
	 * 监听银行卡号码
	 */
	private void listenerPhoneNumber()
	{
		/** 监听银行卡输入框 */
		et_bankAccount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
				// The number is read fresh from both fields with spaces removed. A lookup starts
				// only when this field has more than 11 digits and equals the other field. For
				// example, typing the 12th digit while the confirm field already holds the same 12
				// digits fires it. Each later keystroke that keeps them equal fires it again.
				String cardId = et_bankAccount.getText().toString().replaceAll(" ","");
				String confimCardId = et_bankAccountConfirm.getText().toString().replaceAll(" ","");

				if( cardId.length() > 11 )
				{
					if( cardId.equals(confimCardId) )
					{
						payInfo.setDoAction("CardAutoDiscern");
						// The mobile number comes from the BINDPHONENUM setting, or an empty
						// string if it is unset.
						AddHashMap("mobileNo",mSettings.getString("BINDPHONENUM",""));
						AddHashMap("cardNo",cardId);
						startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo),true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		/** 监听银行卡确认号码输入框 */
		et_bankAccountConfirm.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
				String cardId = et_bankAccount.getText().toString().replaceAll(" ","");
				String confimCardId = et_bankAccountConfirm.getText().toString().replaceAll(" ","");

				// Mirrors the first watcher, with the length test applied to the confirmation
				// field.
				if( confimCardId.length() > 11 )
				{
					if( confimCardId.equals(cardId) )
					{
						payInfo.setDoAction("CardAutoDiscern");
						AddHashMap("mobileNo",mSettings.getString("BINDPHONENUM",""));
						AddHashMap("cardNo",cardId);
						startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo),true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}
	
	@Override
	protected void handleResult(IpayXMLData xmlData)
	{
		// Dispatches on the doAction that was set before the request started, so the reply is read
		// as the matching kind of message.
		if( "CardAutoDiscern".equals(payInfo.getDoAction()) )
		{
			BankQueryResponseMessage bqrm = new BankQueryResponseMessage();
			try
			{
				// A ParseException is only printed. The result code is still read from whatever
				// bqrm holds afterwards.
				bqrm.parseBody2(xmlData.getJSONData());
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			// Only "0000" fills the bank name and id. Any other code leaves the field as it was,
			// with no message.
			if( bqrm.getResultCode().equals("0000") )
			{
				BankInfo bank = bqrm.getBankInfo();
				tv_bankName.setText(bank.getBankName());
				bankInfo.setBankName(bank.getBankName());
				bankInfo.setBankId(bank.getBankId());
			}
		} else if ("GetBankCardList".equals(payInfo.getDoAction()))
		{
			// Hands the card list back to whoever started this screen, on this screen's own
			// intent, and closes it.
			Intent it = getIntent();
			it.putExtra("bankInfo",xmlData.getCardInfoList());
			setResult(RESULT_OK,it);
			finish();
			isRunning = false;
		} else if ("BankCardBind".equals(payInfo.getDoAction()))
		{
			// After a bind, the form is copied into bankInfo and BusinessToCashActivity2 opens.
			// drawMoney is "publicPay" when the common box is checked and "oncePay" otherwise, and
			// realName and cashAmt are forwarded from this screen's own intent.
			bankInfo.setCardIdx(xmlData.getCardIdx());
			bankInfo.setAccountNo(et_bankAccount.getText().toString().replaceAll(" ",""));
			bankInfo.setBankName(tv_bankName.getText().toString());
			bankInfo.setBankProvince(tv_bankProvince.getText().toString());
			bankInfo.setBankCity(tv_bankCity.getText().toString());
			bankInfo.setBankDistributionName(tv_bank.getText().toString());
			bankInfo.setBankBranchId(distribute.getBankId());
			bankInfo.setRealName(et_realName.getText().toString());
			Intent it = new Intent(this,BusinessToCashActivity2.class);
			if( rdbtn_common.isChecked() )
			{
				it.putExtra("drawMoney","publicPay");
			} else
			{
				it.putExtra("drawMoney","oncePay");
			}
			it.putExtra("realName",getIntent().getStringExtra("realName"));
			it.putExtra("cashAmt",getIntent().getStringExtra("cashAmt"));
			it.putExtra("bank",bankInfo);
			startActivityForResult(it,0);
		} else
		{
			// Covers every other doAction, including GetBankCardList2 from the history icon. A
			// card count of zero shows a toast. Otherwise the raw JSON goes to
			// RecvBankListActivity, and its pick returns under request 997.
			BankQueryResponseMessage capre = new BankQueryResponseMessage();
			try
			{
				capre.parseResponse(xmlData.getJSONData());
			} catch (ParseException e)
			{
				e.printStackTrace();
				// A reply that cannot be parsed is dropped with no message.
				return;
			}
			if( capre.getBankCount() == 0 )
			{
				Toast.makeText(this,R.string.msg_error_no_card,Toast.LENGTH_SHORT).show();
			} else
			{
				Intent it = new Intent(this,RecvBankListActivity.class);
				it.putExtra("bankInfo",xmlData.getJSONData());
				it.putExtra("bindType",payInfo.getCardType());
				startActivityForResult(it,997);
			}
		}
	}

	/**
	 * 有关点击事件的内部类（public void onClick()）
	 */
	@SuppressLint("NewApi")
	class ButtonOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// This test stands apart from the else-if chain that follows, so the chain below is
			// checked for every click.
			if( v.getId() == R.id.tv_bankName || v.getId() == R.id.tv_bankAccount )
			{
				payInfo.setDoAction("GetBankCardList");
				payInfo.setCardType("02");
				payInfo.setCardIdx("00");
				payInfo.setCardNum("20");
				startAction(getResources().getString(R.string.msg_wait_to_query),false);
			}
			
			if( v.getId() == R.id.iv_card_history )
			{
				// The same paging values are set on payInfo and sent as request parameters: bind
				// type "02", starting index "00" and count "20".
				payInfo.setDoAction("GetBankCardList2");
				payInfo.setCardType("02");
				payInfo.setCardIdx("00");
				payInfo.setCardNum("20");
				AddHashMap("mobileNo",mSettings.getString("BINDPHONENUM",""));
				AddHashMap("bindType","02");
				AddHashMap("cardIdx","00");
				AddHashMap("cardNum","20");
				startAction(getResources().getString(R.string.msg_wait_to_query),true);
			}
			
			else if( v.getId() == R.id.btn_next )// 点击下一步
			{
				// The checks run in a fixed order, and each failure shows one toast and returns,
				// so only the first problem is reported.
				String bankId = et_bankAccount.getText().toString().replaceAll(" ","");
				String confirmBankId = et_bankAccountConfirm.getText().toString().replaceAll(" ","");
				
				if( bankInfo == null )
				{
					Toast.makeText(TransferAmountActivity.this,R.string.hint_please_choose_bank_info_first,Toast.LENGTH_SHORT).show();
					return;
				}
				if( bankId.length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_recv_bank_account)),Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The 12-digit minimum matches the watchers, which only look up a card once it has
				// more than 11 digits.
				if( bankId.length()<12 )
				{
					Toast.makeText(TransferAmountActivity.this,getResources().getString(R.string.msg_error_card_number_not_match),Toast.LENGTH_SHORT).show();
					return;
				}
				
				if( confirmBankId.length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_recv_bank_account_confirm)),Toast.LENGTH_SHORT).show();
					return;
				}
				
				if( !confirmBankId.equals(bankId) )
				{
					Toast.makeText(TransferAmountActivity.this,getResources().getString(R.string.msg_error_recv_bank_account_not_match),Toast.LENGTH_SHORT).show();
					return;
				}
				
				if( tv_bankName.getText().toString().length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_bank_name)),Toast.LENGTH_SHORT).show();
					return;
				}
				
				if( et_realName.getText().toString().length()==0)
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A bullet "•" is turned into the middle dot "·" before the name check, and the
				// name is stored in that form.
				if( !StringUtils.checkChineseName(et_realName.getText().toString().replace("•","·")) )
				{
					Toast.makeText(TransferAmountActivity.this,getResources().getString(R.string.check_chinese_not_match),Toast.LENGTH_SHORT).show();
					return;
				}
				// Names without a middle dot must be 2 to 6 characters long. Dotted names may be 2
				// to 15 characters.
				if( !et_realName.getText().toString().replace("•","·").contains("·") )
				{
					if( et_realName.getText().toString().length() < 2 || et_realName.getText().toString().length() > 6 )
					{
						Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if( et_realName.getText().toString().replace("•","·").contains("·") )
				{
					if( et_realName.getText().toString().length() < 2 || et_realName.getText().toString().length() > 15)
					{
						Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				if( bankId.length() == 0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_transfer_amount)),Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty amount uses a literal message. Other amounts must pass checkTransAmount
				// before they are reformatted.
				if( et_btcAmount.getText().toString().equals("") )
				{
					Toast.makeText(TransferAmountActivity.this,"金额不能为空",Toast.LENGTH_SHORT).show();
					return;
				} else
				{
					if( !StringUtils.checkTransAmount(et_btcAmount.getText().toString()) )
					{
						Toast.makeText(TransferAmountActivity.this,getResources().getString(R.string.pay_amount_limit_over),Toast.LENGTH_SHORT).show();
						return;
					}
					// The field is overwritten with the formatted amount, and that formatted text
					// is what goes into payInfo further down.
					et_btcAmount.setText( MoneyEncoder.EncodeFormat(et_btcAmount.getText().toString() ));
				}
				
				// A branch chosen through request 998 is sent as the branch id; without one the
				// head bank id stands in for it.
				bankInfo.setBankBranchId(distribute != null ? distribute.getBankId() : bankInfo.getBankId());
				LogUtil.printInfo("="+bankInfo.getBankId());

				// Copies the form text into bankInfo, with the account number stripped of spaces
				// so it matches the order description.
				bankInfo.setAccountNo(et_bankAccount.getText().toString().replaceAll(" ",""));
				LogUtil.printInfo("="+et_bankAccount.getText().toString());
				bankInfo.setBankName(tv_bankName.getText().toString());
				LogUtil.printInfo("="+tv_bankName.getText().toString());
				bankInfo.setBankProvince(tv_bankProvince.getText().toString());
				LogUtil.printInfo("="+tv_bankProvince.getText().toString());
				bankInfo.setBankCity(tv_bankCity.getText().toString());
				LogUtil.printInfo("="+tv_bankCity.getText().toString());
				bankInfo.setBankDistributionName(tv_bank.getText().toString());
				LogUtil.printInfo("="+tv_bank.getText().toString());
				bankInfo.setRealName(et_realName.getText().toString().replace("•","·"));
				LogUtil.printInfo("="+et_realName.getText().toString().replace("•","·"));
				
				payInfo.setDoAction("SubmitOrder");
				payInfo.setProductType("转账汇款");
				payInfo.setTransactAmount(et_btcAmount.getText().toString());
				LogUtil.printInfo("="+et_btcAmount.getText().toString());
				// Every transfer order is sent with the same fixed merchant and product id
				// strings.
				payInfo.setMerchantId("0004000009");
				payInfo.setProductId("0000000000");
				// The order description is the account number without spaces.
				payInfo.setOrderDesc(bankInfo.getAccountNo());
				LogUtil.printInfo("="+bankInfo.getAccountNo());
				// The remark has the form name,,bankId,branchId| with an empty second field.
				// Example: name,,B1,B1| when no branch was chosen.
				payInfo.setOrderRemark(new StringBuilder().append(bankInfo.getRealName()).append(",").append(",").append(bankInfo.getBankId()).append(",").append(bankInfo.getBankBranchId()).append("|").toString());
				LogUtil.printInfo(new StringBuilder().append(bankInfo.getRealName()).append(",").append(",").append(bankInfo.getBankId()).append(",").append(bankInfo.getBankBranchId()).append("|").toString());
				
				// payInfo is passed under "payInfo" with request code 0. Only a result of 128 from
				// that screen is acted on, and it closes this screen.
				Intent intent = new Intent();
		        intent.setClass(TransferAmountActivity.this,CommonPayMethodActivity.class);
		        intent.putExtra("payInfo", payInfo);
		        startActivityForResult(intent, 0);
			}
			else if( v.getId() == R.id.rdbtn_fast )// 快速银行卡转账汇款
			{
				// Checking one box clears the other.
				rdbtn_fast.setChecked(true);
				rdbtn_common.setChecked(false);
			} else if( v.getId() == R.id.rdbtn_common )// 普通银行卡转账汇款
			{
				rdbtn_fast.setChecked(false);
				rdbtn_common.setChecked(true);
			}else if( v.getId() == R.id.relativeLayout3 )//点击银行名称
			{
				// Province, city, branch text and distribute are cleared as soon as the list
				// opens, so they stay cleared even if the user backs out without choosing.
				Intent it = new Intent(TransferAmountActivity.this, BankHeadListActivity.class);
				startActivityForResult(it, 999);
				tv_bankProvince.setText("");
				tv_bankCity.setText("");
				tv_bank.setText("");
				distribute = null;
			} else if( v.getId() == R.id.relativeLayout31 )//点击银行省份
			{
				// Builds a list with one entry per province. For each city entry the inner loop
				// looks for the same province name, and reaching j == size means there is none, so
				// the entry is added. For example, entries (A,x), (A,y), (B,z) give provinces A
				// and B, each kept at its first entry in file order.
				ArrayList<CityInfo> cityList = cityResponse.getList();
				totalList.clear();
				if( cityList!=null )
				{
					for (int i=0;i<cityList.size();i++)
					{
						if( totalList.size()!=0 )
						{
							int j =0;
							for (j=0;j<totalList.size();j++)
							{
								if( cityList.get(i).getProvinceName().equals(totalList.get(j).getProvinceName()) )
								{
									break;
								}
							}
							if( j==totalList.size() )// for 条件全部不相等，进入if语句，将cityInfo对象添加进集合中
							{
								LogUtil.printInfo("add");
								totalList.add(cityList.get(i));
							}
						} else			//将第一个省份添加进totalList
						{
							totalList.add(cityList.get(i));
						}
					}
				}
				if( totalList.size()>0 )
				{
					provinceArr = new String[totalList.size()];
					for (int i=0;i<totalList.size();i++)
					{
						provinceArr[i] = totalList.get(i).getProvinceName();
					}
					new AlertDialog.Builder(TransferAmountActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(provinceArr,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							tv_bankProvince.setText(provinceArr[which]);
							dialog.dismiss();
						}
					}).show();
				}
				// City and branch are cleared on every tap of the province row, even when no
				// dialog appears or the dialog is dismissed without a pick.
				tv_bankCity.setText("");
				tv_bank.setText("");
				distribute = null;
			} else if( v.getId() == R.id.relativeLayout32 )//点击银行城市
			{
				// Cities can only be listed after a province has been chosen.
				if( tv_bankProvince.getText().toString().length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.text_bank_province)),Toast.LENGTH_SHORT).show();
					return;
				}
				
				ArrayList<CityInfo> cityList = cityResponse.getList();
				totalList.clear();
				if( cityList!=null )
				{
					for (int i=0;i<cityList.size();i++)
					{
						LogUtil.printInfo(cityList.get(i).getCityName());
						// Keeps the entries whose province name exactly matches the shown province
						// text.
						if( cityList.get(i).getProvinceName().equals(tv_bankProvince.getText().toString()))
						{
							{
								LogUtil.printInfo("add");
								totalList.add(cityList.get(i));
							}
						}
					}
				}
				if( totalList.size()>0 )
				{
					cityArr = new String[totalList.size()];
					for (int i=0;i<totalList.size();i++)
					{
						cityArr[i] = totalList.get(i).getCityName();
					}
					new AlertDialog.Builder(TransferAmountActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(cityArr,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							// curIndex indexes the city-filtered totalList built just above. The
							// chosen entry is kept in curCity for the branch handler.
							tv_bankCity.setText(cityArr[which]);
							curIndex=which;
							curCity = totalList.get(which);
							// The picked city's province and city codes are written into bankInfo
							// right away.
							bankInfo.setBankProvinceId(totalList.get(which).getProvinceCode());
							bankInfo.setBankCityId(totalList.get(which).getCityCode());
							dialog.dismiss();
						}
					}).show();
				}
			} else if( v.getId() == R.id.relativeLayout33 )//点击银行支行
			{
				// A branch can only be looked up once bank name, province and city are all shown.
				if( tv_bankName.getText().toString().length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_bank_name)),Toast.LENGTH_SHORT).show();
					return;
				}
				if( tv_bankProvince.getText().toString().length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.text_bank_province)),Toast.LENGTH_SHORT).show();
					return;
				}
				if( tv_bankCity.getText().toString().length()==0 )
				{
					Toast.makeText(TransferAmountActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.text_bank_city)),Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Hides the soft keyboard before the branch list opens.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//android中用于控制输入键盘的类
				// Hides the soft keyboard before the branch list opens.
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0); 
				
				// This reuses the city entry from the last city pick, if one is kept.
				if( curCity != null )
				{
					bankInfo.setBankProvinceId(curCity.getProvinceCode());
					bankInfo.setBankCityId(curCity.getCityCode());
				}
				Intent it = new Intent(TransferAmountActivity.this, BankBranchListActivity.class);
				// The branch list gets bankInfo with its bank id and city codes. Its pick comes
				// back under request 998 into distribute.
				it.putExtra("bank", bankInfo);
				startActivityForResult(it, 998);
			}
		}
	}
}
