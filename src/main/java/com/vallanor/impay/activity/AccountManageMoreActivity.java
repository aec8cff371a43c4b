/*
 * Drives the account page of the main menu. It shows the stored phone number, real name,
 * real-name-auth status, WeChat binding state, a per-user background image and a round portrait,
 * and routes row taps to other screens. Background images come from the camera (request 888, then
 * a media-store lookup) or the gallery (22), and both go through the system cropper (44) before
 * being saved. Portraits come from the camera (321) or a content picker (123) and are uploaded
 * through the host activity, whose result comes back in getData. A missing portrait is fetched on
 * a worker thread that posts its result to myMessageHandler. The fragment must be hosted by
 * MainMenuActivity, whose mSettings and payInfo it shares, and rootView must be inflated before
 * onActivityCreated runs.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.MugshotResponse;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

/**
 * Many of the views it wires up are found on the host activity rather than on rootView, so the
 * host layout must contain those ids or the setter calls throw.
 */
public class AccountManageMoreActivity extends Fragment {
	private SharedPreferences mSettings;
	private ImageView moreBgImg;
	private TextView tv_account;
	private TextView tv_name;
	private TextView tv_band_info;
	DisplayMetrics metrics;
	/**
	 * Request code for the background camera capture; its result is looked up in the media store
	 * and passed to crop.
	 */
	public static final int CAMERA_RESULT_CUT = 888;
	private int id = 0;
	private String remark = "";
    private PayInfo payInfo;
    TextView fillResultTextView;
    TextView tv_call_us_number;
    ImageView nav_img3;
    
	private Button btnSafeExit;
	/**
	 * Dialog items shared by both image choosers; index 0 opens the camera and any other index
	 * opens an album picker.
	 */
	private String[] strPic = { "拍一张照片", "从手机相册选择"};
	private String mPhotoPath;
	private Uri mPhotoOnSDCardUri;
	private ImageView portrait;
	private File mPhotoFile;
    private String orientation;
    private Uri originalUri = null;	
	/**
	 * Replaced with a new stream on every getContent call, so it only ever holds the latest
	 * compressed bitmap.
	 */
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	/**
	 * Null until setAuthStatus runs in onResume; the click listener compares it with equals, so it
	 * must be set before any auth row is tapped.
	 */
	private String authFlag;
	/**
	 * Shared by the crop, upload and getData paths; upLoad shows it at once and getData saves it
	 * once the upload succeeds.
	 */
	private Bitmap img_header_bp;
	/**
	 * Lets actionThread1 and the handler's failure case drop results once it is false;
	 * queryPortrait sets it to true before starting a request.
	 */
	boolean isRunning = false;
		/**
		 * Stored under the isPhotoPic key when a background photo is taken and again when a
		 * cropped background is saved.
		 */
		private String isPhotoPic 	= "bgPhoto";

	/**
	 * Keeps the inflated view in rootView because onActivityCreated and showUserData look up the
	 * portrait and name views through it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_manage_more, container,
				false);

		return rootView;
	}
	/**
	 * 打开本地照片
	 * @param view
	 */
	public void gallery(View view) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");


		// The picked image's Uri comes back under request code 22, and onActivityResult passes it
		// to crop.
		startActivityForResult(intent, 22);
	}
	public static boolean hasSdcard(){
		// True only when the external storage state equals MEDIA_MOUNTED.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? true: false;
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * 初始化控件
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    // Casting to MainMenuActivity throws ClassCastException under any other host; the fragment
	    // reads and writes the host's preferences and PayInfo through these references.
	    mSettings = ((MainMenuActivity)getActivity()).mSettings;
	    payInfo = ((MainMenuActivity)getActivity()).payInfo;
    	
    	//获取属性信息
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int widthPixels = dm.widthPixels;
		
		moreBgImg      = ((ImageView)((MainMenuActivity)getActivity()).findViewById(R.id.img_more_bg));
		
		// A saved background is used only if its path contains the current phone number, so one
		// user's image is not shown to another user logged in on the same device.
		String picPath   = mSettings.getString("morebg","");
		String num   = mSettings.getString("BINDPHONENUM", "");//当前登录用户id   	
		LogUtil.printError("背景图片地址：", num+"tester"+picPath);
		if(!picPath.equals("")&&picPath.contains(num)){
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			moreBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
			moreBgImg.setImageBitmap(bitmap);
		}else{
			// Falls back to the path ImageUtils computes for this number, and to the bundled
			// default drawable when that path is empty or does not contain the number.
			String   imgPath = ImageUtils.getMoreBgPath(num);
			if(imgPath.equals("") || imgPath.length() <= 0){
				moreBgImg.setImageDrawable(getResources().getDrawable(R.drawable.account_top_bg));
			}else{
				if(!imgPath.equals("")&&imgPath.contains(num)){
					Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
					moreBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
					moreBgImg.setImageBitmap(bitmap);
				}else{
					moreBgImg.setImageDrawable(getResources().getDrawable(R.drawable.account_top_bg));			
				}
			}
		}
		// A long press on the background opens the camera-or-album chooser for a new background.
		moreBgImg.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.title_choose_pic_beijing)
						.setItems(strPic, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									try {
										// 拍照
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The target path is also written to preferences because
										// mPhotoFile is lost if the fragment is recreated while
										// the camera runs; onActivityResult rebuilds it from
										// photoPath.
										mPhotoPath = Constants.SDPATH + "temp/" + getPhotoFileName();
										mSettings.edit().putString("photoPath", mPhotoPath).commit();
										mSettings.edit().putString("isPhotoPic", isPhotoPic).commit();
										//创建照相图片存放目录
										File f = new File(Constants.SDPATH + "temp");
									    // The temp directory is created before the file because
									    // createNewFile fails when its parent does not exist.
									    if (!f.exists()) {
									    	f.mkdirs();
									    }
										// 指定图片存储路径
								    	mPhotoFile = new File(mPhotoPath);
								    	if(!mPhotoFile.exists()){
								    		mPhotoFile.createNewFile();
								    	}
										// The camera writes the full image to this file Uri, so
										// the result intent needs to carry no bitmap for this
										// request.
										mPhotoOnSDCardUri = Uri.fromFile(mPhotoFile);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoOnSDCardUri);
										startActivityForResult(intent, CAMERA_RESULT_CUT);
									} catch (Exception e) {
										Toast.makeText(getActivity(), "拍照失败，请重拍!", Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();
								} else {
									// An album pick records imgPic, but a successful crop later
									// stores isPhotoPic's value under the same key again.
									mSettings.edit().putString("isPhotoPic", "imgPic").commit();
									gallery(null);
									dialog.dismiss();
								}
								// needFlush is set for both choices once the picker has been
								// started.
								mSettings.edit().putBoolean("needFlush", true).commit();	
							}
						}).show();
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});

		((MainMenuActivity)getActivity()).findViewById(R.id.rl_modify).setOnClickListener(clickListener);
		// The portrait is the only view here taken from rootView; nav_img3 on the host opens the
		// same portrait chooser.
		portrait=(ImageView) rootView.findViewById(R.id.nav_img1);
		
		nav_img3 = (ImageView)getActivity().findViewById(R.id.nav_img3);
		nav_img3.setOnClickListener(clickListener);
		portrait.setOnClickListener(clickListener);
		
		metrics = new DisplayMetrics();			//获取分辩率
		// Replaces the metrics created on the line above; picForAlbum reads its density.
		metrics = getResources().getDisplayMetrics();
		
		fillResultTextView = (TextView) ((MainMenuActivity)getActivity()).findViewById(R.id.tv_fill_result);
		fillResultTextView.setOnClickListener(clickListener);
		
		((MainMenuActivity)getActivity()).findViewById(R.id.rl_fill_userInfo).setOnClickListener(clickListener);
		((MainMenuActivity)getActivity()).findViewById(R.id.rl_swpiper).setOnClickListener(clickListener);
		getActivity().findViewById(R.id.rl_call_us).setOnClickListener(clickListener);
		getActivity().findViewById(R.id.rl_more).setOnClickListener(clickListener);
		getActivity().findViewById(R.id.rl_01).setOnClickListener(clickListener);
		getActivity().findViewById(R.id.rl_02).setOnClickListener(clickListener);
		getActivity().findViewById(R.id.rl_wxband).setOnClickListener(clickListener);
		
		tv_call_us_number = (TextView)getActivity().findViewById(R.id.tv_call_us_number);
		tv_call_us_number.setText(Constants.SERVICE_TEL);
		
		btnSafeExit = (Button)((MainMenuActivity)getActivity()).findViewById(R.id.btn_safe_exit);	
		// Logout asks for confirmation first; Cancel passes a null listener, so it only closes the
		// dialog.
		btnSafeExit.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.hint_logout)
				.setNegativeButton(R.string.button_cancel,null).setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener(){
						@SuppressLint("InlinedApi")
						public void onClick(DialogInterface dialog,int whichButton){									
							Intent it   = new Intent(getActivity(), LoginActivity.class);
							((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("needFlush",true).commit();	
							((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("USERMUGSHOT"+((MainMenuActivity)getActivity()).mSettings.getString("BINDPHONENUM", ""),true).commit();
							startActivity(it);
							// Finishing the host removes the main menu from the back stack, so
							// Back from the login screen does not return to it.
							getActivity().finish();	
					}}).show();

			}
			
		});
		tv_band_info = (TextView) ((MainMenuActivity)getActivity()).findViewById(R.id.tv_band_info);
		// Called here as well as in onResume so the label is filled as soon as the views are
		// bound.
		setWxBandStates();
		
	}
	/**
	 * Dispatches by view id; the same listener is attached to every row, the portrait views and
	 * the auth result text.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.rl_modify){
				Intent it = new Intent((MainMenuActivity)getActivity(),PassWordManagerActivity.class);
				startActivity(it);
				
			}else if(v.getId() == R.id.rl_swpiper){
				Intent it = new Intent((MainMenuActivity)getActivity(),SwiperSettingActivity.class);
				startActivity(it);
			}else if(v.getId() == R.id.rl_call_us){
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info),"www.payservice.example",Constants.SERVICE_TEL))
				.setNegativeButton(R.string.button_cancel,null).setPositiveButton(R.string.button_call,
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
						// ACTION_CALL dials without further confirmation and needs the CALL_PHONE
						// permission; it uses CONTACT_TEL, not the SERVICE_TEL shown in the
						// dialog.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(Constants.CONTACT_TEL));
						startActivity(intent);
				}
				}).show();				
			}else if(v.getId() == R.id.rl_more){
				Intent it = new Intent(getActivity(),MoreActivity.class);
				startActivity(it);
			}else if(v.getId() == R.id.rl_01){
				Intent it = new Intent(getActivity(),CordovaViewActivity.class);
				it.putExtra("url", CordovaUrlTool.URL_MY_ORDER);
				startActivity(it);
			}
			else if(v.getId() == R.id.rl_02){
				Intent it = new Intent(getActivity(),CordovaViewActivity.class);
				it.putExtra("url", CordovaUrlTool.URL_QUANZI);
				startActivity(it);
			}
			else if(v.getId() == R.id.rl_wxband){
			        
				Intent intent=null;
				// The binding screen opens only when the agents code is "0" and a QR code URL is
				// stored; otherwise a toast says WeChat is not yet available.
				String bandStatus=((MainMenuActivity)getActivity()).mSettings.getString("wx_user_code", "");
				String agentStatus=((MainMenuActivity)getActivity()).mSettings.getString("wx_agents_code","");
				String qrCodeUri=((MainMenuActivity)getActivity()).mSettings.getString("qrcode_url","");
				intent = new Intent(getActivity(), BundWxActivity.class);
				intent.putExtra("bundFlag", "1");
				// A user code of "0" (shown as bound by setWxBandStates) sends bundFlag "0"; any
				// other value, including an empty one, sends "1".
				if(!bandStatus.equals("")&&bandStatus.equals("0")){
					if(agentStatus.equals("0")&&!qrCodeUri.equals("")){
						intent.putExtra("bundFlag", "0");
						startActivityForResult(intent, 1);
					}else{
						Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG).show();
					}
				}else{
					if(agentStatus.equals("0")&&!qrCodeUri.equals("")){
						intent.putExtra("bundFlag", "1");
						startActivityForResult(intent, 1);
					}else{
						Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(v.getId() == R.id.nav_img1||v.getId() == R.id.nav_img3){
				// Camera results return under 321 and picker results under 123, which
				// onActivityResult treats as portrait images.
				showPictrue(321,123,R.string.title_choose_pic_touxiang);
			}else if(v.getId() == R.id.rl_fill_userInfo||v.getId() == R.id.tv_fill_result){
				// Flags "0" and "1" open the info form; each other listed status opens the status
				// screen with the flag passed along; any other value does nothing.
				if(authFlag.equals("0")){
					Intent it = new Intent(getActivity(),FillUserInfoActivity.class);
					startActivity(it);
				}else if(authFlag.equals("1")){
					Intent it = new Intent(getActivity(),FillUserInfoActivity.class);
					startActivity(it);
				}else if(authFlag.equals("4")||authFlag.equals("E")||authFlag.equals("B")||authFlag.equals("2")||authFlag.equals("3")||authFlag.equals("5")||authFlag.equals("6")||authFlag.equals("7")
				  ||authFlag.equals("8")||authFlag.equals("C")||authFlag.equals("D")){
					Intent it = new Intent(getActivity(),RealNameAuthStatusActivity.class);
					it.putExtra("authFlag", authFlag);
					startActivity(it);
				}else if(authFlag.equals("B")){
				
				}
			
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		showUserData();
		setAuthStatus();
		setWxBandStates();
	}

	private void setWxBandStates() {
		// Only a stored wx_user_code of exactly "0" counts as bound; a missing code reads as ""
		// and shows unbound.
		if(mSettings.getString("wx_user_code", "").equals("0")){
		tv_band_info.setText("已绑定");
		}else{
			tv_band_info.setText("未绑定");	
		}
		
	}

	public void showUserData() {
		// Guards against running after detach, when getActivity returns null and the host casts
		// would fail.
		if (getActivity() != null) {

			tv_account = (TextView) rootView.findViewById(R.id.tv_account);
			tv_name = (TextView) rootView.findViewById(R.id.account_name);
			// Rebinds both references on each call, so later code uses the host's current
			// preferences and PayInfo.
			mSettings = ((MainMenuActivity)getActivity()).mSettings;
			payInfo = ((MainMenuActivity)getActivity()).payInfo;
			
			LogUtil.printInfo(getClass().getSimpleName(), "account:" + mSettings.getString(
					"BINDPHONENUM", ""));
			tv_account.setText(mSettings.getString("BINDPHONENUM", ""));
			tv_name.setText(mSettings.getString("realName", ""));

			// Leads to a network request through queryPortrait when no cached portrait exists.
			showPic();
			
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 裁剪图片方法实现
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//设置是否可以裁剪
		intent.putExtra("crop", "true");
		//设置宽高比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		//设置裁剪图片宽高
		intent.putExtra("outputX", 480); 
		intent.putExtra("outputY", 240);
		//设置图片格式
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); 
		//回调信息
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity
		startActivityForResult(intent, 44);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.printError(getClass().getSimpleName(), "onActivityResult");
		((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("needFlush",true).commit();
		if(requestCode==0){
			return;
		}
		if(requestCode==2){
			setWxBandStates();
		}
		
		if (requestCode == CAMERA_RESULT_CUT) {
			// Cancelling the camera restores the current background through sa.
			if (resultCode == Activity.RESULT_CANCELED) {
				sa();
				return;
			}
			// Rebuilds the file and Uri from the saved path when this instance never set them, for
			// example after the fragment was recreated.
			if (mPhotoFile == null) {
				mPhotoFile = new File(((MainMenuActivity)getActivity()).mSettings.getString("photoPath", ""));
				mPhotoOnSDCardUri = Uri.fromFile(mPhotoFile);
			}
			//设置结果时需要刷新图库
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mPhotoOnSDCardUri);				
			// The scan broadcast adds the new photo to the media store so it can be found by its
			// display name below.
			getActivity().sendBroadcast(intent);

			try {
				//由于设置之后刷新图库是异步进行,所以需要休眠等待
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Cursor cursor = null;
			Uri uri = null;
			Uri systemImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver resolver = getActivity().getContentResolver();

			// Matches on file name only; moveToLast takes the last matching row, and column 0 is
			// read as the row id to build a content Uri.
			cursor = resolver.query(systemImageUri, null, "_display_name='" + mPhotoFile.getName() + "'",  null, null);
			long id;
			if (cursor != null && cursor.getCount() > 0) {
				try {
					cursor.moveToLast();
					id = cursor.getLong(0);
					uri = ContentUris.withAppendedId(systemImageUri, id);
					cursor.close();
				} catch (Exception e) {
					uri = null;
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			// Without a media-store Uri there is nothing to crop, so the captured photo is
			// dropped.
			if(uri==null){
				return;
			}
			// 刷新成功 裁剪图片
			crop(uri);
		}
		// Request 44 may arrive with null data when the crop is cancelled, so it is let through to
		// reach the temp cleanup and the cancel handling below.
		if (data == null && requestCode != 44) {
			LogUtil.printError("onActivityResult data is null");
			return;
		}

		if (requestCode == 22) {
			// 相册上传图片
			if(data!=null){
				// 处理相册上传图片
				Uri uri = data.getData();				
				crop(uri);
			}
		}
		else if (requestCode == 44) {
			try{
				// Every file in the temp directory is deleted after each crop, whatever the
				// result, removing the captured camera photos.
				File sd = new File(Constants.SDPATH + "temp");
				if (sd.exists()) {					
					File[] file = new File(sd.getPath()).listFiles();					
					for (int i = 0; i < file.length; i++){						
						file[i].delete();
					}
				}
			}catch(Exception e){
				LogUtil.printError("accountManagerActivity ", "File delate error...");
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				sa();
				return;
			}
			// 裁剪返回结果
			if(data!=null){
				picForImages(data);
				String uriPath="";
				try {
					// The cropped bitmap is saved under the phone number; an IOException leaves
					// uriPath empty, which restores the old background and stops here.
					uriPath=ImageUtils.saveBitmapToFile(img_header_bp,mSettings.getString("BINDPHONENUM", ""));
				} catch (IOException e1) {

				}
				if(uriPath.equals("")){
					sa();
					LogUtil.printError("accountManagerActivity ", "图片保存异常");
					return;
				}
				mSettings.edit().putString("isPhotoPic", isPhotoPic).commit();
				// Storing the path under morebg lets onActivityCreated and sa reload this
				// background on later visits.
				mSettings.edit().putString("morebg",uriPath).commit();				
				
				moreBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
				moreBgImg.setImageBitmap(img_header_bp);	
			}
			
		}
		// Both portrait paths upload img_header_bp right away when a bitmap was obtained. For
		// the camera path, it only happens when data carries a bitmap.
		if (requestCode == 123) { // 来自相册
			// Clearing first means a failed load leaves it null, so the bitmap from an earlier
			// pick is not uploaded again.
			img_header_bp = null;
			picForAlbum(data);
			if (img_header_bp != null) {
				upLoad(img_header_bp);
			}
		}else if (requestCode == 321) { // 来自拍照						
			if(data!=null){
				img_header_bp = null;
				picForImages(data);
				if (img_header_bp != null) {
					upLoad(img_header_bp);
				}
				
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * 设置背景图片
     */
	private void sa(){
		String   strPath = mSettings.getString("morebg","");	
		String num  = mSettings.getString("BINDPHONENUM", "");
		if(!strPath.equals("")&&strPath.contains(num)){	
			try{
			Bitmap bitmap = BitmapFactory.decodeFile(strPath);		
			moreBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
			moreBgImg.setImageBitmap(bitmap);
			}catch(Exception e){
				
			}
		
		}
		else{
			if(strPath.equals("")){
				moreBgImg.setImageDrawable(getResources().getDrawable(R.drawable.account_top_bg));
			}
		}
	}
	/**
	 * Takes the bitmap from the result's "data" extra; a missing extra throws, and the catch
	 * leaves img_header_bp as it was, which for the portrait paths was just set to null.
	 */
	private void picForImages(Intent data) {
		try {
			img_header_bp = (Bitmap) data.getExtras().get("data");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			if (img_header_bp == null) {
				Toast.makeText(getActivity(), "拍照失败，请重拍!", Toast.LENGTH_SHORT).show();
			}else{
				img_header_bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the picked Uri in originalUri because transImage queries that Uri for the image's
	 * orientation.
	 */
	private void picForAlbum(Intent data) {
		ContentResolver resolver = getActivity().getContentResolver();
		originalUri = data.getData();
		
		if (originalUri == null) {
			Toast.makeText(getActivity(), "图片加载失败，请重新选择!", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.printInfo("url:"	+ originalUri);
			
			Bitmap extraBitmap = null;
			if (data.getData() != null) {
				// Only moves to the first row and reads the _data column, keeping nothing from it;
				// the cursor is closed right after.
				Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
				if (cursor.moveToFirst()) {
				    try {
						cursor.getString(cursor.getColumnIndex("_data"));
					} catch (Exception e) {
						
					}						
		        }
				cursor.close();
			} else {
				extraBitmap = (Bitmap) (data.getExtras() == null ? null : data.getExtras().get("data"));
			}

			Bitmap bitmap = extraBitmap;
			if (bitmap == null) {
				try {
					// Loads the full image through the content resolver; on failure bitmap stays
					// null and transImage returns null for it.
					bitmap = MediaStore.Images.Media.getBitmap(resolver,originalUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				if (metrics.density < 2.0) {
					try {
						img_header_bp = transImage(MediaStore.Images.Media.getBitmap(resolver,originalUri),250 , resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				} else {
					try {
						img_header_bp = transImage(MediaStore.Images.Media.getBitmap(resolver,originalUri),350 , resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// This assignment decides the result: the bitmap loaded above, scaled and rotated by
			// transImage, or null when loading failed, which the toast below reports.
			img_header_bp = transImage(bitmap, 350, resolver);
			if (img_header_bp == null) {
				Toast.makeText(getActivity(), "图片加载失败，请重新选择!", Toast.LENGTH_SHORT).show();
			}
				
		}
		
	}
	/**
	 * Maps the stored authFlag (default "0") to a label and a colour; a flag outside the listed
	 * set, such as "B", keeps the previous remark text.
	 */
	public void setAuthStatus(){
		try {
			// A stored non-string value under authFlag throws here, and the catch leaves authFlag
			// as it was.
			authFlag = mSettings	.getString("authFlag", "0");			
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (authFlag.equals("0")) {
			remark = "请完成实名认证";
			fillResultTextView.setTextColor(Color.rgb(255, 0, 0));
		} else if(authFlag.equals("1")){
			remark = "请完成实名认证";
			fillResultTextView.setTextColor(Color.rgb(255, 0, 0));
		} else if (authFlag.equals("2") || authFlag.equals("5") || authFlag.equals("6")) {
			remark = "正在认证...";
			fillResultTextView.setTextColor(Color.rgb(0, 0, 255));
		} else if (authFlag.equals("3") || authFlag.equals("8")) {
			remark = "认证通过";
			fillResultTextView.setTextColor(Color.rgb(0, 0, 255));
		} else if (authFlag.equals("4") || authFlag.equals("7")) {
			remark = "认证失败";
			fillResultTextView.setTextColor(Color.rgb(255, 0, 0));
		} else if (authFlag.equals("C")) {
			remark = "认证失败";
			fillResultTextView.setTextColor(Color.rgb(255, 0, 0));
		} else if (authFlag.equals("D")) {
			remark = "信用卡认证通过";
			fillResultTextView.setTextColor(Color.rgb(255, 0, 0));
		} else if (authFlag.equals("E")) {
			remark = "信用卡认证失败";
			fillResultTextView.setTextColor(Color.rgb(255, 0, 0));
		}
		fillResultTextView.setText(remark);
	}
	
	/**
	 * Branches on the host PayInfo's current action to handle the result of the request that just
	 * finished; the JSON is read from the host's mEXMLData or from xmlData.
	 */
	public void getData(IpayXMLData xmlData){
	        if (((MainMenuActivity)getActivity()).payInfo.getDoAction().equals(
					"UserInfoQuery")) {
	            String jsonStr = ((MainMenuActivity)getActivity()).mEXMLData.getJSONData();
            	LogUtil.printInfo(jsonStr);
			    QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			    try {
					queryUserResponse.parseResponse(jsonStr);
					remark = queryUserResponse.getUserInfo().getRemark();
					((MainMenuActivity)getActivity()).mSettings.edit().putString("authFlag", queryUserResponse.getUserInfo().getAuthFlag()).putString("reMark", queryUserResponse.getUserInfo().getRemark()).commit();
				} catch (ParseException e) {
					e.printStackTrace();
				}		
			}else if (payInfo.getDoAction().equals("UserIdentityPicUpload2")) {
						Toast.makeText(getActivity(), R.string.text_portrait_upload_success, Toast.LENGTH_SHORT).show();
						// Saves the uploaded image locally as Base64 under the phone number, then
						// clears the USERMUGSHOT flag so queryPortrait uses the local copy instead
						// of fetching.
						ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM", " "),bytesToHexString(getContent(img_header_bp)),true);
						mSettings.edit().putBoolean("USERMUGSHOT"+mSettings.getString("BINDPHONENUM", ""),false).commit();
						portrait.setImageBitmap(getRoundedCornerBitmap(img_header_bp));
			}else if (((MainMenuActivity)getActivity()).payInfo.getDoAction().equals(
					"QueryBindTerminalAndCard")) {
            	String jsonStr = ((MainMenuActivity)getActivity()).mEXMLData.getJSONData();
            	LogUtil.printInfo(jsonStr);
			    MySwiperResponse swiperResponse = new MySwiperResponse();
			    try {
					swiperResponse.parseResponse(jsonStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				Intent it   = new Intent(getActivity(), MyswiperListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mswiperlist", swiperResponse.getMySwiperList());
				it.putExtras(mBundle);
				startActivity(it);

			}else if (((MainMenuActivity)getActivity()).payInfo.getDoAction().equals(
					"GetBankCardList2")) {
				Intent it = new Intent(getActivity(),RecvBankListActivity.class);
				it.putExtra("realName",((MainMenuActivity)getActivity()).getIntent().getStringExtra("realName"));
				it.putExtra("cashAmt",((MainMenuActivity)getActivity()).getIntent().getStringExtra("cashAmt"));
				it.putExtra("bankInfo", xmlData.getJSONData());
				it.putExtra("bindType", "01");
				it.putExtra("itemFailure", true);
				// Request code 0 makes onActivityResult return right after setting needFlush.
				startActivityForResult(it, 0);
					
			}
			
	}

	/**
	 * Queues an upload of the portrait through the host. The USERMUGSHOT flag stays true until
	 * getData clears it on success, so a failed upload leads to a fresh fetch later.
	 */
	private void upLoad(Bitmap img_header_bp)
	{									
		((MainMenuActivity)getActivity()).payInfo.setDoAction("UserIdentityPicUpload2");
		((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("USERMUGSHOT"+((MainMenuActivity)getActivity()).mSettings.getString("BINDPHONENUM", ""),true).commit();
		((MainMenuActivity)getActivity()).mSettings.edit().putBoolean("needFlush",false).commit();
		((MainMenuActivity)getActivity()).AddHashMap("imgApplyType",  "04");
		((MainMenuActivity)getActivity()).AddHashMap("mobileNo",((MainMenuActivity)getActivity()).payInfo.getPhoneNum());
		((MainMenuActivity)getActivity()).AddHashMap("img",bytesToHexString(getContent(img_header_bp)));
		((MainMenuActivity)getActivity()).AddHashMap("imgSign",CryptoUtils.getInstance().EncodeDigest(getContent(img_header_bp))); 
		((MainMenuActivity)getActivity()).isRunning = true;
		((MainMenuActivity)getActivity()).startAction(getResources().getString(R.string.msg_wait_to_load), false);
		// The new portrait is shown before the server replies.
		portrait.setImageBitmap(getRoundedCornerBitmap(img_header_bp));
	}
	/**
	 * Compresses to JPEG at quality 60; a null bitmap gives null.
	 */
	private byte[] getContent(Bitmap bitmap) {
		byte[] bs = null;
	
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				bs = baos.toByteArray();
			}

		
		return bs;
	}
	/**
	 * Shared camera-or-picker chooser; the caller decides which request codes come back to
	 * onActivityResult.
	 */
	private void showPictrue(final int photoRequestCode,final int imageRequestCode,int idTitle){
		new AlertDialog.Builder(getActivity())
		.setTitle(idTitle)
		.setItems(strPic, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 拍照
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(getImageByCamera, photoRequestCode);
					dialog.dismiss();
				} else {
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.setType("image/*"); // 选择图片
					startActivityForResult(getAlbum, imageRequestCode);					
					dialog.dismiss();
				}				
				mSettings.edit().putBoolean("needFlush",true).commit();
			}
		}).show();
	}

	/**
	 * The worker thread writes these three fields and the handler reads them on the main thread,
	 * where the message is handled.
	 */
	private HttpsUtils mHttpsUtil = null;
	public IpayXMLData mEXMLData = null;
	String strException = "";

	/**
	 * Created without a Looper argument, so it handles messages on the thread that builds the
	 * fragment. what 0 stores a bank header list, 1 saves the portrait and 263 reports a failure.
	 */
	Handler myMessageHandler = new Handler() {
	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:						//获取银行头信息
				try{
					// Stores the JSON only when the result code is "0000" and the body is not
					// empty; clearing the host's isRunning happens only in that case.
					if (mEXMLData.getResultValue().equals("0000")&&!"".equals(mEXMLData.getJSONData())){		
						((MainMenuActivity)getActivity()).isRunning = false;
						mSettings.edit().putString(Constants.bankHeadListString,mEXMLData.getJSONData()).commit();
					}
				}catch(Exception e){
					e.printStackTrace();
				}	
				break;
				
				case 1:	
					try{
						saveUserMugshot(mEXMLData);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case 263:
					// The toast is skipped once isRunning is false.
					if (!isRunning)
						return;
					if (mEXMLData != null&&strException.equals("")) {						
						if (mEXMLData.getResultValue() == null) {							
							Toast.makeText(getActivity(),getResources().getString(R.string.msg_error_net_no_response),Toast.LENGTH_SHORT).show();
						}						
					}else{						
						Toast.makeText(getActivity(),strException, Toast.LENGTH_SHORT).show();
					}
					break;
				}
	        super.handleMessage(msg);
	    }
	};
	public void saveUserMugshot(IpayXMLData xmlData){
		MugshotResponse mugshotResponse = new MugshotResponse();
		// The parsed payload is URL-encoded Base64 text; it is decoded, saved locally, turned into
		// bytes and shown as a rounded portrait.
		String data = mugshotResponse.parseData(xmlData.getJSONData());
		if(data != null){
			try {
				String b =URLDecoder.decode(data);
				ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM", " "),b,true);
				mContent = Base64Utils.decode(b);
				mSettings.edit().putBoolean("USERMUGSHOT"+mSettings.getString("BINDPHONENUM", ""),false).commit();
				Bitmap img_header_bp = byteArrayToImage(mContent); 			
				portrait.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(img_header_bp));	
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			
		}
		
	}
	private byte[] mContent   = null;
	/**
	 * Returns the Base64 text of src through Base64Utils.
	 */
	public String bytesToHexString(byte[] src) {

		return Base64Utils.encode(src);
	}
	/**
	 * Returns null when the bytes do not decode to an image.
	 */
	private Bitmap byteArrayToImage(byte[] byteArrayIn) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayIn, 0, byteArrayIn.length, null);
		if (bitmap == null) {
			bitmap = null;
		}
			
		return bitmap;
	}
	/**
	 * Center-crops to a square, paints a rounded rectangle with a corner radius of 100 px, then
	 * draws the image with SRC_IN so only the painted area keeps pixels. A 200 px square becomes a
	 * full circle, while a 400 px square keeps straight sides with rounded corners.
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bp) {
		Bitmap bitmap;
		bitmap = ImageCrop(bp);
		// 创建输出的Bitmap
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// 得到画布
		Canvas canvas = new Canvas(output);
		
		// 将原始Bitmap绘制到圆角上
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, 100, 100, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;		
	}
	/**
	 * Takes the largest centred square. For example, 400x300 gives side 300, x offset (400-300)/2
	 * = 50 and y offset 0, and 300x400 gives side 300, x 0 and y 50.
	 */
	public Bitmap ImageCrop(Bitmap bitmap) {			//图片切割
		
		int w = bitmap.getWidth(); 
		int h = bitmap.getHeight(); 
		
		int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
		
		int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
		
	}
	private void showPic(){
		// Uses the portrait cached for this phone number and only asks the server when none is
		// found.
		Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString("BINDPHONENUM", ""));
		if (bp != null) {
			portrait.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
		} else {
			queryPortrait();
		}
	}
	private void queryPortrait(){	   
	    PayInfo queryPayInfo = new PayInfo();
		// Replaces the shared preferences reference with the SETTINGINFOS file, which later reads
		// in this fragment then use.
		mSettings=getActivity().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		queryPayInfo.setIMEI(mSettings.getString("imei", ""));
		queryPayInfo.setIPAddress(mSettings.getString("ip_address", ""));
		queryPayInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));//客户手机号码
		
		if (mSettings.getBoolean("isLogin", false)) {
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString("BINDPHONENUM", ""));
			// A cached bitmap is shown only if the USERMUGSHOT flag is false; a missing flag reads
			// as true.
			if (bp != null && !mSettings.getBoolean("USERMUGSHOT"+mSettings.getString("BINDPHONENUM", ""), true)) {
				portrait.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			} else {
				// When the flag is true, a placeholder is shown and GetUserMugshot runs on a
				// worker thread. When no cached bitmap exists and the flag is false, the portrait
				// is left unchanged.
				if(mSettings.getBoolean("USERMUGSHOT"+mSettings.getString("BINDPHONENUM", ""), true)){
					portrait.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.account_user_pic)).getBitmap());
					queryPayInfo.setDoAction("GetUserMugshot");
					isRunning = true;
					ArrayList<HashMap<String, Object>> params   = new ArrayList<HashMap<String, Object>>();			
					((BaseActivity) getActivity()).AddHashMap(params, "mobileNo", mSettings.getString("BINDPHONENUM", ""));		
					queryPayInfo.setParam(params);
					Thread thread = new Thread(new actionThread1(queryPayInfo));
					thread.start();
				}
			}
		}
	}
	/**
	 * Reads the orientation column for originalUri (default "0"), scales to 100 px wide keeping
	 * the aspect ratio, then rotates. For example, 400x300 scales by 0.25 to 100x75, and an
	 * orientation of 90 turns it into 75x100.
	 */
	private Bitmap transImage(Bitmap bitmap, int width, ContentResolver resolver) {
		if (bitmap == null) {
			return null;
		}
		orientation = "0";
		Cursor cursor = null;
		try {
			cursor = resolver.query(originalUri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				orientation = cursor.getString(cursor.getColumnIndex("orientation"));
				if (orientation == null) {
					orientation = "0";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// 按100像素宽等比缩放，并按图库记录的方向旋转
		float scaleWidth = 100.0f / bitmapWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// Integer.parseInt throws NumberFormatException if the column holds text that is not an
		// integer.
		matrix.postRotate(Integer.parseInt(orientation));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
	}
	/**
	 * Runs one HTTPS request off the main thread, stores the result in the fragment's fields and
	 * posts a message. GetBankList maps to 0 and GetUserMugshot to 1; any other action keeps the
	 * default 0.
	 */
	class actionThread1 implements Runnable
	{
		PayInfo payInfo;
				
		public actionThread1(PayInfo payInfo)
		{
			this.payInfo = payInfo;			
		}
		
		public void run() 
		{
			try
			{
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(true, payInfo.getDoAction(), payInfo);
			}catch (Exception e){
				mEXMLData = null;
				// After a failure, strException holds the message HttpsUtils recorded for the
				// handler's toast.
				strException = mHttpsUtil.getExceptionMsg();				
				e.printStackTrace();
			}
			
			
			// When isRunning is false, no message is posted and the response is dropped.
			if (!isRunning)
				return;			
            Message m = new Message();
        	if (payInfo.getDoAction().equals("GetBankList")){
        		m.what = 0;
        	}else if(payInfo.getDoAction().equals("GetUserMugshot")){
        		m.what = 1;
        	}
        	// A null response overrides the action's code with 263, so the handler shows an error
        	// instead of parsing.
        	if (mEXMLData == null) {
        		m.what = 263;
        	}
        	myMessageHandler.sendMessage(m);
		}
	}

	/**
	 * Set in onCreateView; onActivityCreated and showUserData read views through it, so they need
	 * the view to exist.
	 */
	View rootView;
}
