/*
 * Shows the signed-in user's profile screen, filling phone, name, avatar, real-name authentication
 * state and WeChat binding state from shared preferences and sending taps on each row to follow-up
 * screens. The avatar comes from an image saved locally under the bound phone number. When there
 * is none, queryHead posts a GetUserMugshot request on a worker thread, and the result reaches
 * saveUserMugshot through myMessageHandler. A new avatar from the camera or album arrives in
 * onActivityResult, is uploaded by upLoad, and its response comes back through handleResult to
 * getData, which branches on the action stored in payInfo.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.MugshotResponse;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.view.CircleImageView;
import com.vallanor.impay.view.SelectPicPopupWindow;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

/**
 * Every row registered in intView reports its clicks to onClick below, so a new row needs both a
 * listener there and a case in onClick.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout relayHead, relayCertification, relayMerchant,relayExtractAccount,relayWxband,relayStore,relaySwiper;
	private TextView mName, mPhone,mCertificationState,mWxBandState;
	
	private SelectPicPopupWindow mSelectPicPopupWindow;	
	private CircleImageView mHead;
	
	/**
	 * Holds the code last read by setAuthStatus; certificationStep picks its target screen from
	 * this field, not from preferences, so it only changes when setAuthStatus runs again.
	 */
	private String authFlag = "";
	private String remark = "";
	/**
	 * The camera and album request codes must stay distinct from each other and from 1, which
	 * bindWeiXin uses; onActivityResult tells the three results apart by these values.
	 */
	private final int photoRequestCode = 101;
	private final int imageRequestCode = 102;
	/**
	 * Set by picForAlbum or picForImages and reset to null before each pick; getData re-encodes it
	 * after a successful upload to save and display it.
	 */
	private Bitmap img_header_bp;
	private Uri originalUri = null;
	/**
	 * Set to true before each request; actionThread1 only posts its message to myMessageHandler
	 * while this is true.
	 */
	private boolean isRunning = false; // 标识当前线程是不是应跑状态
	private HttpsUtils mHttpsUtil = null;
	/**
	 * Written by the worker thread and read by myMessageHandler on the main thread, so each
	 * message is handled against whatever response the last successful post stored.
	 */
	public IpayXMLData mEXMLData = null;
	/**
	 * Filled with the HTTPS helper's error text when a post fails; case 263 of the handler shows
	 * it when it is non-empty.
	 */
	String strException = "";
	private byte[] mContent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		((RennemexApplication) this.getApplication()).addClass(getClass());
		initTitle(R.string.personal_title);
		intView();	
		
		// initData can already start the avatar request through queryHead, so it runs after the
		// network setup.
		initNetwork();
		initData();
	}
	
	private void intView(){
		
		mHead = (CircleImageView) findViewById(R.id.acc_my_head);
		mName = (TextView) findViewById(R.id.acc_myname);
		mPhone = (TextView) findViewById(R.id.acc_myphone);
		mWxBandState =  (TextView) findViewById(R.id.acc_wxband_tv);
		mCertificationState = (TextView) findViewById(R.id.acc_certification_state);

		relayHead = (RelativeLayout) findViewById(R.id.personal_head_lay);
		relayCertification = (RelativeLayout) findViewById(R.id.acc_certification_lay);
		relayMerchant = (RelativeLayout) findViewById(R.id.acc_merchant_qualified_lay);
		relayExtractAccount = (RelativeLayout) findViewById(R.id.acc_extract_account_lay);
		relayWxband = (RelativeLayout) findViewById(R.id.acc_wxband_lay);
		relayStore = (RelativeLayout) findViewById(R.id.acc_store_manage);
		relaySwiper = (RelativeLayout)findViewById(R.id.more_swpiper_lay);
		
		relayHead.setOnClickListener(this);
		relayCertification.setOnClickListener(this);
		relayMerchant.setOnClickListener(this);
		relayExtractAccount.setOnClickListener(this);
		relayWxband.setOnClickListener(this);
		relayStore.setOnClickListener(this);
		relaySwiper.setOnClickListener(this);
	}
	
	private void initData(){
		showUserInfo();
		setAuthStatus();
		setWxBandStates();
	}
	/**
	 * Maps the stored code to a label and one of two colours: "0" and "1" ask the user to complete
	 * authentication, "2", "5" and "6" show in progress, "3" and "8" passed, "4", "7" and "C"
	 * failed, "D" under re-review, and "E" credit-card authentication failed. A missing key reads
	 * as "0". Any other code, for example "B", matches no branch and leaves remark and the colour
	 * as they were, so the label shows the previous text (empty on the first call).
	 */
	public void setAuthStatus() {
		try {
			authFlag = mSettings.getString("authFlag", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (authFlag.equals("0")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("1")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
			
		} else if (authFlag.equals("2")||authFlag.equals("5")||authFlag.equals("6")) {
			remark = "正在认证...";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));
		} else if (authFlag.equals("3")||authFlag.equals("8")) {
			remark = "认证通过";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));  
	
		} else if (authFlag.equals("4")||authFlag.equals("7")) {
			remark = "认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("C")) {
			remark = "认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		}else if (authFlag.equals("D")) {
			remark = "复审中";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		}else if (authFlag.equals("E")) {
			remark = "信用卡认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		}
		mCertificationState.setText(remark);
	}
	/**
	 * A locally saved avatar for the bound phone is shown rounded; only when none loads does
	 * queryHead ask the server.
	 */
	private void showUserInfo() {
		mPhone.setText(mSettings.getString("BINDPHONENUM", ""));
		mName.setText(mSettings.getString("realName", ""));
		Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
				"BINDPHONENUM", ""));
		if (bp != null) {
			mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));

		} else {
			queryHead();
		}
	}
	/**
	 * Builds a separate PayInfo for the worker thread, so the request does not touch the payInfo
	 * that getData and upLoad use. Nothing happens unless preferences say the user is logged in.
	 */
	private void queryHead() {
		PayInfo payInfo = new PayInfo();
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address",
				""));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		if (mSettings.getBoolean("isLogin", false)) {
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
					"BINDPHONENUM", ""));
			// The flag key is "USERMUGSHOT" plus the phone number; false means a saved local copy
			// is current, true means the server copy should be fetched or an upload is pending.
			if (bp != null
					&& !mSettings.getBoolean("USERMUGSHOT"
							+ mSettings.getString("BINDPHONENUM", ""),
							true)) {
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			} else {
				// A phone with no stored flag counts as true, so on first login the default
				// picture is shown and the server copy is requested.
				if (mSettings.getBoolean("USERMUGSHOT"
						+ mSettings.getString("BINDPHONENUM", ""), true)) {
					mHead.setImageBitmap(((BitmapDrawable) getResources()
							.getDrawable(R.drawable.account_user_pic))
							.getBitmap());
					payInfo.setDoAction("GetUserMugshot");
					isRunning = true;
					ArrayList<HashMap<String, Object>> param = new ArrayList<HashMap<String, Object>>();
					AddHashMap(param, "mobileNo",
							mSettings.getString("BINDPHONENUM", ""));
					payInfo.setParam(param);
					// The result comes back as message what 1 to myMessageHandler, which calls
					// saveUserMugshot on the main thread.
					Thread thread = new Thread(new actionThread1(payInfo));
					thread.start();
				}
			}
		}
	}

	/**
	 * A null parse result does nothing and leaves the default picture in place. Otherwise the
	 * URL-decoded text is both saved under the phone number and Base64-decoded to draw the rounded
	 * avatar. The flag is set to false so later screens use the saved copy instead of asking
	 * again.
	 */
	public void saveUserMugshot(IpayXMLData mEXMLData) {
		MugshotResponse response = new MugshotResponse();
		String strXml = response.parseData(mEXMLData.getJSONData());
		if (strXml != null) {
			String str;
			try {
				str = URLDecoder.decode(strXml);
				ToolsUtil.saveImg(
						mSettings.getString("BINDPHONENUM", " "), str,
						true);
				mContent = Base64Utils.decode(str);
				mSettings.edit()
						.putBoolean(
								"USERMUGSHOT"
										+ mSettings.getString(
												"BINDPHONENUM", ""),
								false).commit();
				Bitmap img_header_bp = byteArrayToImage(mContent);
				mHead.setImageBitmap(ToolsUtil
						.getRoundedCornerBitmap(img_header_bp));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}


	}
	/**
	 * The byte array must be non-null because its length is read. Bytes that do not decode as an
	 * image give null.
	 */
	private Bitmap byteArrayToImage(byte[] byteArrayIn) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayIn, 0,
				byteArrayIn.length, null);
		if (bitmap == null) {
			bitmap = null;
		}
		return bitmap;
	}
	
	@Override
	public void onClick(View v) {
		// The head row opens the photo popup anchored at the bottom centre of the root layout; its
		// buttons are handled by myOnClickListener.
		switch (v.getId()) {
		case R.id.personal_head_lay:	
			mSelectPicPopupWindow = new SelectPicPopupWindow(this, myOnClickListener);  
			mSelectPicPopupWindow.showAtLocation((View) findViewById(R.id.rl_personal_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
			break;
		case R.id.acc_certification_lay:
			certificationStep();
			break;
		case R.id.acc_merchant_qualified_lay:
			gotoMerchantQualified();
			break;
		case R.id.acc_extract_account_lay:
			AccountUIBottom2.extractAccount(this);
			break;
		case R.id.acc_wxband_lay:
			bindWeiXin();
			break;
		case R.id.acc_store_manage:
			AccountUIBottom2.storeManage(this);
			break;
		case R.id.more_swpiper_lay:
			goToActivity(this, MyswiperListActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void goToActivity(Context context, Class<?> cl) {
		Intent it = new Intent(context, cl);
		startActivity(it);
	}

	
	/**
	 * Branches on the action last set on payInfo, so the response is interpreted by whichever
	 * request was started most recently. For UserInfoQuery, the auth code and remark are only
	 * written to preferences; the label changes the next time setAuthStatus runs.
	 */
	public  void  getData(IpayXMLData xmlData){
		if (payInfo.getDoAction().equals("UserInfoQuery")) {
			String jsonStr = xmlData.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);
				remark = queryUserResponse.getUserInfo().getRemark();
				mSettings.edit()
						.putString("authFlag",
								queryUserResponse.getUserInfo().getAuthFlag())
						.putString("reMark",
								queryUserResponse.getUserInfo().getRemark())
						.commit();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (payInfo.getDoAction().equals("UserIdentityPicUpload2")) {
			Toast.makeText(this, R.string.text_portrait_upload_success,Toast.LENGTH_SHORT).show();
			// The avatar is re-compressed as JPEG at quality 60 and stored as Base64 text, the
			// same encoding upLoad sent, and the flag is cleared so later loads use this local
			// copy.
			ToolsUtil.saveImg(
					mSettings.getString("BINDPHONENUM", " "),
					bytesToHexString(getContent(img_header_bp)), true);
			mSettings
					.edit()
					.putBoolean(
							"USERMUGSHOT"
									+ mSettings.getString(
											"BINDPHONENUM", ""), false)
					.commit();
			mHead.setImageBitmap(img_header_bp);
		}else if (payInfo.getDoAction().equals("QueryBindTerminalAndCard")) {
			String jsonStr = xmlData.getJSONData();
			LogUtil.printInfo(jsonStr);
			MySwiperResponse swiperResponse = new MySwiperResponse();
			// A parse failure is only logged, and the list screen still opens with whatever the
			// response object holds.
			try {
				swiperResponse.parseResponse(jsonStr);		
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Intent it = new Intent(this, MyswiperListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mswiperlist", swiperResponse.getMySwiperList());
			it.putExtras(mBundle);
			startActivity(it);
		}else if (payInfo.getDoAction().equals("GetBankCardList2")) {
			// realName and cashAmt are forwarded from this activity's own launch intent, along
			// with the raw bank JSON.
			Intent it = new Intent(this, RecvBankListActivity.class);
			it.putExtra("realName", getIntent().getStringExtra("realName"));
			it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("bindType", "01");
			it.putExtra("itemFailure", true);
			startActivityForResult(it, 0);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.printError(getClass().getSimpleName(), "onActivityResult");
		// needFlush is set for every result, including a cancelled one, before the cancel check
		// returns.
		mSettings.edit().putBoolean("needFlush", true).commit();
		if (resultCode == RESULT_CANCELED)
			return;

		// Request code 1 comes from bindWeiXin, so the binding label is refreshed after that
		// screen finishes.
		if (requestCode== 1) {
			setWxBandStates();
		}
		// The bitmap is cleared first so a failed decode cannot re-upload the previous picture;
		// upload happens only when a new bitmap was produced.
		if (requestCode == imageRequestCode && data != null) {
			img_header_bp = null;
			picForAlbum(data);
			if (img_header_bp != null)
				upLoad(img_header_bp);
		} else if (requestCode == photoRequestCode && data != null) {
			img_header_bp = null;
			picForImages(data);
			if (img_header_bp != null)
				upLoad(img_header_bp);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The action is set before the parameters are queued so the response is routed to the upload
	 * branch of getData. The flag is set to true while the upload is pending and is cleared by
	 * getData on success. The image and its digest are both computed from a JPEG at quality 60,
	 * and the new picture is shown before the server answers.
	 */
	private void upLoad(Bitmap img_header_bp) {
		payInfo.setDoAction("UserIdentityPicUpload2");
		mSettings.edit()
				.putBoolean(
						"USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""),true)
				.commit();
		mSettings.edit().putBoolean("needFlush", false).commit();
		AddHashMap("imgApplyType", "04");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("img", bytesToHexString(getContent(img_header_bp)));
		AddHashMap("imgSign", CryptoUtils.getInstance()
				.EncodeDigest(getContent(img_header_bp)));
		isRunning = true;
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
		mHead.setImageBitmap(img_header_bp);
	}

	/**
	 * Returns null for a null bitmap, otherwise the bytes of a JPEG compressed at quality 60.
	 */
	private byte[] getContent(Bitmap bm) {
		byte[] content = null;
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			content = baos.toByteArray();
		}
		return content;
	}

	/**
	 * Returns Base64 text, not hex.
	 */
	public String bytesToHexString(byte[] src) {
		return Base64Utils.encode(src);
	}

	/**
	 * The camera intent is started without an output URI, so the result carries a small bitmap
	 * under the "data" extra. Missing extras throw inside the try, which leaves img_header_bp null
	 * without a toast.
	 */
	private void picForImages(Intent data) {
		try {
			img_header_bp = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (img_header_bp == null) {
				Toast.makeText(this, "拍照失败，请重拍!", Toast.LENGTH_SHORT).show();
			} else
			{
				img_header_bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null URI a toast is shown and img_header_bp stays null, so nothing is uploaded.
	 */
	private void picForAlbum(Intent data) {
		ContentResolver resolver = getContentResolver();
		originalUri = data.getData();
		if (originalUri == null) {
			Toast.makeText(this, "图片加载失败，请重新选择!", Toast.LENGTH_SHORT).show();
		} else
		{
			LogUtil.printInfo("url:" + originalUri);
			Object o = null;
			if (data.getData() != null) {
				Cursor cursor = getContentResolver().query(data.getData(),
						null, null, null, null);
				if (cursor != null) {

					if (cursor.moveToFirst()) {
						try {
							cursor.getString(cursor.getColumnIndex("_data"));
						} catch (Exception e) {
						}
					}
					cursor.close();
				} else {
					// The extras bitmap is used only when the provider returns no cursor; when a
					// cursor is returned, o stays null and the image is loaded from the URI below.
					o = data.getExtras() == null ? null : data.getExtras().get(
							"data");
				}
			}
			// 通过拍摄图片获取
			else {
				o = data.getExtras() == null ? null : data.getExtras().get(
						"data");
			}
			Bitmap bm = null;
			bm = (o == null ? null : (Bitmap) o);
			if (bm == null) {
				try {
					bm = MediaStore.Images.Media
							.getBitmap(resolver, originalUri);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				DisplayMetrics dm = new DisplayMetrics();
				if (dm.density < 2.0) {
					try {
						img_header_bp = transImage(MediaStore.Images.Media
								.getBitmap(resolver, originalUri), 250,
								resolver);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						img_header_bp = transImage(MediaStore.Images.Media
								.getBitmap(resolver, originalUri), 350,
								resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Every path ends here, so the header is scaled from bm when it loaded; a null bm
			// leaves img_header_bp null, and the toast below covers that null result.
			img_header_bp = bm == null ? null : transImage(bm, 350, resolver);
			if (img_header_bp == null) {
				Toast.makeText(this, "图片加载失败，请重新选择!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Scales both sides by the same factor so the width becomes bitmapWidth while keeping the
	 * aspect ratio. For example, 700 by 500 with a target of 350 gives a scale of 0.5 and a 350 by
	 * 250 result.
	 */
	private Bitmap transImage(Bitmap bitmap, int bitmapWidth,
			ContentResolver resolver) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 缩放比例
		float scale = bitmapWidth / (float) width;
		// 矩阵
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}
	/**
	 * Only the exact value "0" counts as bound; a missing or empty code shows the unbound label.
	 */
	private void setWxBandStates() {
		if(mSettings.getString("wx_user_code", "").equals("0")){
			mWxBandState.setText("已绑定");
		}else{
			mWxBandState.setText("未绑定");
		}
	}
	/**
	 * "0" and "1" open the ID upload screen. "4", "E", "B" and the in-progress, passed and failed
	 * codes open the status screen with the code passed along. Any other value, including an empty
	 * one, opens nothing.
	 */
	private void certificationStep(){
		Intent it ;
		if (authFlag.equals("0")){
			it = new Intent(this, UploadIDActivity.class);
			startActivity(it);
		} else if (authFlag.equals("1")){
			it = new Intent(this, UploadIDActivity.class);
			startActivity(it);
		}else if(authFlag.equals("4") || authFlag.equals("E")){
			it = new Intent(this, RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B")
				|| authFlag.equals("2") || authFlag.equals("3")
				|| authFlag.equals("5") || authFlag.equals("6")
				|| authFlag.equals("7") || authFlag.equals("8")
				|| authFlag.equals("C")||authFlag.equals("D")) {
			it = new Intent(this, RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B")) {
		}		
	}
	/**
	 * The merchant screen opens only after real-name authentication; otherwise the dialog offers
	 * to start it.
	 */
	private void gotoMerchantQualified(){
		if(ValidateUtil.isAuthRealName(this)){
			goToActivity(this, MerchantQualifiedActivity.class);
		}else{
			showRealNameAuthDialog(getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}
	
	/**
	 * A stored code of "0" means bound, so the screen opens with bundFlag "0" to unbind; any other
	 * value opens it with "1" to bind. Both cases need agent code "0" and a non-empty QR URL,
	 * otherwise a toast is shown instead. Request code 1 makes onActivityResult refresh the label.
	 */
	private void bindWeiXin(){
		String bandStatus = mSettings.getString("wx_user_code", "");
		String agentStatus = mSettings.getString("wx_agents_code", "");
        String qrCodeUri = mSettings.getString("qrcode_url", "");
        Intent intent = new Intent(this,BundWxActivity.class);
        intent.putExtra("bundFlag", "1");
		// 如果绑定微信号，去解除绑定
		if (!bandStatus.equals("") && bandStatus.equals("0")) {
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "0");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "暂未开通微信号！", Toast.LENGTH_LONG).show();
			}
		}else {
		// 绑定微信号
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "1");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "暂未开通微信号！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Runs one HTTPS post with the PayInfo it was given, then hands the stored response to
	 * myMessageHandler as a message code.
	 */
	class actionThread1 implements Runnable {

		PayInfo payInfo;

		public actionThread1(PayInfo info) {
			payInfo = info;
		}

		@Override
		public void run() {
			try {
				// The helper is stored before posting so the catch block can read its error
				// message.
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(
						PersonalInfoActivity.this, true,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				// Runs when HttpsPost throws: mEXMLData keeps whatever the previous request stored,
				// so no message is posted and that old response is not handled again.
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
				return;
			}

			if (isRunning) {
				// A new Message has what 0, so any action other than GetUserMugshot, not only
				// GetBankList, is handled by the bank-list case.
				Message m = new Message();
				if (payInfo.getDoAction().equals("GetBankList")) {
					m.what = 0;
				} else if (payInfo.getDoAction().equals("GetUserMugshot")) {
					m.what = 1;
				}

				myMessageHandler.sendMessage(m);
			}
		}
	};
	 
	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		
	}
	
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The bank list JSON is stored only when the result value is "0000" and the JSON is
			// non-empty; in that case it also clears MainMenuActivity.isRunning.
			case 0: // 银行信息查询结果处理
				try {
					if (mEXMLData.getResultValue().equals("0000")) {
						if (!"".equals(mEXMLData.getJSONData())) {
							MainMenuActivity.isRunning = false;
							mSettings.edit()
									.putString(Constants.bankHeadListString,
											mEXMLData.getJSONData()).commit();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Exceptions are swallowed here, so a response that cannot be decoded leaves the
				// default picture showing.
				try {
					saveUserMugshot(mEXMLData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 263:

				if (isRunning) {

					// A null response or a non-empty error text shows that text; otherwise a
					// missing result value shows the no-response message.
					if (mEXMLData == null || !strException.equals("")) {

						Toast.makeText(PersonalInfoActivity.this, strException,
								Toast.LENGTH_SHORT).show();
					}

					else {
						if (mEXMLData.getResultValue() == null) {
							Toast.makeText(
									PersonalInfoActivity.this,
									getResources().getString(
											R.string.msg_error_net_no_response),
									Toast.LENGTH_SHORT).show();

						}
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}	
	};
	
	/**
	 * The popup is dismissed before the chosen picker starts. Both pickers return through
	 * onActivityResult under their own request codes, and needFlush is set after any button press.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		// 照相按钮响应事件
		public void onClick(View v) {

			// 关闭popupWindow
			mSelectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera, photoRequestCode);
				break;
			case R.id.btn_pick_photo:
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, imageRequestCode);
				break;
			default:
				break;
			}
			mSettings.edit().putBoolean("needFlush", true).commit();
		}

	};
	
	/**
	 * Every delivered result goes to getData, which chooses what to do from payInfo's current
	 * action.
	 */
	@Override
	protected void handleResult(IpayXMLData result) {
		getData(result);
	}

	
	/**
	 * The dialog cannot be cancelled by back or an outside tap. The positive button starts the
	 * authentication flow through AuthFlagUtil, and the negative button only closes the dialog.
	 */
	public void showRealNameAuthDialog(String message){
		Dialog alertDialog= new AlertDialog.Builder(this).
		setMessage(message).
		setCancelable(false).
		setPositiveButton(R.string.button_lijirenzheng, 
				new DialogInterface.OnClickListener() { 
		            @Override 
		            public void onClick(DialogInterface dialog, int which) { 
		            	AuthFlagUtil.certificationStep(PersonalInfoActivity.this);
		            } 
		        }). 
		        setNegativeButton(R.string.button_cancel, 
		                new DialogInterface.OnClickListener() { 
		                    public void onClick(DialogInterface dialog, int which) { 

		                    } 
		                }) 
		        .create(); 
		alertDialog.show();
	}
}
