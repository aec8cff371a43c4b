/*
 * Collects a person's real name, 18-character ID number, email and ID validity date, checks them,
 * and submits them as a "UserUpdateInfo" request. Submitting takes two confirmation dialogs and
 * then UserInfoUploadComfirmActivity; only when that screen returns RESULT_OK does
 * onActivityResult call uploadUserInfo. The reply arrives in handleResult, which saves the data to
 * mSettings and opens UploadprofileActivity. handleResult also chains a "QueryUserCash" reply into
 * a "GetBankCardList2" request and passes that reply to RecvBankListActivity. The request fields,
 * mSettings, payInfo, startAction and isRunning are inherited, not declared here.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.view.MyDatePickerDialog;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: FillUserInfoActivity
 * @Description: 完善用户信息界面
 */
public class FillUserInfoActivity extends BaseActivity {

    private static final int REQUEST_UPLOAD_USERINFO = 1;
    
	/**
	 * 姓名文本框
	 */
	private EditText et_realName;
	/**
	 * 身份证输入框
	 */
	private EditText et_identity;
	
	private EditText et_email;
	
	private EditText et_AgentName;
	
	private EditText et_AgentIdentity;
	
	private EditText et_companyName;
	
	private EditText et_companyCode;
	
	private EditText et_companyAddress;
	
	private EditText et_companyEmail;
	
	private EditText et_contactName;
	
	private EditText et_contactTel;
	
	/**
	 * Label showing the chosen user type; tapping it opens the type chooser in
	 * ButtonOnClickListener.
	 */
	private TextView tv_userType;
	
	/**
	 * Personal-info section, shown when the chooser returns index 0; llcompany is hidden in that
	 * case.
	 */
	private LinearLayout lluser;
	
	private LinearLayout llcompany;
	
	/**
	 * Holds the validity date as yyyyMMdd text written by showDataPicker; checkDate validates it
	 * and uploadUserInfo sends it.
	 */
	private TextView tv_validDate;
	/**
	 * 协议按钮
	 */
	private Button btn_protocol;
	/**
	 * 确定按钮
	 */
	private Button btn_ok;
	/**
	 * 是否勾选协议
	 */
	private Button btn_agree;
	private TextView tv_agree;
	private boolean isAgree = false; // 是否选中协议
	/**
	 * Set from a "QueryUserCash" reply and later forwarded to RecvBankListActivity; onCreate
	 * declares a local of the same name, so the field is not filled there.
	 */
	private String realName;
	private String cashAmt;
	/**
	 * Read from the "readOnlyFlag" intent extra; it disables the inputs and makes the OK button
	 * skip validation.
	 */
	private boolean readOnlyFlag = false; // 只允许查看，不允许编辑
	
	private ButtonOnClickListener btn_clickListener = null;
	
	/**
	 * "B" marks a blacklisted user and blocks the screen; handleResult stores "1" after a
	 * successful update.
	 */
	private String authFlag = "0";

	/**
	 * An upload starts only when both the request code matches and the result is RESULT_OK; result
	 * 129 from any child is passed back to the caller with the same code and closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   
		if(requestCode == REQUEST_UPLOAD_USERINFO && resultCode == RESULT_OK){
			uploadUserInfo();
		}
		else if( resultCode==129 )
		{
			setResult( 129 );
			finish();
		}
	}
	
	/**
	 * The blacklist check runs before any view is bound, so a blocked user gets the dialog and no
	 * listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_user_info);
		((RennemexApplication)getApplication()).addClass(getClass());
		
		initTitle(R.string.title_fill_user_info);
		initNetwork();

		btn_clickListener = new ButtonOnClickListener();
		readOnlyFlag = getIntent().getBooleanExtra("readOnlyFlag", false);
		// 检查用户是否在黑名单中
		try {
			// Any exception while reading the stored flag is treated as blacklisted ("B"), so the
			// check below blocks the screen.
			authFlag = mSettings.getString("authFlag", "0");
		} catch (Exception e) {
			e.printStackTrace();
			authFlag = "B";
		}
		
		// 用户在黑名单中
		if(checkBlackList()) return;
		
		// Reached only when the user is not blacklisted.
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_userType=(TextView) findViewById(R.id.tv_user_type);
		lluser = (LinearLayout) findViewById(R.id.ll_user);
		llcompany = (LinearLayout) findViewById(R.id.ll_company);
		
		tv_userType.setText(typeArr[0]);
		
		et_realName = (EditText) findViewById(R.id.et_realName);
		et_identity = (EditText) findViewById(R.id.et_identity);
	
		et_email = (EditText) findViewById(R.id.et_email);
		et_email = (EditText) findViewById(R.id.et_email);
		
		
		tv_validDate=(TextView) findViewById(R.id.tv_validDate);
		// 设置只读属性
		et_realName.setEnabled(!readOnlyFlag);
		// Read-only mode disables the name, ID, email and date fields, but the type label and OK
		// button stay clickable.
		et_identity.setEnabled(!readOnlyFlag);
		et_email.setEnabled(!readOnlyFlag);
		tv_validDate.setEnabled(!readOnlyFlag);
		
		// Prefills from saved settings; a missing key yields an empty field.
		String realName=mSettings.getString("realName","");
		
		String idNumber=mSettings.getString("usrIdentity",""); 
		String email=mSettings.getString("usrEmail",""); 
	
		et_realName.setText(realName);
		
		et_identity.setText(idNumber);

		et_email.setText(email);
		
		// 设置控件监听器
		tv_userType.setOnClickListener(btn_clickListener);
		
		btn_ok.setOnClickListener(btn_clickListener);
		
		// Two-step confirmation: OK on the first dialog only shows the second; OK on the second
		// opens the confirm screen, and the upload waits for its result.
		confirmDialog=new AlertDialog.Builder(this).setTitle(getString(cn.lansatec.libproject.R.string.app_name)).setIcon(R.drawable.icon).setMessage("请确认信息是否正确")
		.setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_ok, 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				confirmDialog2.show();
			}
		});
		
		confirmDialog2=new AlertDialog.Builder(this).setTitle(getString(cn.lansatec.libproject.R.string.app_name)).setIcon(R.drawable.icon).setMessage("请再次确认信息是否正确")
		.setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_ok, 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				Intent intent=new Intent(FillUserInfoActivity.this,UserInfoUploadComfirmActivity.class);
				// Replaces "•" with "·" so the confirm screen gets the same dot form the name
				// validation checked.
				intent.putExtra("name",et_realName.getText().toString().replace("•", "·"));
				intent.putExtra("id",et_identity.getText().toString());
				startActivityForResult(intent, REQUEST_UPLOAD_USERINFO);
			}
		});
		
		
		tv_validDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDataPicker();
			}
		});
		
		
	}

	/**
	 * Built once in onCreate and shown by the validation chain and by the first dialog's OK
	 * button.
	 */
	AlertDialog.Builder confirmDialog;
	AlertDialog.Builder confirmDialog2;

	/**
	 * The picker opens on today's date and writes the result as yyyyMMdd with zero-padded month
	 * and day; for example month index 2 and day 7 become "03" and "07".
	 */
	protected void showDataPicker() {
		Calendar cal = Calendar.getInstance();
		MyDatePickerDialog dialog = new MyDatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(year);
                    // DatePicker months are 0-based, so 1 is added before padding.
                    month = month + 1;
                    if(month < 10){
                    	stringBuilder.append("0").append(month);
                    }else {
                    	stringBuilder.append("").append(month);
					}
                    if(day < 10){
                    	stringBuilder.append("0").append(day);
                    }else{
                    	stringBuilder.append("").append(day);
                    }
                    tv_validDate.setText(stringBuilder.toString());
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
            cal.get(Calendar.DAY_OF_MONTH)
        );
		dialog.show();
	}

	/**
	 * It holds only one entry, so the choice dialog can only return which==0, which shows lluser
	 * and hides llcompany.
	 */
	private static final String[] typeArr=new String[]{"个人用户"};
	AlertDialog dialog;
	
	@Override
	protected void onDestroy() {
		clear();
		btn_clickListener = null;
		
		super.onDestroy();
	}

	/**
	 * 检查用户是否在黑名单中
	 * @return
	 */
	private boolean checkBlackList() {
		// Returns true only for flag "B". The dialog's dial button opens the dialer with the
		// service number and closes this screen; cancel just dismisses the dialog.
		if(authFlag.equals("B")){
			new AlertDialog.Builder(this).setTitle(cn.lansatec.libproject.R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage("当前用户不可用，请联系客服:\n"+Constants.SERVICE_TEL)
					.setNegativeButton(R.string.button_cancel,null)
					.setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {
						@SuppressLint("InlinedApi")
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Uri uri = Uri.parse("tel:"+Constants.SERVICE_TEL);   
					        Intent intent = new Intent(Intent.ACTION_DIAL,uri);
					        startActivity(intent);
							finish();
						}
					}).show();
			return true;
		}
		return false;
	}

	/**
	 * Branches on the action of the request that just completed, as recorded in payInfo.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		if(payInfo.getDoAction().equals("UserUpdateInfo")) {
			// 保存实名认证标志位及用户信息
			mSettings.edit()
					.putString("authFlag", "1")
					.putString("realName", et_realName.getText().toString())
					.putString("usrIdentity", et_identity.getText().toString())
					.putString("usrType", "01")
					.putString("usrEmail", et_email.getText().toString())
					.commit();
		
			Intent it=new Intent(FillUserInfoActivity.this,UploadprofileActivity.class);
			// Request code 0 never triggers an upload in onActivityResult, but a 129 result from
			// that screen still closes this one.
			startActivityForResult(it, 0);
		} else if(payInfo.getDoAction().equals("QueryUserCash")){
			//获取实名
			realName = xmlData.getRealName();
			// 获取余额
			cashAmt = xmlData.getCashAmt();
			// 保存实名
			mSettings.edit()
				.putString("realName", realName)
				.commit();

			// 获取用户银行卡信息
			payInfo.setDoAction("GetBankCardList2");
			// 绑定卡类型
			payInfo.setCardType("01");
			// 卡索引
			payInfo.setCardIdx("00");
			// 查询个数
			payInfo.setCardNum("20");
			
			// Parameters for the chained bank-card query mirror the payInfo values set just above:
			// bind type "01", index "00", count "20".
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("bindType", "01");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "20");

			// 恢复等待标志
			isRunning = false;
			// 显示等待框
			startAction(getResources().getString(R.string.msg_wait_to_query),false);
		}
		else {
			// Any other action, here the "GetBankCardList2" reply, opens the card list with the
			// stored name, the balance and the card type ("01").
			Intent it = new Intent(this, RecvBankListActivity.class);
			// 传递实名
			it.putExtra("realName", realName);
			// 传递余额
			it.putExtra("cashAmt", cashAmt);
			// 传递银行卡信息列表
			it.putExtra( "bankInfo", xmlData.getCardInfoList() );
			// 传递类型
			it.putExtra( "bindType", payInfo.getCardType() );
			startActivity(it);
			// 恢复等待标志
			isRunning = false;
		}
	}
	
	/**
	 * 检查证件日期格式如：20150317 ，是否过期
	 */
	public boolean checkDate(String date1)
	{
		// Both values are yyyyMMdd, so comparing them as numbers gives date order; only a date
		// strictly after today returns true, and today itself returns false.
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String date2 = sdf.format(new Date());
			LogUtil.printInfo("date1:"+date1+" date2:"+date2);
			
			// An empty or non-numeric date, for example when no date was picked, throws here and
			// the method returns false.
			long val1 =  Long.parseLong(date1);
			long val2 =  Long.parseLong(date2);
			
			if(val1 > val2)
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	
	/**
	 * Called only from onActivityResult after the confirm screen returns OK; it reads the field
	 * values at that moment, with certType fixed at "01".
	 */
	public void uploadUserInfo()
	{
		payInfo.setDoAction("UserUpdateInfo");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("realName", et_realName.getText().toString()); 
		AddHashMap("certType", "01"); // 身份证
		AddHashMap("certPid", et_identity.getText().toString());
		AddHashMap("validDate", tv_validDate.getText().toString());
		AddHashMap("email", et_email.getText().toString());
	
		startAction( getResources().getString( R.string.msg_wait_to_fill_userInfo ), false );
	}
	
	/**
	 * 判断邮箱是否合法
	 * @param strEmail
	 * @return true 合法；false 非法
	 */
	public boolean isEmail(String strEmail) {
		
		// @符号出现的次数初始化为 0
		int countNum=0;
		// 寻找指定字符在字符串中的开始位置。
		int start=0;
		// 初始值=strEmail.indexOf("@") 无@则=-1；@在第一个位置=0
		int len=strEmail.indexOf("@", start);

		// Counts every "@" by restarting indexOf just past the previous match.
		while(len!=-1 && start<strEmail.length()){
			// 统计 @ 出现次数+1
			countNum++;
			// 下一个indexOf开始位置
			start=len+1;
			// 定位下一个@位置
			len=strEmail.indexOf("@", start);
		}
		
		// Valid only with exactly one "@" that is not the last character; "a@b" gives start 2
		// against length 3 and passes, while "ab@" gives start 3 equal to length and fails.
		if(countNum!=1 || start==strEmail.length()){
			return false;
		}
		return true;
	}
	
	
	/**
	 * @ClassName: ButtonOnClickListener
	 * @Description: 按钮监听器
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		/**
		 * Validation runs in a fixed order; the first failing check shows a toast and stops, so
		 * the confirm dialog opens only when all checks pass.
		 */
		public void onClick(View v) {
			// 确定按钮
			if (v.getId() == R.id.btn_ok) {
				// 是否允许编辑
				if (readOnlyFlag) {
					// Read-only mode skips every check, opens UploadprofileActivity and finishes
					// this screen.
					Intent it=new Intent(FillUserInfoActivity.this,UploadprofileActivity.class);
					startActivity( it );
					finish();
				}
				// 编辑
				else {
					// Name checks use the trimmed text for the empty and character tests, but the
					// untrimmed text for the length limits below.
					if (et_realName.getText().toString().trim().length() == 0) {
						Toast.makeText( FillUserInfoActivity.this,
								MessageFormat.format( getResources().getString( R.string.hint_sth_is_null ), getResources().getString( R.string.hint_real_name ) ), Toast.LENGTH_SHORT ).show();
					}
					else if(!StringUtils.checkChineseName(et_realName.getText().toString().trim().replace("•","·"))){
						Toast.makeText( FillUserInfoActivity.this,
								getResources().getString(R.string.check_chinese_not_match), Toast.LENGTH_SHORT ).show();
					}
					else if(!et_realName.getText().toString().replace("•","·").contains("·") 
							&& (et_realName.getText().toString().length()<2 
									|| et_realName.getText().toString().length()>8)){
						// A name without a middle dot must be 2 to 8 characters; with a dot the
						// limit is 2 to 15, so a 9-character name passes only if it contains a
						// dot.
						Toast.makeText( FillUserInfoActivity.this,
								MessageFormat.format( getResources().getString( R.string.hint_sth_is_null ), getResources().getString( R.string.hint_real_name ) ), Toast.LENGTH_SHORT ).show();
					}
					else if(et_realName.getText().toString().replace("•","·").contains("·") 
							&& (et_realName.getText().toString().length()<2 
									|| et_realName.getText().toString().length()>15)){
						Toast.makeText( FillUserInfoActivity.this,
								MessageFormat.format( getResources().getString( R.string.hint_sth_is_null ), getResources().getString( R.string.hint_real_name ) ), Toast.LENGTH_SHORT ).show();
					}
					else if (et_identity.getText().toString().trim().length() == 0) {
						Toast.makeText( FillUserInfoActivity.this,
								MessageFormat.format( getResources().getString( R.string.hint_sth_is_null ), getResources().getString( R.string.hint_identity ) ), Toast.LENGTH_SHORT ).show();
					} 
					else if (et_identity.getText().toString().trim().length() != 18) {
						// The ID must be exactly 18 characters after trimming; its content is not
						// checked here.
						Toast.makeText( FillUserInfoActivity.this,
								MessageFormat.format( getResources().getString( R.string.hint_sth_is_null ), getResources().getString( R.string.hint_identity_right ) ), Toast.LENGTH_SHORT ).show();
					}
					
					else if (et_email.getText().toString().trim().length() == 0) {
						Toast.makeText( FillUserInfoActivity.this,
								MessageFormat.format( getResources().getString( R.string.hint_sth_is_null ), getResources().getString( R.string.hint_email ) ), Toast.LENGTH_SHORT ).show();
					}
					else if (!isEmail(et_email.getText().toString().trim())) {
						Toast.makeText( FillUserInfoActivity.this,
								getResources().getString( R.string.msg_error_email_format ), Toast.LENGTH_SHORT ).show();
					}

					 else if(!checkDate(tv_validDate.getText().toString())){
						// Fails for a date on or before today and for an empty date.
						Toast.makeText( FillUserInfoActivity.this,
								"身份证日期不合法", Toast.LENGTH_SHORT).show();
					}
					else {
						  // All checks passed; the first of the two confirmation dialogs starts
						  // the submit sequence.
						  confirmDialog.show();
					}
				}
			} 
			
			else if (v.getId() == R.id.tv_user_type) {
				{
					 new AlertDialog.Builder(FillUserInfoActivity.this)
					.setTitle(R.string.msg_please_choose)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(typeArr,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							
							// Updates the label to the picked entry before switching the visible
							// section.
							tv_userType.setText(typeArr[which]);
							
							if(which==0)
							{
								lluser.setVisibility(View.VISIBLE);
								llcompany.setVisibility(View.GONE);
							}
							else
							{
								lluser.setVisibility(View.GONE);
								llcompany.setVisibility(View.VISIBLE);
							}
							
							dialog.dismiss();
						}
					}).show();
				}
			}
		}
	}
}
