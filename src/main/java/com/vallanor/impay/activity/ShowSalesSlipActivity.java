/*
 * Shows a sales slip screen. The signature arrives as encoded image bytes in the intent extra
 * "bitmap" and is decoded at reduced size into the ImageView. initData copies the slip fields of a
 * PayInfo passed as "payInfo" into text views. The Close button finishes the activity. The save
 * image renders the linearLayout2 container into a bitmap through ImageUtils and stores it, then
 * finishes on success or shows a toast asking for an SD card. The decoded bitmap is kept in a
 * field so a later decode and onDestroy can recycle it, and parseSalesSlipe can fill PayInfo's
 * slip fields from a comma-separated text form.
 */
package com.vallanor.impay.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import org.apache.commons.lang.StringUtils;

public class ShowSalesSlipActivity extends BaseActivity {
	private LinearLayout linearLayout2;
	private ImageView imgView;
	private String strSalesSlip;
	private TextView tv_posId, tv_merchant_id, tv_card_bank, tv_merchant_bank,
			tv_card_id, tv_trans_type, tv_period_time, tv_card_team,
			tv_lot_id, tv_select_id,tv_date, tv_accredit_id, tv_serial_id, tv_amount,
			tv_merchant_name;
	private Button mBtnAdd;
	private ImageView mBtnSave;
	/**
	 * Holds the last decoded signature bitmap. getBitmapFromByte replaces it and onDestroy
	 * recycles it.
	 */
	private Bitmap bitmap = null;
	private ProgressDialog mProDialog;
	private LocationInfo cityLocationInfo = null;

	/**
	 * Decodes the bytes into the bitmap field, recycling the previous bitmap first, and returns
	 * it. A null array returns null and leaves the field alone. inSampleSize 8 keeps one pixel in
	 * eight per side, so an 800x480 image comes back about 100x60, which cuts its memory by
	 * roughly 64 times.
	 */
	public Bitmap getBitmapFromByte(byte[] temp) {
		Bitmap bitmap = null;
		if (temp != null) {
			// The isRecycled guard lets this run again after an earlier recycle, for example a
			// second decode, without recycling the same bitmap twice.
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				this.bitmap.recycle();
			}
			this.bitmap = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			this.bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length,
					options);
			bitmap = this.bitmap;
		}
		return bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_slip);
		((RennemexApplication) getApplication()).addClass(this.getClass());
		initTitle(R.string.title_sales_slip);
		// If the extra is absent, data is null, getBitmapFromByte returns null and the ImageView
		// is given no bitmap.
		byte[] data = getIntent().getByteArrayExtra("bitmap");

		imgView = (ImageView) findViewById(R.id.img_signature);
		linearLayout2 =  (LinearLayout)findViewById(R.id.linearLayout2);
		imgView.setImageBitmap(getBitmapFromByte(data));

		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnSave = (ImageView) findViewById(R.id.btn_save);

		mBtnAdd.setText(R.string.button_close);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole linearLayout2 container is passed, not the signature view, so the
				// image is built from every field shown in it.
				Bitmap bitmap = ImageUtils.convertMeasureBitmap(ShowSalesSlipActivity.this.linearLayout2);
				String path = ImageUtils.saveImage25(
						ShowSalesSlipActivity.this, bitmap);
				// A null path from saveImage25 is treated as no external storage: the activity
				// stays open and the toast asks for an SD card.
				if (null != path) {
					Toast.makeText(ShowSalesSlipActivity.this, "保存成功", Toast.LENGTH_SHORT)
							.show();
					ShowSalesSlipActivity.this.finish();
				}
				else{
					Toast.makeText(ShowSalesSlipActivity.this, "请插入SD卡", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});

		tv_posId = (TextView) findViewById(R.id.tv_posId);
		tv_merchant_id = (TextView) findViewById(R.id.tv_merchant_id);
		tv_card_bank = (TextView) findViewById(R.id.tv_card_bank);
		tv_merchant_bank = (TextView) findViewById(R.id.tv_merchant_bank);
		tv_card_id = (TextView) findViewById(R.id.tv_card_id);
		tv_trans_type = (TextView) findViewById(R.id.tv_trans_type);
		tv_period_time = (TextView) findViewById(R.id.tv_period_time);
		tv_card_team = (TextView) findViewById(R.id.tv_card_team);
		tv_lot_id = (TextView) findViewById(R.id.tv_lot_id);
		tv_period_time = (TextView) findViewById(R.id.tv_period_time);
		tv_select_id = (TextView) findViewById(R.id.tv_select_id);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_serial_id = (TextView) findViewById(R.id.tv_serial_id);
		tv_accredit_id = (TextView) findViewById(R.id.tv_accredit_id);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);

		// payInfo is a field inherited from BaseActivity. initData runs only when the extra was
		// present, so a missing extra leaves every text view with its layout text.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		if (payInfo != null) {
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the signature's pixel memory with the activity, and clears the field so nothing
		// later touches a recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		super.onDestroy();
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	/**
	 * Copies each slip field from payInfo into its text view. The date view joins date and time
	 * with one space, so date "A" and time "B" show as "A B".
	 */
	private void initData() {
		if (!StringUtils.isBlank(payInfo.getMerchantName())) {
			if("null".equals(payInfo.getMerchantName())){
				
			}
		}
		tv_posId.setText(payInfo.getTermIdSlip());
		tv_merchant_id.setText(payInfo.getMerchantIdSlip());
		tv_card_bank.setText(payInfo.getCardBankSlip());
		tv_merchant_bank.setText(payInfo.getMerchantBankSlip());
		tv_card_id.setText(payInfo.getCardIdSlip());
		tv_trans_type.setText(payInfo.getTransTypeSlip());
		tv_period_time.setText(payInfo.getPeriodTimeSlip());
		tv_card_team.setText(payInfo.getCardTeamSlip());
		// tv_select_id shows the system id, which parseSalesSlipe fills from the entry labelled
		// 交易流水号.
		tv_select_id.setText(payInfo.getSystemId());
		tv_serial_id.setText(payInfo.getSerialIdSlip());
		tv_amount.setText(payInfo.getAmountSlip());
		tv_lot_id.setText(payInfo.getLotIdSlip());
		tv_accredit_id.setText(payInfo.getAccreditIdSlip());
		tv_merchant_name.setText(payInfo.getMerchantNameSlip());
		tv_date.setText(payInfo.getDateSlip() + " " + payInfo.getTimeSlip());

	}

	/**
	 * Parses a comma-separated slip into payInfo's slip fields. Each item begins with a
	 * two-character code, and only items coded 00 are read. Their remainder is split on single
	 * spaces, the first word is matched as the label and the last word is stored. For example
	 * "00批次号 000123" gives label 批次号 and value 000123 through setLotIdSlip. Unmatched labels are
	 * ignored. Any exception, such as an item shorter than two characters, is printed, and the
	 * fields set before it stay in place.
	 */
	private void parseSalesSlipe(String salesSlip) {
		LogUtil.printInfo("salesSlipe:" + salesSlip);
		try {
			if (salesSlip != null) {
				String strItem[] = salesSlip.split(",");
				String strCon1;
				String strCon2;
				String strName[];
				for (String item : strItem) {
					strCon1 = item.substring(0, 2);
					strCon2 = item.substring(2, item.length());
					if (strCon1.equals("00")) {
						// The value is always the last word, so a label followed by several spaces
						// still yields the value that ends the item.
						strName = strCon2.split(" ");
						if (strName[0].equals("终端编号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setTermIdSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("商户编号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setMerchantIdSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("发卡行")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setCardBankSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("收单行2")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setMerchantBankSlip(strName[strName
									.length - 1]);
						} else if (strName[0].equals("持卡人卡号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setCardIdSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("交易类型")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setTransTypeSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("卡有效期")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setPeriodTimeSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("卡组织")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setCardTeamSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("批次号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setLotIdSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("交易流水号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setSystemId(strName[strName.length - 1]);
						} else if (strName[0].equals("日期")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setDateSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("时间")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setTimeSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("序号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setSerialIdSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("授权号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setAccreditIdSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("交易金额")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setAmountSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("商户名称2")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setMerchantNameSlip(strName[strName.length - 1]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
