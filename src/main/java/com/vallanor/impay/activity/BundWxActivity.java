/*
 * Shows a screen for binding a messaging account to the logged-in user, using data kept in the
 * "SETTINGINFOS" shared preferences. A QR image is fetched from the stored "qrcode_url" with
 * Universal Image Loader, and MyImageListener shows it and keeps it in qrCode. On every resume the
 * server is asked for the bind status. handleThreadResult stores the answer as "wx_user_code" and
 * posts message 1 or 2 to myMessageHandler, which switches between the bind panel and the unbind
 * panel. The bind button copies a search term to the clipboard, saves any loaded QR image to the
 * gallery and launches the messaging app.
 */
package com.vallanor.impay.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.UserWxStatus;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BundWxActivity extends BaseActivity {
	private Button btn_back;
	private TextView tv_title, tv_t1, tv_t2;
	private Button btn_unband, btn_band;
	private ImageView iv_qr_code;
	/**
	 * Only the value "1" selects the bind panel; any other value, including "", selects the unbind
	 * panel.
	 */
	private String bundFlag = "";
	private PayInfo payInfo;

	public Context context;
	private HttpsUtils mHttpsUtil1 = null;

	/**
	 * Stays null until an image load completes, and the bind button checks that before it saves
	 * anything.
	 */
	private Bitmap qrCode;

	public IpayXMLData mEXMLData0 = null;
	public IpayXMLData mEXMLData1 = null;
	public IpayXMLData mEXMLData2 = null;

	private ProgressBar pb_mypb;

	private Context app;

	private LinearLayout ll_content;
	private RelativeLayout rl_text, rl_unband;

	// - - - - - - - - - - - -外部自定义监听器- - - - - - - - - - - - - -
	private MyClickListener myClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bund_wx_activity);
		((RennemexApplication) getApplication()).addClass(BundWxActivity.class);

		// Callers must pass a "bundFlag" string extra, because initView dereferences it right
		// away.
		bundFlag = this.getIntent().getExtras().getString("bundFlag");

		context = this;
		initView();
		setTitle();

		// - - - - - - - - - - - 外部自定义监听器 - - - - - - - - - - - - - - -
		myClickListener = new MyClickListener();

		btn_unband.setOnClickListener(myClickListener);
		btn_band.setOnClickListener(myClickListener);
		btn_back.setOnClickListener(myClickListener);

		// The image is requested here once per creation, while the bind status is refreshed on
		// every onResume.
		setQRCode();
		app = getApplicationContext();

	}

	private void setQRCode() {
		mSettings = this.getSharedPreferences("SETTINGINFOS",
				Context.MODE_PRIVATE);
		// An empty default means no URL was stored, so the loader's failure callback shows the
		// placeholder instead.
		String qrCodeUri = mSettings.getString("qrcode_url", "");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.refresh).resetViewBeforeLoading(false) // 设置图片在加载前是否重置、复位
				.delayBeforeLoading(1000)// 下载前的延迟时间
				.cacheInMemory(false) // 是否缓存在内存中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 图片缩小方式
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler())
				.build();

		// loadImage does not bind to a view, so MyImageListener must set iv_qr_code itself and
		// keep the bitmap for the bind button.
		imageLoader.loadImage(qrCodeUri, options, new MyImageListener());
	}

	private void setTitle() {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("绑定微信");
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化UI布局匡架
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.include1).findViewById(
				R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.include1).findViewById(
				R.id.tv_title);
		iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
		btn_unband = (Button) findViewById(R.id.btn_unbandwx);
		btn_band = (Button) findViewById(R.id.btn_band);
		// The bind button starts disabled and is enabled only by message 1 from myMessageHandler,
		// after a status reply.
		btn_band.setClickable(false);

		tv_t1 = (TextView) findViewById(R.id.tv_t1);
		tv_t1.setText("如何关注”" + getResources().getString(cn.lansatec.libproject.R.string.app_name)
				+ "服务号“");
		tv_t2 = (TextView) findViewById(R.id.tv_t2);
		tv_t2.setText("方法一：打开微信，通讯录，点击右上角“添加”，选择查找公众号，搜索“"
				+ getResources().getString(cn.lansatec.libproject.R.string.app_name) + "”，搜索结果中，认准右侧绿色“R”商标保护标志");

		rl_text = (RelativeLayout) findViewById(R.id.rl_text);
		rl_unband = (RelativeLayout) findViewById(R.id.rl_unband);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		// This sets the first layout from the intent flag; the server reply handled in
		// handleThreadResult can later switch it.
		if (!"".equals(bundFlag) && bundFlag.equals("1")) {
			ll_content.setVisibility(View.VISIBLE);
			rl_text.setVisibility(View.VISIBLE);
			rl_unband.setVisibility(View.GONE);
			btn_unband.setClickable(false);
			btn_band.setClickable(false);
		} else {
			ll_content.setVisibility(View.GONE);
			rl_text.setVisibility(View.GONE);
			rl_unband.setVisibility(View.VISIBLE);
			btn_unband.setClickable(true);
		}

		pb_mypb = (ProgressBar) findViewById(R.id.pb_mypb);
	}

	/**
	 * 生成二维码图片
	 */

	private Bitmap createQRCodeImage(String text) {
		try {
			// Returns null for null or empty text, and also when encoding throws WriterException.
			if (TextUtils.isEmpty(text)) {
				return null;
			}

			QRCodeWriter writer = new QRCodeWriter();

			int QR_WIDTH = 200;
			int QR_HEIGHT = 200;
			writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			// 把输入的文本转为二维码
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			BitMatrix martix = qrCodeWriter.encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			// The array is filled row by row with a stride of 200, which matches QR_WIDTH.
			// Example: module (x=3, y=2) goes to index 2*200+3 = 403. If the size constants
			// change, the literal 200 in the indexing and in setPixels must change with them.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (martix.get(x, y)) {
						// Set modules become opaque black and unset ones opaque white, so the code
						// reads on any background.
						pixels[y * 200 + x] = 0xff000000;
					} else {
						pixels[y * 200 + x] = 0xffffffff;
					}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, 200, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存到sd
	 * 
	 * @param bitmap
	 *            bitmap 文件
	 * @param picName
	 *            文件名称
	 * @param path
	 *            保存到路径
	 */
	public void saveBitmap(Bitmap bitmap, String picName, String path) {
		// Any existing file with the same name is replaced. The directory must already exist, or
		// FileNotFoundException is caught and nothing is written.
		File f = new File(path, picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 90, so the saved copy is lossy and has no alpha.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.printInfo("Bund ===>onResume");
		// Each return to this screen, for example coming back from the messaging app, asks the
		// server again for the bind status.
		queryUserWxBandStatues();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.printInfo("Bund ===>onRestart");
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	/**
	 * @param filePath
	 *            要更新的文件路径
	 */
	private void sendBroadCaseRemountSDcard(String filePath) {
		// The path must be the same one saveBitmap wrote, so that the media scanner indexes the
		// new JPEG and it shows in the gallery.
		Uri uri = Uri.parse("file://" + filePath);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		this.sendBroadcast(intent);
	}

	/**
	 * 使用Intent 跳转至微信
	 */
	public void intentToWx() {
		String strWX = "com.tencent.mm";
		// This returns null when no app with that package is installed, which leads to the toast
		// instead of a launch.
		Intent intent = getPackageManager().getLaunchIntentForPackage(strWX);
		if (intent != null) {
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(this, "对不起，您的手机中未安装微信！", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 解除绑定(提交到服务器进行解绑定)
	 */
	private void unBandWx() {

		PayInfo unbandPayInfo = new PayInfo();

		// 取出Shareference中存储的信息
		mSettings = this.getSharedPreferences("SETTINGINFOS",
				Context.MODE_PRIVATE);

		unbandPayInfo.setIMEI(mSettings.getString("imei", ""));
		unbandPayInfo.setIPAddress(mSettings.getString("ip_address",
				""));
		unbandPayInfo.setPhoneNum(mSettings.getString(
				"BINDPHONENUM", ""));

		boolean isLogin = mSettings.getBoolean("isLogin", false);

		// When the stored "isLogin" flag is false, no request is sent and the user gets no
		// feedback.
		if (isLogin) {
			unbandPayInfo.setDoAction("WXUnBundUserStatus");
			isRunning = true;
			final ArrayList<HashMap<String, Object>> agentParams = new ArrayList<HashMap<String, Object>>();

			AddHashMap(agentParams, "mobileNo",
					mSettings.getString("BINDPHONENUM", ""));// 手机号
			AddHashMap(agentParams, "cId", "00");// 设备类型
			unbandPayInfo.setParam(agentParams);

			// The reply comes back through handleThreadResult, which spots it by the
			// "WXUnBundUserStatus" action name.
			startActionOnThread(unbandPayInfo);
		}
	}

	/**
	 * 查询当前用户绑定微信状态，已经绑定/未绑定
	 */
	private void queryUserWxBandStatues() {

		PayInfo userPayInfo = new PayInfo();

		// 取出Shareference中存储的信息
		mSettings = this.getSharedPreferences("SETTINGINFOS",
				Context.MODE_PRIVATE);

		userPayInfo.setIMEI(mSettings.getString("imei", ""));
		userPayInfo.setIPAddress(mSettings.getString("ip_address", ""));
		userPayInfo.setPhoneNum(mSettings.getString(
				"BINDPHONENUM", ""));

		boolean isLogin = mSettings.getBoolean("isLogin", false);

		if (isLogin) {
			userPayInfo.setDoAction("WXShowinfoWechatUser");
			isRunning = true;
			final ArrayList<HashMap<String, Object>> agentParams = new ArrayList<HashMap<String, Object>>();

			AddHashMap(agentParams, "mobileNo",
					mSettings.getString("BINDPHONENUM", ""));// 手机号
			// The fixed agent id goes with the phone number, while the unbind request sends a
			// device type "00" instead.
			AddHashMap(agentParams, "agentId", "rennemex");
			userPayInfo.setParam(agentParams);

			startActionOnThread(userPayInfo);
		}
	}

	@Override
	public void handleThreadResult(IpayXMLData xmlData) {

		super.handleThreadResult(xmlData);

		if (xmlData != null && xmlData.getApplication() != null) {
			if (xmlData.getApplication().contains(
					"WXShowinfoWechatUser")) { // 查询当前用户绑定微信状态的action
				if (xmlData.getResultValue().equals("0000")
						&& !xmlData.getJSONData().equals("")) {
					LogUtil.printError("WXShowinfoWechatUser数据返回成功:"
							+ xmlData.getJSONData());
					UserWxStatus userWxStatus = null;

					try {
						userWxStatus = JsonAdapter.getBaseBean(
								xmlData.getJSONData(), UserWxStatus.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Mapping: JSON code "0000" stores "0", which leads to message 2 and the
					// unbind panel. Any other code stores "1", which leads to message 1 and the
					// bind panel. If parsing throws, userWxStatus stays null and the stored value
					// is kept.
					if (userWxStatus != null && userWxStatus.getCode().equals("0000")) {
						mSettings.edit()
								.putString("wx_user_code", "0")
								.commit();
					} else if (userWxStatus != null) {
						mSettings.edit()
								.putString("wx_user_code", "1")
								.commit();
					}
				}

				bundFlag = mSettings.getString("wx_user_code", "");

				if (!"".equals(bundFlag) && bundFlag.equals("1")) {
					// The view changes go through myMessageHandler, so they run on the handler's
					// thread and not in this callback.
					Message msg = new Message();
					msg.what = 1;
					myMessageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					myMessageHandler.sendMessage(msg);
				}

			} else if (xmlData.getApplication().contains(
					"WXUnBundUserStatus")) { // 解除绑定微信action

				if (xmlData.getResultValue().equals("0000")
						&& !"".equals(xmlData.getJSONData())) {
					isRunning = false;
					// 判断JSON数据
					UserWxStatus userWxStatus = null;

					try {
						userWxStatus = JsonAdapter.getBaseBean(
								xmlData.getJSONData(), UserWxStatus.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A successful unbind stores "1", so the next status read and the handler both
					// show the bind panel.
					if (userWxStatus != null && userWxStatus.getCode().equals("0000")) {

						// 解除绑定成功

						mSettings.edit()
								.putString("wx_user_code", "1")
								.commit();

						Message msg = new Message();
						msg.what = 1;
						myMessageHandler.sendMessage(msg);
					}
				} else {
					// This toast is shown only when the result code is not "0000" or the JSON is
					// empty. A "0000" reply whose own code differs changes nothing and shows
					// nothing.
					Toast.makeText(context, "解绑失败！", Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - -
	// 类名称：MyClickListener
	// 描述：点击事件监听器
	// - - - - - - - - - - - - - - - - - - - - - -
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_back: {
				Intent intent = new Intent();
				// Result code 3 tells the calling activity that the user left through the back
				// button.
				BundWxActivity.this.setResult(3, intent);
				BundWxActivity.this.finish();
				break;
			}
			case R.id.btn_unbandwx: {
				unBandWx();
				break;
			}
			case R.id.btn_band: {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Puts the text "RenneMex_FWH" on the clipboard before launching the messaging app,
				// so it can be pasted there into the search.
				cm.setPrimaryClip(ClipData.newPlainText("RenneMex", "RenneMex_FWH"));
				// If no QR image has loaded, only the app launch happens; otherwise the image is
				// saved and scanned first, so it can be picked from the gallery.
				if (qrCode == null) {
					intentToWx();
				} else {
					// 保存图片
					saveBitmap(qrCode, "rennemex.JPEG", Constants.DEFAUPATH
							+ "/Camera/");
					// 刷新图库
					sendBroadCaseRemountSDcard(Constants.DEFAUPATH + "/Camera/"
							+ "rennemex" + ".JPEG");
					// 实现跳转
					intentToWx();
				}

				break;
			}
			}
		}
	}

	/**
	 * Message 1 shows the QR and instructions panel and enables only the bind button. Message 2
	 * shows the unbind panel and enables only the unbind button. Any other what value leaves the
	 * views unchanged.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSettings = getSharedPreferences("SETTINGINFOS",
					Context.MODE_PRIVATE);
			switch (msg.what) {
			case 1:
				LogUtil.printInfo("绑定页面");
				ll_content.setVisibility(View.VISIBLE);
				rl_text.setVisibility(View.VISIBLE);
				rl_unband.setVisibility(View.GONE);
				btn_unband.setClickable(false);
				btn_band.setClickable(true);
				break;
			case 2:
				LogUtil.printInfo("解除绑定页面");
				ll_content.setVisibility(View.GONE);
				rl_text.setVisibility(View.GONE);
				rl_unband.setVisibility(View.VISIBLE);
				btn_unband.setClickable(true);
				btn_band.setClickable(false);
				break;
			}
			super.handleMessage(msg);
		}
	};

	class MyImageListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The placeholder is shown and the bind button disabled while the download runs; only
			// message 1 enables the button again.
			iv_qr_code.setImageResource(R.drawable.wxqrdefault);
			btn_band.setClickable(false);
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

			// After a failure qrCode stays null, so the bind button only copies the text and
			// launches the app.
			pb_mypb.setVisibility(View.GONE);
			iv_qr_code.setVisibility(View.VISIBLE);
			iv_qr_code.setImageResource(R.drawable.wxqrdefault);
			Toast toast = Toast.makeText(context, "二维码图片加载失败！",
					Toast.LENGTH_LONG);
			toast.show();
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			pb_mypb.setVisibility(View.GONE);
			iv_qr_code.setVisibility(View.VISIBLE);
			iv_qr_code.setImageBitmap(loadedImage);
			// Keeping the bitmap lets the bind button save it to the gallery before launching the
			// app.
			qrCode = loadedImage;

			super.onLoadingComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// A cancelled load shows the placeholder but leaves the progress bar visible and
			// qrCode unchanged.
			iv_qr_code.setImageResource(R.drawable.wxqrdefault);
			super.onLoadingCancelled(imageUri, view);
		}

	}

}
