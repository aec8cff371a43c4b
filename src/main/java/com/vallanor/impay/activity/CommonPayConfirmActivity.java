package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dspread.xpos.QPOSService;
import com.zaldalia.p27.lib.jifu.CTransType;
import com.vallanor.impay.adapter.BlueToothListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBJ2Swiper;
import com.vallanor.impay.cswiper.CSTBlueToothSwiper;
import com.vallanor.impay.cswiper.CBSSwiper;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CDLBluetoothSwiper;
import com.vallanor.impay.cswiper.CDspreadSwiper;
import com.vallanor.impay.cswiper.CItronBluetoothNoKeySwiper;
import com.vallanor.impay.cswiper.CItronBluetoothSwiper;
import com.vallanor.impay.cswiper.CItronSwiper;
import com.vallanor.impay.cswiper.CMS1Swiper;
import com.vallanor.impay.cswiper.CNewlandBluetoothSwiper;
import com.vallanor.impay.cswiper.CNewlandM13BluetoothSwiper;
import com.vallanor.impay.cswiper.CNewlandSwiper;
import com.vallanor.impay.cswiper.CPinposBZSwiper;
import com.vallanor.impay.cswiper.CPinposSwiper;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.CWhtyNoKeyBarodSwiper;
import com.vallanor.impay.cswiper.CWhtySwiper;
import com.vallanor.impay.cswiper.CXiangyuanSwiper;
import com.vallanor.impay.cswiper.CYifengSwiper;
import com.vallanor.impay.cswiper.HXSwiper;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.FormatUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.OrderEncoder;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.xml.IpayXMLData;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.rennemex.bl.scaner.BLScaner;
import com.newland.mtype.util.ISOUtils;
import com.zalrinor.ext.Card;
import com.zalrinor.ext.NFCPay;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements
		ISmsReceiver {
	/**
	 * Digit lookup for byteArray2Hex: the high and low nibble of each byte, 0 to 15, index into
	 * these sixteen characters, giving uppercase hex.
	 */
	static final String HEXES = "0123456789ABCDEF";
	public Context context;
	private Button btn_get_validate_code;
	/**
	 * Guards the Bluetooth device list: the first tap sets it so further taps cannot start a
	 * second connection; it is reset only when that tap's setup throws, so after a successful
	 * start the list stays inert for the rest of the screen.
	 */
	private boolean isClickedable = false;

	private Button btn_confirm, btn_reswipe, btn_repay,
			btn_wx_get_validate_code;
	private TextView tv_transNo, tv_transAmount, tv_btc_balance_order,
			tv_cardId;
	private TextView tv_cardBalance;
	private LinearLayout llTransDetails;
	/**
	 * True once the current card has reported chip data, either through onDetectIcc or through
	 * non-blank icData in onDecodeCompleted; there it selects the longer IC packet layout, and it
	 * is cleared again on unplug or on a magnetic read.
	 */
	private boolean detectedIcc = false;
	private LinearLayout llBankCard;
	private EditText et_pay_pwd;
	private EditText et_card_iden, et_card_name;
	private LinearLayout llPassword;
	private LinearLayout llSwiperInfo;// 刷卡信息

	private TextView tv_error;
	LinearLayout layoutNFCPay;
	private LinearLayout llError; // 刷卡错误
	/**
	 * Starts true, is replaced by the isBlueToothSwiper setting in onUseSwiper and set false in
	 * onResume for NFC pay tool 06; it selects the waiting-view layout, the card number prefix and
	 * whether the PIN comes from the reader or from the typed field.
	 */
	private boolean isBlueToothSwiper = true;
	/**
	 * Countdown ticks counted by myMessageHandler for the SMS code wait; getMobileMacSuccess
	 * resets it to 0 and the handler compares it with 40.
	 */
	private int mCount = 0;
	private boolean isRunningWait = false;
	/**
	 * Set true by a successful GetMobileMac reply and false by each other successful reply in
	 * handleResult; account pay refuses to send while it is false.
	 */
	private boolean haveGetValidate = false;
	private TextView tv_account_balance;

	private LinearLayout ll_account_pay; // 账户支付内容
	private LinearLayout ll_card_name;
	private Button btn_character, btn_symbol, btn_number;
	private LinearLayout container;
	private PopupWindow popup;
	/**
	 * Selected on-screen keyboard page, matching switchView: 0 digits, 1 letters, 2 symbols; the
	 * key handler uses it to decide between stripping spaces and applying isCapital.
	 */
	private int keyboardIndex = 0;
	private boolean isCapital = false;
	/**
	 * Numeric reader type code compared by most branches below. It starts from the device_type
	 * setting (default 8193) and is then overwritten by a list pick, the auto-detect order,
	 * initDevice and the adapter.getDeviceType call in showDetecting.
	 */
	private int deviceType;
	private Button btn_account_pay;

	private String sn = "";
	/**
	 * Card number shown by showBankBalance: the masked PAN from onDecodeCompleted or the card
	 * number from an NFC read.
	 */
	private String cardIdStr = "";
	private LinearLayout ll_wait_layout;
	private TextView tv_wait_notice_time;
	private TextView tv_wait_notice_info;

	/** 自动检测刷卡器时已尝试的次数 */
	private int tryCount = 0;

	private AlertDialog paySuccessDialog = null;// 支付成功

	/** 支付密码 */
	private EditText et_acc_pay_pwd;

	/** 短信验证码 */
	private EditText et_validate_code;

	private ButtonOnClickListener btn_clickListener;
	private TextView tv_notice1;

	/**
	 * Binds the confirm, reswipe and repay buttons to the shared click listener, hides the
	 * password, bank card and error panels, and reads PayInfo from the "payInfo" extra. A balance
	 * query (doAction "BankCardBalance") hides the order details and defaults an empty pay tool to
	 * "01"; a payment shows order number and amount and then picks the flow by pay tool, for
	 * example "02" shows the account balance line and builds the account panel under the account
	 * title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_confirm);
		((RennemexApplication) this.getApplication())
				.addClass(CommonPayConfirmActivity.class);

		context = this;
		LogUtil.printError("onCreate");
		logger.setDebug(true);
		initNetwork();
		// 隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		btn_clickListener = new ButtonOnClickListener();

		tv_transNo = (TextView) findViewById(R.id.tv_transNo_content);
		tv_transAmount = (TextView) findViewById(R.id.tv_transAmount_content);

		llTransDetails = (LinearLayout) findViewById(R.id.include_ll_transdetails)
				.findViewById(R.id.llTransDetails);

		llSwiperInfo = (LinearLayout) findViewById(R.id.include_llSwiperInfo)
				.findViewById(R.id.llSwiperInfo);

		tv_btc_balance_order = (TextView) findViewById(R.id.tv_btc_balance_order);
		tv_btc_balance_order.setVisibility(View.GONE);

		llPassword = (LinearLayout) findViewById(R.id.include_llPassword)
				.findViewById(R.id.llPassword);
		et_pay_pwd = (EditText) findViewById(R.id.et_password);
		et_card_iden = (EditText) findViewById(R.id.et_card_iden);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		et_acc_pay_pwd = (EditText) findViewById(R.id.et_acc_pay_pwd);

		// Both password fields get the KeyboardUtil custom keyboard; the system soft keyboard is
		// kept hidden by the window mode set above.
		new KeyboardUtil(CommonPayConfirmActivity.this, et_acc_pay_pwd, true);
		new KeyboardUtil(CommonPayConfirmActivity.this, et_pay_pwd, true);
		new KeyboardUtil(CommonPayConfirmActivity.this,
				(EditText) findViewById(R.id.et_password), true);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(btn_clickListener);
		llPassword.setVisibility(View.GONE);

		llBankCard = (LinearLayout) findViewById(R.id.include_llBankCardInfo)
				.findViewById(R.id.llBankCardInfo);
		tv_cardId = (TextView) findViewById(R.id.tv_bankcard_id);
		tv_cardBalance = (TextView) findViewById(R.id.tv_bankcard_balance_content);

		btn_reswipe = (Button) findViewById(R.id.btn_reswipe);
		btn_reswipe.setOnClickListener(btn_clickListener);
		llBankCard.setVisibility(View.GONE);

		llError = (LinearLayout) findViewById(R.id.include_llError).findViewById(R.id.llError);
		tv_error = (TextView) findViewById(R.id.tv_error);
        btn_repay = (Button) findViewById(R.id.btn_repay);
		btn_repay.setOnClickListener(btn_clickListener);
		findViewById(R.id.iv_super_pay_contacts).setOnClickListener(
				btn_clickListener);

		llError.setVisibility(View.GONE);

		ll_card_name = (LinearLayout) findViewById(R.id.ll_card_name);
		et_card_iden = (EditText) findViewById(R.id.et_card_iden);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		tv_RealAmount = (TextView) findViewById(R.id.tv_RealAmount);

		// Nothing below runs when the intent carries no such extra, so every panel keeps the
		// visibility set above.
		payInfo = (PayInfo) this.getIntent().getSerializableExtra("payInfo");

		if (payInfo != null) {

			if (payInfo.getDoAction().equals("BankCardBalance")) {
				initTitle(R.string.title_query_bankcard_balance);
				llTransDetails.setVisibility(View.GONE);
				// Only the balance query defaults an empty pay tool to the reader; the payment
				// branch reads getPayTool directly.
				if (payInfo.getPayTool() == null || payInfo.getPayTool().equals(""))
					payInfo.setPayTool("01");
				if (payInfo.getPayTool().equals("01")) {
					onUseSwiper();
				} else if (payInfo.getPayTool().equals("06")) {
					// NFC支付
					initNFCView();
				}
			} else {
				tv_transNo.setText(payInfo.getOrderId());
				tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo
						.getRealAmt()));
				// Pay tools 02 and 03 show the account balance from getBalanceValue, formatted by
				// MoneyEncoder.decodeFormat; every other tool hides that line.
				if (payInfo.getPayTool().equals("02")
						|| payInfo.getPayTool().equals("03")) {
					tv_btc_balance_order.setText("账户余额: "
							+ MoneyEncoder.decodeFormat(payInfo
									.getBalanceValue()));
					tv_btc_balance_order.setVisibility(View.VISIBLE);
				} else {
					tv_btc_balance_order.setVisibility(View.GONE);
				}

				// Pay tool 01 starts reader setup, 02 and 03 build the account panel under
				// different titles, 06 shows the NFC panel; any other code leaves only the order
				// details on screen.
				if (payInfo.getPayTool().equals("01")) {
					initTitle(R.string.title_pay_by_bank_card);
					onUseSwiper();
				} else if (payInfo.getPayTool().equals("02")) {
					initTitle(R.string.title_pay_by_rennemex_account);
					accountPayInfo();
				} else if (payInfo.getPayTool().equals("03")) {
					initTitle(R.string.title_pay_by_vip_card);
					accountPayInfo();
				} else if (payInfo.getPayTool().equals("06")) {
					initTitle(R.string.title_pay_by_nfc_pay);
					initNFCView();
				}
			}
		}
	}

	/**
	 * For pay tool 06 the NFC reader is opened on every resume when the isSupportNfc setting is
	 * true, otherwise a toast is shown and the screen closes. isBlueToothSwiper is cleared here,
	 * so the later NFC password and payment steps take their non-Bluetooth branches.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (payInfo.getPayTool().equals("06")) {
			boolean isSupportNfc = mSettings.getBoolean("isSupportNfc", false);
			if (isSupportNfc) {
				isBlueToothSwiper = false;
				// NFC初始化操作
				NFCPay.getInstance().openNfc(CommonPayConfirmActivity.this);
			} else {
				toast("不支持NFC支付！");
				finish();
			}
		}

	}

	/**
	 * Prepares the reader side of pay tool 01 from saved settings: a fresh listener, the last
	 * device_type, the auto-detect flag and the connection kind. Both paths post their setup to
	 * the current looper, so it runs as a later main-thread message after this call returns.
	 * Bluetooth shows the scan list and starts BLScaner with swiperImpl; audio shows the unplugged
	 * panel and registers headsetPlugReceiver.
	 */
	private void onUseSwiper() {
		listener = new CSwiperStateListener();
		deviceType = mSettings.getInt("device_type", 8193);
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT",
				true);
		isBlueToothSwiper = mSettings.getBoolean("isBlueToothSwiper", false);
		if (isBlueToothSwiper) {
			// 蓝牙
			showBluetoothListView();
			new Handler(Looper.myLooper()).post(new Runnable() {
				@Override
				public void run() {
					blScaner = new BLScaner(CommonPayConfirmActivity.this);
					blScaner.setScan(true, swiperImpl);
				}
			});
		} else {
			// 音频
			showUnplungin();
			new Handler(Looper.myLooper()).post(new Runnable() {
				@Override
				public void run() {
					// With auto-detect, deviceTypeOrders lists the audio reader types to try;
					// entry 0 is used first and tryCount becomes 1 so the 118 branch of updateUI
					// continues from entry 1. Example: for orders {a, b, c}, a detect error on a
					// moves to b (tryCount 2), then c (tryCount 3), and one more error shows the
					// detect-error panel.
					if (autoDetect) {
						deviceTypeOrders = SwipeController
								.getAudioTypeForArray(CommonPayConfirmActivity.this);
						deviceType = deviceTypeOrders[0];
						tryCount++;
					}
					// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the
					// current plug state right away; a plugged state then reaches initDevice
					// through the receiver.
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("android.intent.action.HEADSET_PLUG");
					registerReceiver(headsetPlugReceiver, intentFilter);
				}
			});
		}

	}

	TextView tv_RealAmount;
	ListView mBlueToothListView;

	private BLScaner blScaner = null;

	Logger logger = Logger.getInstance(CommonPayConfirmActivity.class);
	/**
	 * Scanner callback. No device with enable and result both false means Bluetooth is off and
	 * only a toast is shown; a device with result true and enable false is appended to
	 * mScannedDevices and the list is rebuilt through runOnUiThread, which keeps the adapter
	 * change on the main thread. Other flag combinations are ignored, and a device reported twice
	 * is appended twice.
	 */
	BLScaner.ISwiperImpl swiperImpl = new BLScaner.ISwiperImpl() {

		@Override
		public void onLeScan(BluetoothDevice device, boolean enable,
				boolean result) {
			if (!result && device == null && !enable) {
				toast("请打开蓝牙");
			} else if (device != null && !enable && result) {
				Log.e("扫描到蓝牙刷卡器,", device.getName() + "=");
				mScannedDevices.add(device);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAdapter();
					}
				});
			}

		}
	};

	/**
	 * Rebuilds the whole list from every device scanned so far and attaches a new click listener
	 * each time; when no scanned device matches a known reader name nothing changes. A tap stops
	 * scanning, builds the reader for the row's SwipeType with initDevice, and only then connects
	 * by the row's address, since connectBlueTooth does nothing without an adapter.
	 */
	private void refreshAdapter() {
		List<Map<String, ?>> data = generateAdapterData();
		if (data != null && data.size() > 0) {
			mBlueToothListAdapter = new BlueToothListAdapter(CommonPayConfirmActivity.this,
					data);
			mBlueToothListView.setAdapter(mBlueToothListAdapter);
			mBlueToothListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							if (!isClickedable) {
								// 阻止二次点击
								isClickedable = true;
								blScaner.setScan(false, null);
								try {
									// SwipeType is the reader type code generateAdapterData took
									// from SwipeController for this device name; initDevice also
									// stores it in the deviceType field.
									deviceType = (Integer) data.get(pos)
											.get("SwipeType");
									initDevice(deviceType);
									String address = data.get(pos).get("ADDRESS")
											.toString();
									mbluetoothDevice = (BluetoothDevice) data.get(pos).get(
											"device");
									Toast.makeText(CommonPayConfirmActivity.this, "开始连接蓝牙设备!", Toast.LENGTH_LONG).show();
									connectBlueTooth(address);
								} catch (Exception e) {
									// A failure while reading the row or creating the reader
									// re-enables taps so another row can be picked; scanning stays
									// stopped.
									isClickedable = false;
								}
							}
						}
					});
		}
	}

	BluetoothDevice mbluetoothDevice;

	private List<BluetoothDevice> mScannedDevices = new ArrayList<BluetoothDevice>();

	CSwiperStateListener listener;
	/**
	 * The one active reader. It is static, so it outlives this instance; initDevice releases the
	 * previous value before replacing it, and onDestroy posts its release.
	 */
	public static CSwiperAdapter adapter;

	/**
	 * Whether audio setup walks deviceTypeOrders; read from SP_SWIPER_AUTO_DETECT in onUseSwiper,
	 * and the saved setting is switched off once a reader connects.
	 */
	private boolean autoDetect = false;
	/**
	 * Connection kind of the current reader, set by initDevice: AUDIO unless the code has a
	 * Bluetooth branch. Only AUDIO readers are connected inside initDevice, and onError closes the
	 * screen with result 131 only when this is not BLUETOOTH; account pay never calls initDevice,
	 * so it keeps the initial BLUETOOTH.
	 */
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;
	/**
	 * Audio reader types in auto-detect order, filled from SwipeController in onUseSwiper and
	 * walked with tryCount.
	 */
	public int[] deviceTypeOrders = null;
	BlueToothListAdapter mBlueToothListAdapter;

	/**
	 * Every screen opened from here uses request code 0, so only the result code is examined
	 * below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 128 stops the reader and passes 128 up; RESULT_OK is a contact chosen from the contact list;
		// 132 stops the reader and closes.
		if (resultCode == 128) {
			if (adapter != null) {
				adapter.stopCSwiper();
			}
			setResult(128);
			finish();
		} else if (resultCode == RESULT_OK) {
			// The selected contact's ID number and name fill the holder fields, and the reader
			// panel is dropped so the form is visible.
			TransferSuperPaycontactsInfo info = (TransferSuperPaycontactsInfo) data
					.getSerializableExtra("info");
			llSwiperInfo.setVisibility(View.GONE);
			llSwiperInfo.removeAllViews();
			et_card_iden.setText(info.getItCardId());
			et_card_name.setText(info.getItName());
		} else if (resultCode == 132) {
			if (adapter != null) {
				adapter.stopCSwiper();
			}
			CommonPayConfirmActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns scanned devices into list rows. SwipeController maps each device name to a list of
	 * reader descriptions; null means the name is not a known reader and the device is skipped,
	 * otherwise the first description supplies the SwipeType and the first of its SwipeIcons. Each
	 * row holds TITLE as "name(address)", ADDRESS, SwipeType, ICON and the BluetoothDevice under
	 * "device", the keys the click listener reads back. No scanned devices gives an empty list.
	 */
	protected List<Map<String, ?>> generateAdapterData() {

		List<Map<String, ?>> newMapObjectArrayList = new ArrayList<Map<String, ?>>();

		if (mScannedDevices.size() > 0) {
			for (BluetoothDevice dev : mScannedDevices) {

				ArrayList<HashMap<String, Object>> swipeTye = SwipeController
						.getSwipeBeginBuleToothNameForType(this, dev.getName());
				if (swipeTye == null)
					continue;
				Map<String, Object> itm = new HashMap<String, Object>();
				LogUtil.printInfo(TAG, dev.getName() + "("
						+ dev.getAddress() + ")");
				if (dev.getName() != null && dev.getAddress() != null && dev != null) {
					ArrayList<Integer> icons = (ArrayList<Integer>) swipeTye
							.get(0).get("SwipeIcons");

					itm.put("TITLE", dev.getName() + "("
							+ dev.getAddress() + ")");
					itm.put("ADDRESS", dev.getAddress());
					itm.put("SwipeType", (Integer) swipeTye.get(0)
							.get("SwipeType"));
					itm.put("ICON", icons.get(0));
					itm.put("device", dev);
					newMapObjectArrayList.add(itm);
				}
			}
			return newMapObjectArrayList;
		} else
			return newMapObjectArrayList;

	}

	/**
	 * Follows the headset jack used by audio readers. State 0 shows the unplugged panel and stops
	 * the reader, except a CDspreadSwiper which is left running; state 1 rebuilds the reader for
	 * the current deviceType through initDevice, which connects audio readers at once. Intents
	 * without a state extra are ignored.
	 */
	BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					showUnplungin();
					// 耳机拔出 断开连接
					if (!(adapter instanceof CDspreadSwiper)) {
						if (CommonPayConfirmActivity.adapter != null) {
							CommonPayConfirmActivity.adapter.stopCSwiper();
						}
					}
				} else if (intent.getIntExtra("state", 0) == 1) {
					LogUtil.printInfo("connectSwiper registerHeadsetPlugReceiver");
					initDevice(deviceType);
				}
			}
		}
	};

	/**
	 * Receives reader events and turns most of them into updateUI messages so the view work runs
	 * on the main looper whatever thread the reader calls from: 117 decode failure, 113 timeout,
	 * 404 waiting for a card, 114 connected, 118 wrong device, 120 detecting, 125 chip detected,
	 * 121 card data ready, 123 bonded, 126 cancelled. onDecodeCompleted also builds the card data
	 * sent to the server.
	 */
	class CSwiperStateListener implements
			com.vallanor.impay.cswiper.CSwiperStateListener {
		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onDecodeError() {
			LogUtil.printInfo("onDecodeError++++++++++++++");
			updateUI.sendMessage(updateUI.obtainMessage(
					117, "解码错误"));
			// A decode error also stops the reader; onInterrupted posts the same message without
			// stopping it.
			adapter.stopCSwiper();

		}

		@Override
		public void onInterrupted() {
			updateUI.sendMessage(updateUI.obtainMessage(
					117, "解码错误"));
		}

		@Override
		public void onNoDeviceDetected() {
		}

		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			updateUI.sendMessage(updateUI.obtainMessage(
					113, "操作超时"));
		}

		@Override
		public void onDecodingStart() {
			LogUtil.printInfo("onDecodingStart");
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");
			updateUI.sendMessage(updateUI.obtainMessage(
					404, ""));
		}

		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("onWaitingForDevice");
		}

		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("onDevicePlugged");
		}

		/**
		 * Chip write-back is turned off on any unplug. Codes 8209 and 8217, which initDevice
		 * builds as Bluetooth readers, keep their connection and panel; every other code is
		 * stopped and shows the unplugged panel.
		 */
		@Override
		public void onDeviceUnplugged() {
			LogUtil.printInfo("onDeviceUnplugged");
			detectedIcc = false;
			if (adapter != null) {
				adapter.setNeedWriteBackIC(false);
			}
			if (deviceType != 8209
					&& deviceType != 8217) {
				disconnectSwiper();
				showUnplungin();
			}
		}

		/**
		 * Packs one card read into payInfo's card number and posts 121, or posts 117 when the
		 * expiry date is rejected. For the reader codes in the list below the fields are packed
		 * into a length-prefixed byte packet and hex-encoded behind a four-character prefix; every
		 * other code sends "FF" plus formatID only.
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, int cardType,
				String cardMAC, String icData, boolean isIc, String handBrushWay) {

			// The first 20 characters of the KSN are saved as the "sn" setting before anything
			// else; a KSN shorter than 20 characters throws here, so no message is posted.
			String tempKsn = ksn.substring(0, 20);
			mSettings.edit().putString("sn", tempKsn).commit();

			// An expiry made only of digits, or an empty one, is accepted; a value containing any
			// other character, such as "/", posts 117 for the decode-failure panel and sets no
			// card number.
			if (expiryDate.matches("^[0-9]*$") || expiryDate.equals("")) {
				cardIdStr = maskedPAN;
				// A blank icData means a magnetic read and turns write-back off on the reader;
				// chip data marks the card as IC and leaves write-back as onDetectIcc set it.
				if (org.apache.commons.lang.StringUtils.isBlank(icData)) {
					detectedIcc = false;
					adapter.setNeedWriteBackIC(detectedIcc);
				} else
					detectedIcc = true;

				// Codes listed here get the packed format; 8196, 8197 and any other code fall to
				// the short "FF" plus formatID form below.
				if (deviceType == 0
						|| deviceType == 8193
						|| deviceType == 8201
						|| deviceType == 8200
						|| deviceType == 8198
						|| deviceType == 8209
						|| deviceType == 8199
						|| deviceType == 8208
						|| deviceType == 8210
						|| deviceType == 8216
						|| deviceType == 8226
						|| deviceType == 8211
						|| deviceType == 8212
						|| deviceType == 8213
						|| deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8217
						|| deviceType == 8224
						|| deviceType == 8227
						|| deviceType == 8228
						|| deviceType == 8225) {
					if (!detectedIcc) {
						// 刷的是磁条卡
						LogUtil.printError("track");
						// Magnetic packet: two bytes of big-endian length counting everything
						// after them, six one-byte lengths (three track lengths, random bytes, KSN
						// bytes, PAN characters), then encrypted tracks, random number, KSN, PAN
						// as text, four expiry bytes and MAC. Hex fields count half their
						// characters. Example: tracks 96 hex chars (48), random 16 (8), KSN 20
						// (10), PAN 16 characters, MAC 16 (8) give len 102, so the header is 0x00
						// 0x64 (100).
						int len = encTracks.length() / 2 + 8
								+ randomNumber.length() / 2
								+ ksn.length() / 2 + maskedPAN.length() + 4
								+ cardMAC.length() / 2;
						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);

						// These lengths are single bytes, so a field longer than 255 wraps in its
						// header byte.
						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						try {
							// Each copy lands right after the previous field, so its offset is the
							// sum of all earlier lengths; resizing one field means changing every
							// later offset and len above. If any copy throws, the trace is printed
							// and the partly filled packet is still used, with unfilled bytes left
							// zero.
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(encTracks.getBytes()), 0,
									data, 8, encTracks.length() / 2);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(randomNumber.getBytes()), 0,
									data, encTracks.length() / 2 + 8,
									randomNumber.length() / 2);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(ksn.getBytes()), 0, data,
									encTracks.length() / 2 + 8
											+ randomNumber.length() / 2,
									ksn.length() / 2);
							System.arraycopy(maskedPAN.getBytes(), 0, data,
									encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2,
									maskedPAN.length());
							// At most 4 bytes are copied for expiry; an empty expiryDate passes
							// the check above and leaves those bytes zero.
							System.arraycopy(expiryDate.getBytes(), 0,
									data, encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2
											+ maskedPAN.length(),
									Math.min(expiryDate.getBytes().length, 4));
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(cardMAC.getBytes()), 0,
									data, encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2
											+ maskedPAN.length() + 4,
									cardMAC.length() / 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The prefix depends on connection and code: Bluetooth 8200 gets "MZ00",
						// the Bluetooth codes listed next get "FF00", other Bluetooth readers
						// "MF00", and audio readers "FF00"; the packet follows as hex from
						// Util.BinToHex.
						if (isBlueToothSwiper) {
							if (deviceType == 8200) {
								payInfo.setCardNum("MZ00"
										+ Util.BinToHex(data, 0, data.length));
							} else if (deviceType == 8214
									|| deviceType == 8215
									|| deviceType == 8216
									|| deviceType == 8217
									|| deviceType == 8224
									|| deviceType == 8227
									|| deviceType == 8228
									|| deviceType == 8225) {
								payInfo.setCardNum("FF00"
										+ Util.BinToHex(data, 0, data.length));
							} else {
								payInfo.setCardNum("MF00"
										+ Util.BinToHex(data, 0, data.length));
							}
						} else {
							payInfo.setCardNum("FF00"
									+ Util.BinToHex(data, 0, data.length));
						}

					} else {
						LogUtil.printError("icc");
						String iccdata = icData;
						// IC packet: the magnetic layout above followed by a two-byte big-endian
						// IC data length and the IC data bytes, all counted in len. Continuing the
						// example above with 300 hex characters of IC data (150 bytes): len is 102
						// + 2 + 150 = 254 and the two bytes before the IC data are 0x00 0x96.
						int len = encTracks.length() / 2 + 8
								+ randomNumber.length() / 2
								+ ksn.length() / 2 + maskedPAN.length() + 4
								+ 2 + cardMAC.length() / 2
								+ iccdata.length() / 2;

						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);

						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						try {
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(encTracks.getBytes()), 0,
									data, 8, encTracks.length() / 2);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(randomNumber.getBytes()), 0,
									data, encTracks.length() / 2 + 8,
									randomNumber.length() / 2);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(ksn.getBytes()), 0, data,
									encTracks.length() / 2 + 8
											+ randomNumber.length() / 2,
									ksn.length() / 2);
							System.arraycopy(maskedPAN.getBytes(), 0, data,
									encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2,
									maskedPAN.length());
							System.arraycopy(expiryDate.getBytes(), 0,
									data, encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2
											+ maskedPAN.length(),
									Math.min(expiryDate.getBytes().length, 4));
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(cardMAC.getBytes()), 0,
									data, encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2
											+ maskedPAN.length() + 4,
									cardMAC.length() / 2);

							// The IC length bytes sit right after the MAC, which is why their
							// index repeats the whole offset sum.
							data[encTracks.length() / 2 + 8
									+ randomNumber.length() / 2
									+ ksn.length() / 2 + maskedPAN.length()
									+ 4 + cardMAC.length() / 2] = (byte) (iccdata
									.length() / 2 / 256);
							data[encTracks.length() / 2 + 8
									+ randomNumber.length() / 2
									+ ksn.length() / 2 + maskedPAN.length()
									+ 4 + cardMAC.length() / 2 + 1] = (byte) ((iccdata
									.length() / 2) & 0xff);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(iccdata.getBytes()), 0,
									data, encTracks.length() / 2 + 8
											+ randomNumber.length() / 2
											+ ksn.length() / 2
											+ maskedPAN.length() + 4 + 2
											+ cardMAC.length() / 2,
									iccdata.length() / 2);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Chip prefixes: Bluetooth 8200 gets "MY00"; the listed Bluetooth codes
						// get "IC00", or "NF00" when handBrushWay is "100103"; other Bluetooth
						// readers get "MI00", or "MN00" for that handBrushWay; audio readers get
						// "IC00". The later setCardNum replaces the earlier one, so the
						// handBrushWay check decides.
						if (isBlueToothSwiper) {
							if (deviceType == 8200) {
								payInfo.setCardNum("MY00" + byteArray2Hex(data));
							} else if (deviceType == 8214
									|| deviceType == 8215
									|| deviceType == 8216
									|| deviceType == 8217
									|| deviceType == 8224
									|| deviceType == 8227
									|| deviceType == 8228
									|| deviceType == 8225) {
								payInfo.setCardNum("IC00"
										+ Util.BinToHex(data, 0, data.length));
								if (handBrushWay.equals("100103")) {
									payInfo.setCardNum("NF00"
											+ byteArray2Hex(data));
								}
							} else {
								payInfo.setCardNum("MI00"
										+ byteArray2Hex(data));
								if (handBrushWay.equals("100103")) {
									payInfo.setCardNum("MN00"
											+ byteArray2Hex(data));
								}
							}
						} else {
							payInfo.setCardNum("IC00" + byteArray2Hex(data));
						}
					}
				} else {
					LogUtil.printInfo("FF" + formatID);
					payInfo.setCardNum("FF" + formatID);
				}

				// 121 makes updateUI look up the card holder, ask for a PIN or send the request,
				// depending on merchant and reader.
				updateUI.sendMessage(updateUI.obtainMessage(
						121, null));

			} else {
				updateUI.sendMessage(updateUI.obtainMessage(
						117, null));
			}

		}

		@Override
		public void onError(int errorCode, String errorMsg) {

		}

		@Override
		public void onDetected() {
			// Connection detected: 114 saves the reader type and starts swiperCard.
			updateUI.sendMessage(updateUI.obtainMessage(
					114, null));

		}

		@Override
		public void onDetecteError() {
			updateUI.sendMessage(updateUI.obtainMessage(
					118, null));
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			// A completed KSN read is handled like onDetected and also starts swiperCard.
			updateUI.sendMessage(updateUI.obtainMessage(
					114, null));
		}

		@Override
		public void onDetectStart() {
			updateUI.sendMessage(updateUI.obtainMessage(
					120, null));
		}

		@Override
		public void onDetectIcc() {
			// Chip card inserted: write-back is enabled on the reader before 125 shows the chip
			// animation.
			detectedIcc = true;
			adapter.setNeedWriteBackIC(true);
			updateUI.sendMessage(updateUI.obtainMessage(
					125, null));
		}

		@Override
		public void onDetectNoBlueTooth() {
			updateUI.sendMessage(updateUI.obtainMessage(
					122, null));
		}

		@Override
		public void onBluetoothBounded() {
			updateUI.sendMessage(updateUI.obtainMessage(
					123, null));
		}

		@Override
		public void onBluetoothBounding() {
			updateUI.sendMessage(updateUI.obtainMessage(
					124, null));
		}

		@Override
		public void onICResponse(int result, byte[] arg1, byte[] arg2) {
			Log.i(TAG, "onICResponse  result:" + result +
					" arg1:" + ByteUtils.byteArray2HexString(arg1) +
					" arg2:" + ByteUtils.byteArray2HexString(arg2));
			// The chip's answer is forwarded together with the reply and payInfo clones saved by
			// onError or handleResult, so it uses the state of the last reply rather than later
			// changes to payInfo.
			sendICDataToService(saved_mEXMLData, result, arg1, arg2, saved_payInfo);
		}

		@Override
		public void onTradeCancel() {
			// A cancel on the reader posts 126, which shows a toast and closes the screen.
			updateUI.sendMessage(updateUI.obtainMessage(
					126, "成功"));
		}

	}

	/**
	 * Each show method below replaces the single child of llSwiperInfo, removing the old one
	 * first. This one also empties the typed PIN and hides the password panel, so a re-plug starts
	 * from a clean form; order details return except on a balance query.
	 */
	public void showUnplungin() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		if (!payInfo.getDoAction().equals("BankCardBalance"))
			llTransDetails.setVisibility(View.VISIBLE);
		et_pay_pwd.setText("");
		llPassword.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(
				R.layout.swiper_not_plungin, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Starts the swipe animation and names the reader in the hint. The adapter's own type replaces
	 * deviceType when it can be read; if that call throws, for instance with no adapter yet, the
	 * old value stays. Type 0 gets a fixed hint text instead of the formatted one.
	 */
	public void showDetecting() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(
				R.layout.swiper_detecting, null);
		ImageView iv_swipe_hint = (ImageView) unpluginView
				.findViewById(R.id.iv_swipe_hint);
		iv_swipe_hint.setImageResource(R.drawable.swiperanim);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_swipe_hint
				.getDrawable();
		if (animationDrawable != null) {
			animationDrawable.start();
		}
		TextView textView = (TextView) unpluginView
				.findViewById(R.id.tv_swipe_hint);
        String hintText;
		try {
			deviceType = adapter.getDeviceType();
		} catch (Exception e) {
			e.printStackTrace();
		}
        hintText = MessageFormat.format(
                  getString(R.string.text_swiper_detecting),
                  SwipeController.getSwipeShortNameStringForType(this, deviceType));
		LogUtil.printInfo(TAG, "showDetecting hint:" + hintText);
		if (deviceType != 0) {
			textView.setText(hintText);
		} else {
			textView.setText("正在检测刷卡器");
		}

		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Puts the scan list in the panel and keeps its ListView in mBlueToothListView for
	 * refreshAdapter to fill.
	 */
	public void showBluetoothListView() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.bluetooth_listview,
				null);
		mBlueToothListView = (ListView) view.findViewById(R.id.listView);

		llSwiperInfo.addView(view);
	}

	/**
	 * Shows the chip-card panel and starts its frame animation; the layout's image is cast to
	 * AnimationDrawable.
	 */
	public void showDetectedIcc() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(
				R.layout.swiper_detected_icc, null);
		ImageView img_anim = (ImageView) unpluginView
				.findViewById(R.id.img_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) img_anim
				.getDrawable();
		animationDrawable.start();
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Detect-error panel; its help image opens SwiperDetectHelpActivity on top of this screen.
	 */
	public void showDetectError() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(
				R.layout.swiper_detect_error, null);
		ImageView btn_help = (ImageView) unpluginView
				.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonPayConfirmActivity.this,
						SwiperDetectHelpActivity.class);
				startActivity(intent);
			}
		});

		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Shows the swipe-now panel and hides the scan list if one was shown. Audio readers get the
	 * IC-style static layout; Bluetooth readers get a card image that slides 280 pixels to the
	 * right over 2.5 seconds and repeats without end. The light hint is hidden for CBbposSwiper
	 * readers.
	 */
	public void showWaitingForSwipe() {
		LogUtil.printInfo(getClass().getSimpleName(), "showWaitingForSwipe");
		if (mBlueToothListView != null) {
			LogUtil.printError(getClass().getSimpleName(),
					"set mBlueToothListView invisible");
			mBlueToothListView.setVisibility(View.INVISIBLE);
		}
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		View swipeView = null;
		if (!isBlueToothSwiper)
			swipeView = layoutInflater.inflate(
					R.layout.swiper_wait_for_swipering_ic, null);
		else {
			swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering, null);

			ImageView img_card = (ImageView) swipeView
					.findViewById(R.id.img_card);
			img_card.setImageResource(R.drawable.card);
			Animation swipeAnimation = new TranslateAnimation(0.0f, 280.0f,
					0.0f, 0.0f);
			swipeAnimation.setDuration(2500);
			swipeAnimation.setRepeatCount(Animation.INFINITE);
			// The animation is attached with setAnimation, so initialize gives it sizes of 10 for
			// the object and parent before startNow begins the run at once.
			swipeAnimation.initialize(10, 10, 10, 10);
			img_card.setAnimation(swipeAnimation);
			swipeAnimation.startNow();
		}
		TextView tv_light = (TextView) swipeView
				.findViewById(R.id.tv_swipe_hint_light);
		llSwiperInfo.addView(swipeView);
		if (adapter instanceof CBbposSwiper) {
			tv_light.setVisibility(View.GONE);
		}
		llSwiperInfo.invalidate();
	}

	public void showTimeout() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(
				R.layout.swiper_timeout, null);
		llSwiperInfo.addView(unpluginView);
	}

	public void showDetectErrorFail() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(
				R.layout.swiper_detect_error_fail, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Chooses between password panel variants in showBankcardPassword. It starts true; a
	 * QueryHoldCardPerson reply sets it false for Bluetooth readers outside the listed codes,
	 * whose PIN comes from adapter.getPin; some 121 paths and the 127 NFC path set it true again.
	 */
	private boolean needInput = true;

	/**
	 * Shows the password panel, then adjusts the holder fields. Audio with needInput, outside
	 * balance queries and for merchant 0004000009 with product 0000000000, shows name and ID;
	 * Bluetooth with needInput false shows them for any merchant but hides the PIN field and hint;
	 * Bluetooth with needInput under the same merchant rule shows everything and re-attaches the
	 * custom keyboard. Any other combination keeps the layout's own field visibility.
	 */
	public void showBankcardPassword() {
		llSwiperInfo.removeAllViews();
		llPassword.setVisibility(View.VISIBLE);
		if (needInput
				&& !isBlueToothSwiper
                && !payInfo.getDoAction().equals("BankCardBalance")
                && payInfo.getMerchantId().equals("0004000009")
                && payInfo.getProductId().equals("0000000000")) {
			LogUtil.printInfo("音频");
			ll_card_name.setVisibility(View.VISIBLE);
			et_card_iden.setVisibility(View.VISIBLE);
		} else if (!needInput && isBlueToothSwiper) {
			LogUtil.printInfo("蓝牙带键盘");
			ll_card_name.setVisibility(View.VISIBLE);
			et_card_iden.setVisibility(View.VISIBLE);
			findViewById(R.id.et_password).setVisibility(View.GONE);
			findViewById(R.id.tv_password_hint).setVisibility(View.GONE);
		} else if (needInput
				&& isBlueToothSwiper
                && !payInfo.getDoAction().equals("BankCardBalance")
                && payInfo.getMerchantId().equals("0004000009")
                && payInfo.getProductId().equals("0000000000")) {
			LogUtil.printInfo("蓝牙不带键盘");
			ll_card_name.setVisibility(View.VISIBLE);
			et_card_iden.setVisibility(View.VISIBLE);
			findViewById(R.id.et_password).setVisibility(View.VISIBLE);
			new KeyboardUtil(CommonPayConfirmActivity.this,
					(EditText) findViewById(R.id.et_password), true);
			findViewById(R.id.tv_password_hint).setVisibility(View.VISIBLE);
		}

	}

	public void showBankcardPasswordWithPersonInfo() {
		llSwiperInfo.removeAllViews();
		llPassword.setVisibility(View.VISIBLE);
	}

	/**
	 * Only pay tool 01 uses this panel; for other pay tools the call changes nothing.
	 */
	public void showErrorInfo(String errStr) {
		if (payInfo.getPayTool().equals("01")) {
			llSwiperInfo.setVisibility(View.GONE);
			llSwiperInfo.removeAllViews();
			llPassword.setVisibility(View.GONE);
			et_pay_pwd.setText("");
			llError.setVisibility(View.VISIBLE);
			tv_error.setText(errStr);
		}
	}

	/**
	 * Balance result: hides the reader and password panels, clears the typed PIN and shows the
	 * card and formatted amount.
	 */
	public void showBankBalance(String cardId, String amount) {
		llSwiperInfo.removeAllViews();
		llSwiperInfo.setVisibility(View.GONE);
		llPassword.setVisibility(View.GONE);
		llBankCard.setVisibility(View.VISIBLE);
		et_pay_pwd.setText("");
		tv_cardId.setText(cardId);
		tv_cardBalance.setText(amount);
	}

	/**
	 * One listener for every button on the screen, dispatched by view id. Ids matched by no branch
	 * are on-screen keyboard keys, handled in the final else by appending the key's text to a
	 * password field.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			if (v.getId() == R.id.iv_super_pay_contacts) {
				// Contact lookup: reader 8214 is stopped first, then SearchContactsPerson is
				// requested; handleResult opens TransferContactsHistory with the reply, and the
				// chosen contact comes back in onActivityResult.
				if (deviceType == 8214) {
					adapter.stopCSwiper();
				}
				payInfo.setDoAction("SearchContactsPerson");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				startAction(
                        getResources().getString(
                                R.string.msg_wait_to_load), true);
			} else if (v.getId() == R.id.et_pay_pwd) {
			} else if (v.getId() == R.id.btn_reswipe) {
				// Reswipe after a balance or error. NFC resets and reopens the reader; Bluetooth
				// 8214 and 8200 post 404 and reset the reader, other Bluetooth readers post 114
				// which reruns swiperCard with the current adapter, and audio readers are rebuilt
				// with initDevice.
				LogUtil.printInfo("继续查询余额");

				clear();
				if (payInfo.getPayTool() != null && payInfo.getPayTool().equals("06")) {
					clear();
					layoutNFCPay.setVisibility(View.VISIBLE);
					llBankCard.setVisibility(View.GONE);

					NFCPay.getInstance().reset();
					NFCPay.getInstance().openNfc(CommonPayConfirmActivity.this);
				} else {
					// Posting lets this click return first; the reader work runs as a later
					// main-thread message.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (isBlueToothSwiper) {
								LogUtil.printInfo("继续查询余额->isBlueToothSwiper:"
										+ isBlueToothSwiper);
								if (deviceType == 8214
										|| deviceType == 8200) {
									updateUI.sendMessage(updateUI
											.obtainMessage(
													404,
													null));
									adapter.resetCSwiper();
								} else
									updateUI.sendMessage(updateUI
											.obtainMessage(
													114,
													null));
							} else {
								LogUtil.printInfo("继续查询余额->isBlueToothSwiper:"
										+ isBlueToothSwiper);
								initDevice(deviceType);
							}
						}
					});
				}
			} else if (v.getId() == R.id.btn_repay) {
				// Leaving the screen: the headset receiver is removed and the reader stopped
				// before finish.
				unregisterHeadsetPlugReceiver();
				adapter.stopCSwiper();
				CommonPayConfirmActivity.this.finish();
			} else if (v.getId() == R.id.btn_wx_get_validate_code) {
				// Code through the service account, allowed only when the wx_user_code setting is
				// "0"; otherwise showMyDialog offers binding. appType follows the pay tool: 01
				// RenneMexCardPay, 02 and 03 wxAcctPay, 04 PrepaidPay, and other tools send no
				// appType. A successful reply starts the countdown through getMobileMacSuccess.
				if (mSettings.getString("wx_user_code", "").equals("0")) {
					payInfo.setDoAction("GetMobileMac");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					if ("01".equals(payInfo.getPayTool())) {
						payInfo.setSysType("RenneMexCardPay");
						AddHashMap("appType", "RenneMexCardPay");
					} else if ("02".equals(payInfo.getPayTool())) {
						payInfo.setSysType("wxAcctPay");
						AddHashMap("appType", "wxAcctPay");
					} else if ("03".equals(payInfo.getPayTool())) {
						payInfo.setSysType("wxAcctPay");
						AddHashMap("appType", "wxAcctPay");
					} else if ("04".equals(payInfo.getPayTool())) {
						payInfo.setSysType("PrepaidPay");
						AddHashMap("appType", "PrepaidPay");
					}
					AddHashMap("orderId", payInfo.getOrderId());

					startAction(
                            getResources().getString(
                                    R.string.msg_wait_to_get_code), false);
				} else {
					showMyDialog(context);
				}
			} else if (v.getId() == R.id.btn_get_validate_code) {
				// SMS code request: the SMS receiver is registered first so onAuthCodeResult can
				// fill the code field; here pay tools 02 and 03 send appType RenneMexAcctPay.
				payInfo.setDoAction("GetMobileMac");
				registerSMSBroadcastReceiver();

				AddHashMap("mobileNo", payInfo.getPhoneNum());
				if ("01".equals(payInfo.getPayTool())) {
					payInfo.setSysType("RenneMexCardPay");
					AddHashMap("appType", "RenneMexCardPay");
				} else if ("02".equals(payInfo.getPayTool())) {
					payInfo.setSysType("RenneMexAcctPay");
					AddHashMap("appType", "RenneMexAcctPay");
				} else if ("03".equals(payInfo.getPayTool())) {
					payInfo.setSysType("RenneMexAcctPay");
					AddHashMap("appType", "RenneMexAcctPay");
				} else if ("04".equals(payInfo.getPayTool())) {
					payInfo.setSysType("PrepaidPay");
					AddHashMap("appType", "PrepaidPay");
				}
				AddHashMap("orderId", payInfo.getOrderId());

				startAction(
                        getResources().getString(
                                R.string.msg_wait_to_get_code), false);
			} else if (v.getId() == R.id.btn_account_pay) {
				// Account payment. When the account panel is visible, the password, the entered
				// code and a prior successful code request are checked in that order, each failure
				// showing a toast and stopping. Each pay tool then queues its own parameters.
				if (ll_account_pay.isShown()) {
					int len = et_acc_pay_pwd.getText().toString().length();
					if (len == 0) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								getResources().getString(
										R.string.msg_error_password_is_null),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (et_validate_code.getText().toString().length() == 0) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources().getString(
												R.string.hint_validate_code)),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!haveGetValidate) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								getResources().getString(
										R.string.hint_get_validate_code_first),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if ("02".equals(payInfo.getPayTool())) {
					payInfo.setDoAction("RenneMexAcctPay");
					payInfo.setCardId(payInfo.getOrderId());
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("mobileMac", et_validate_code.getText()
							.toString());
					AddHashMap("acctType", "00");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderId", payInfo.getOrderId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo
									.getTransactAmount()));
				} else if ("03".equals(payInfo.getPayTool())) {
					payInfo.setDoAction("RenneMexCarPayment");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("mobileMac", et_validate_code.getText()
							.toString());
					AddHashMap("acctType", "00");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo
									.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					AddHashMap("cardNo", payInfo.getCardNo());
				} else if ("04".equals(payInfo.getPayTool())) {
					payInfo.setDoAction("PrepaidPay");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("mobileMac", et_validate_code.getText()
							.toString());
					AddHashMap("cardIdx", payInfo.getCardIdx());
					// cardTag is the last four characters of the card id, e.g. "ABCD1234" gives
					// "1234"; a card id shorter than four characters throws here.
					AddHashMap(
							"cardTag",
							payInfo.getCardId().substring(
									payInfo.getCardId().length() - 4,
									payInfo.getCardId().length()));
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo
									.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
				}
				// For account pay tools sentRequest matches none of its card actions, so it adds
				// the account password and starts the request.
				sentRequest();

			} else if (v.getId() == R.id.btn_number) {
				// Keyboard page switches. Letters and symbols are refused for pay tool 01, so card
				// PINs are typed from the digit page; a page already showing is not redrawn.
				btn_character.setBackgroundResource(R.drawable.key_btn_normal);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex != 0) {
					keyboardIndex = 0;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.keyboard_number);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_keyboard_ok) {
				clearViews();
			} else if (v.getId() == R.id.btn_character) {
				if (!"01".equals(payInfo.getPayTool())) {
					btn_number
							.setBackgroundResource(R.drawable.key_btn_normal);
					btn_symbol
							.setBackgroundResource(R.drawable.key_btn_normal);
					btn_number.setTextColor(Color.BLACK);
					btn_symbol.setTextColor(Color.BLACK);
					if (keyboardIndex != 1) {
						keyboardIndex = 1;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.keyboard_character);
						((Button) v).setTextColor(Color.WHITE);
					}
				}
			} else if (v.getId() == R.id.btn_symbol) {
				if (!"01".equals(payInfo.getPayTool())) {
					btn_number
							.setBackgroundResource(R.drawable.key_btn_normal);
					btn_character
							.setBackgroundResource(R.drawable.key_btn_normal);
					btn_number.setTextColor(Color.BLACK);
					btn_character.setTextColor(Color.BLACK);
					if (keyboardIndex != 2) {
						keyboardIndex = 2;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.keyboard_symbol);
						((Button) v).setTextColor(Color.WHITE);
					}
				}
			} else if (v.getId() == R.id.btn_clear) {
				// Audio readers clear the field of the current pay tool; Bluetooth readers clear
				// both fields.
				if (!isBlueToothSwiper) {
					if (payInfo.getPayTool().equals("01"))
						et_pay_pwd.setText("");
					else
						et_acc_pay_pwd.setText("");
				} else {
					et_pay_pwd.setText("");
					et_acc_pay_pwd.setText("");
				}
			} else if (v.getId() == R.id.btn_shift) {
				// Shift flips isCapital and redraws the letter page in the matching case.
				if (isCapital)
					isCapital = false;
				else
					isCapital = true;

				switchView(1);
			} else if (v.getId() == R.id.btn_confirm) {
				// Card confirm. payInfo takes the typed PIN and uses the order id as card id. A
				// balance query accepts an empty or six-character PIN, so four digits show the
				// mismatch toast; its parameter is "NFC" for pay tool 06 or the reader's short
				// name. Payments go through sentRequest.
				LogUtil.printInfo("press btn_confirm");
				payInfo.setCardPwd(et_pay_pwd.getText().toString());
				payInfo.setCardId(payInfo.getOrderId());
				if (payInfo.getDoAction()
						.equals("BankCardBalance")) {

					// 判断键盘输入密码是否正确
					int len = et_pay_pwd.getText().toString().length();
					if (len == 0 || len == 6) {
					} else {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								getResources().getString(
										R.string.msg_error_bank_pwd_not_match),
								Toast.LENGTH_SHORT).show();
						return;
					}
					LogUtil.printInfo("BankCardBalance");
					payInfo.setDoAction("BankCardBalance");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					AddHashMap("cardPassword", payInfo.getCardPwd());
					AddHashMap("orderId", payInfo.getOrderId());
					if (payInfo.getPayTool().equals("06")) {
						AddHashMap("parameter", "NFC");
					} else {
						String deviceType = SwipeController
								.getSwipeShortNameForType(
										CommonPayConfirmActivity.this,
										adapter.getDeviceType());
						AddHashMap("parameter", deviceType);
					}
					startAction(getResources().getString(
							R.string.msg_wait_to_query_balance), false);
				} else {
					sentRequest();
				}
			} else {
				// Keyboard key press. For the listed reader codes the key goes into et_pay_pwd:
				// below six characters it is appended, with spaces removed on the digit and symbol
				// pages and upper-cased on the letter page when isCapital is set. At six or more
				// it is appended only for pay tools 02, 03 and 04. Example: "12345" plus "6" gives
				// "123456", and a seventh digit is dropped for pay tool 01. Other codes append to
				// et_acc_pay_pwd for pay tools 02 to 04.
				if (deviceType == 8193
						|| deviceType == 8197
						|| deviceType == 8198
						|| deviceType == 8200
						|| deviceType == 8199
						|| deviceType == 8201
						|| deviceType == 8208
						|| deviceType == 8209
						|| deviceType == 8210
						|| deviceType == 8216
						|| deviceType == 8226
						|| deviceType == 8211
						|| deviceType == 8212
						|| deviceType == 8213
						|| deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8217
						|| deviceType == 8224
						|| deviceType == 8227
						|| deviceType == 8228
						|| deviceType == 8225) {
					String payStr = et_pay_pwd.getText().toString();
					if (et_pay_pwd.getText().toString().length() < 6) {
						et_pay_pwd.setText("");
						if (keyboardIndex == 0 || keyboardIndex == 2) {
							payStr += ((TextView) v).getText().toString()
									.replaceAll(" ", "");
						} else {
							if (isCapital)
								payStr += ((Button) v).getText().toString()
										.toUpperCase();
							else
								payStr += ((Button) v).getText().toString();
						}
						et_pay_pwd.setText(payStr);
						et_pay_pwd.setSelection(payStr.length());
					} else {
						if ("02".equals(payInfo.getPayTool())
								|| "03".equals(payInfo.getPayTool())
								|| "04".equals(payInfo.getPayTool())) {
							if (keyboardIndex == 0 || keyboardIndex == 2) {
								payStr += ((TextView) v).getText().toString()
										.replaceAll(" ", "");
							} else {
								if (isCapital)
									payStr += ((Button) v).getText().toString()
											.toUpperCase();
								else
									payStr += ((Button) v).getText().toString();
							}
							et_pay_pwd.setText("");
							et_pay_pwd.setText(payStr);
							et_pay_pwd.setSelection(payStr.length());
						}
					}
				} else {
					if ("02".equals(payInfo.getPayTool())
							|| "03".equals(payInfo.getPayTool())
							|| "04".equals(payInfo.getPayTool())) {
						String payStr = et_acc_pay_pwd.getText().toString();

						if (keyboardIndex == 0 || keyboardIndex == 2) {
							payStr += ((TextView) v).getText().toString()
									.replaceAll(" ", "");
						} else {
							if (isCapital)
								payStr += ((Button) v).getText().toString()
										.toUpperCase();
							else
								payStr += ((Button) v).getText().toString();
						}
						et_acc_pay_pwd.setText(payStr);
						et_acc_pay_pwd.setSelection(payStr.length());
					}
				}

			}
		}
	}

	/**
	 * Replaces the reader: the old adapter is released, a new one is built for the code, and
	 * deviceType and posType are updated. Codes with a Bluetooth branch set BLUETOOTH and wait for
	 * connectBlueTooth; every other code, including an unknown one that falls back to CBbposSwiper
	 * like 8197, stays AUDIO and is connected at once. Example: 8209 builds CItronBluetoothSwiper
	 * and is not connected here, while 8193 builds CItronSwiper and calls connectCSwiper.
	 */
	private void initDevice(int deviceType) {
		LogUtil.printInfo("swiper:" + deviceType);
		this.deviceType = deviceType;
		posType = POS_TYPE.AUDIO;
		if (adapter != null) {
			adapter.releaseCSwiper();
		}
		if (deviceType == 8225) {
			adapter = new HXSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8214) {
			adapter = new CPinposBZSwiper(this, listener, new Handler(
					Looper.myLooper()), payInfo);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8212) {
			adapter = new CWhtySwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8213) {
			adapter = new CYifengSwiper(context, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8197) {
			adapter = new CBbposSwiper(CommonPayConfirmActivity.this, listener);
		} else if (deviceType == 8193) {
			adapter = new CItronSwiper(CommonPayConfirmActivity.this,
					CommandType.F2FTYPE, listener, 8193);
		} else if (deviceType == 8201) {
			adapter = new CItronSwiper(CommonPayConfirmActivity.this,
					CommandType.F2FTYPE, listener,
					8201);

		} else if (deviceType == 8209) {
			adapter = new CItronBluetoothSwiper(CommonPayConfirmActivity.this,
					CommandType.FSKTYPE, listener,
					8209);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8217) {
			adapter = new CItronBluetoothNoKeySwiper(CommonPayConfirmActivity.this,
					CommandType.FSKTYPE, listener,
					8217);
			posType = POS_TYPE.BLUETOOTH;
		}  else if (deviceType == 8196) {
			adapter = new CItronSwiper(CommonPayConfirmActivity.this,
					CommandType.FSKTYPE, listener,
					8196);
		} else if (deviceType == 8198) {
			adapter = new CDspreadSwiper(CommonPayConfirmActivity.this,
					listener, new Handler(Looper.myLooper()));
		} else if (deviceType == 8199) {
			adapter = new CNewlandSwiper(CommonPayConfirmActivity.this,
					listener);
		} else if (deviceType == 8200) {
			adapter = new CPinposSwiper(CommonPayConfirmActivity.this,
					listener, new Handler(Looper.myLooper()), payInfo);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8208) {
			adapter = new CXiangyuanSwiper(CommonPayConfirmActivity.this,
					listener, new Handler(Looper.myLooper()));
		} else if (deviceType == 8210) {
			adapter = new CNewlandBluetoothSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8216) {
			adapter = new CNewlandM13BluetoothSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}else if (deviceType == 8224) {
			adapter = new CDLBluetoothSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8215) {
			adapter = new CWhtyNoKeyBarodSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8226) {
			adapter = new CMS1Swiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8228) {
			adapter = new CBSSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8227) {
			adapter = new CBJ2Swiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (deviceType == 8211) {
			adapter = new CSTBlueToothSwiper(CommonPayConfirmActivity.this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else {
			adapter = new CBbposSwiper(CommonPayConfirmActivity.this, listener);
		}
		if (posType == POS_TYPE.AUDIO && adapter != null) {
			adapter.connectCSwiper();
		}

	}

	/**
	 * Redraws the keyboard page in container. Page 0 shuffles the digits with OrderEncoder.reOrder
	 * onto buttons btn_digital1 to btn_digital10, found by resource name; page 1 inflates the
	 * capital or small letter layout and tags btn_character1 to btn_character26 with 65 + i, the
	 * ASCII code of 'A' + i, so btn_character3 gets 67 ('C'); page 2 tags btn_symbol1 to
	 * btn_symbol10 with 0 to 9. Every page wires clear and its keys to the shared listener.
	 */
	void switchView(int number) {
		container.removeAllViews();
		if (number == 0) {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_digitals, null);
			OrderEncoder encoder = new OrderEncoder();
			int[] digital = encoder.reOrder();
			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_digital{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_digital = (Button) keyboardsView.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(digital[i]);
				btn_digital.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		} else if (number == 1) {
			View keyboardsView;
			if (isCapital)
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character_capital, null);
			else
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character, null);
			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			Button btn_shift = (Button) keyboardsView
					.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 26; i++) {
				String btnStr = MessageFormat.format("btn_character{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_character = (Button) keyboardsView
						.findViewById(id);
				btn_character.setTag(i + 65);
				btn_character.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		} else {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_symbol, null);
			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_symbol{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_symbol = (Button) keyboardsView.findViewById(id);
				btn_symbol.setTag(i);
				btn_symbol.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		}
	}

	/**
	 * Drops the keyboard container, page buttons and popup, dismissing the popup first if it is
	 * showing, so the next keyboard starts from nothing.
	 */
	private void clearViews() {
		if (container != null) {
			container.removeAllViews();
		}
		container = null;
		btn_character = null;
		btn_symbol = null;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		popup = null;
		System.gc();
	}

	/**
	 * Empties the reader panel and hides and clears the error panel; used before a reswipe, on
	 * back and on the 115 success path.
	 */
	@Override
	public void clear() {
		llSwiperInfo.removeAllViews();
		llError.setVisibility(View.GONE);
		tv_error.setText("");
	}

    @Override
    protected void onPause() {
        LogUtil.printInfo("onPause");
        super.onPause();
    }

    /**
     * Asks the user to switch the Bluetooth reader on; OK only dismisses.
     */
    public void showDetectNoBlueToothDialog() {
    	LogUtil.printError("MSG_SWIPER_DETECT_NO_BLUEBOOTH");
		new AlertDialog.Builder(CommonPayConfirmActivity.this).setTitle(
                R.string.hint_info).setIcon(R.drawable.icon).setMessage("请检查蓝牙刷卡器是否已经打开!")
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

	/**
	 * Teardown: NFC is reset for pay tool 06, scanning stops, the panels are cleared and the
	 * headset receiver removed, with failures printed rather than thrown. The static reader is
	 * released in a posted task that checks adapter again, since it runs after this method has
	 * returned.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payInfo.getPayTool().equals("06")) {
			NFCPay.getInstance().reset();
		}
		System.gc();
		LogUtil.printError("onDestroy");
		try {
			if (blScaner != null)
				blScaner.setScan(false, null);

			clear();
			unregisterHeadsetPlugReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adapter != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try {
						if (adapter != null) {
							adapter.releaseCSwiper();
							adapter = null;
						}
					} catch (Exception e) {

					}
				}
			});

		}
	}

	/**
	 * The field is nulled after unregistering, so later calls do nothing; unregistering a receiver
	 * that was never registered, as on the Bluetooth and NFC paths, throws
	 * IllegalArgumentException, which is caught here.
	 */
	private void unregisterHeadsetPlugReceiver() {
		try {
			if (headsetPlugReceiver != null) {
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sentRequest() {
		// Card and NFC payments choose the action from the merchant; merchant "0009000004" uses
		// RenneMexCardPay3.
		if (payInfo.getPayTool().equals("01") || payInfo.getPayTool().equals("06")) {
			if (payInfo.getMerchantId().equals("0009000004")) {
				payInfo.setDoAction("JFPalCardPay3");
			} else {
				payInfo.setDoAction("RenneMexCardPay");
			}
		}
		// These merchants, and RenneMexCardPay3 below, go through the signature screen instead of
		// posting the payment directly.
		if ((payInfo.getMerchantId().equals("0017000001")
				|| payInfo.getMerchantId().equals("0017000001")
				|| payInfo.getMerchantId().equals("0004000001")
				|| payInfo.getMerchantId().equals("0002000002"))
				&& "RenneMexCardPay".equals(payInfo.getDoAction())) {
			// Example: pay tool 01 with merchant 0004000001 becomes RenneMexCardPay and goes to
			// setPersonPay; with merchant 0009000004 it becomes JFPalCardPay3 and also reaches
			// setPersonPay; any other merchant goes to setRennemexCardPay.
			setPersonPay();
		} else if ("RenneMexCardPay".equals(payInfo.getDoAction())) {
			setRennemexCardPay();
		} else if ("JFPalCardPay3".equals(payInfo.getDoAction())
				&& payInfo.getMerchantId().equals("0009000004")) {
			setPersonPay();
		} else {
			// Account pay tools arrive here with the action set by the click handler; the account
			// password is queued last before the request starts.
			payInfo.setPwd(et_acc_pay_pwd.getText().toString());
			AddHashMap("password", payInfo.getPwd());
			startAction(
                    getResources().getString(R.string.msg_wait_to_pay), false);
		}
	}

	/**
	 * Merchant 0004000009 with product 0000000000 needs the holder's name and ID to pass
	 * checkDuoDuoData first; a failed check has already shown its toast, so nothing is sent.
	 */
	private void setRennemexCardPay() {
		if (payInfo.getMerchantId().equals("0004000009")
				&& payInfo.getProductId().equals("0000000000")) {
			checkDuoDuoData();
			if (!duoDuoDataValid) {
				return;
			}
		}

		setRennemexCardPayParams();
	}

	/**
	 * Sends a card payment. The typed PIN must be empty or six characters; the action is re-chosen
	 * from the merchant as in sentRequest, then card data, PIN, amount, product, merchant, order
	 * and reader name are queued. Merchant 0004000009 with product 0000000000 also needs an ID
	 * number accepted by FormatUtils.isIndetityCard and sends the holder's name and ID.
	 */
	private void setRennemexCardPayParams() {
		int len = et_pay_pwd.getText().toString().length();
		if (!(len == 0 || len == 6)) {
			Toast.makeText(CommonPayConfirmActivity.this,
					getResources().getString(
							R.string.msg_error_bank_pwd_not_match),
					Toast.LENGTH_SHORT).show();
		} else {
			if (payInfo.getMerchantId().equals("0009000004")) {
				payInfo.setDoAction("JFPalCardPay3");
			} else {
				payInfo.setDoAction("RenneMexCardPay");
			}
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("cardInfo", payInfo.getCardNum());

			// PIN source: the listed Bluetooth codes and audio readers use the typed PIN in
			// payInfo; other Bluetooth readers supply it through adapter.getPin.
			if (isBlueToothSwiper) {
				if (deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8216
						|| deviceType == 8224
						|| deviceType == 8227
						|| deviceType == 8228
						|| deviceType == 8217
						|| deviceType == 8225) {
					AddHashMap("cardPassword", payInfo.getCardPwd());
				} else
					AddHashMap("cardPassword", adapter.getPin());

			} else {
				AddHashMap("cardPassword", payInfo.getCardPwd());
			}
			AddHashMap("orderAmt",
					MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
			LogUtil.printInfo(TAG,"第三方进来的支付参数：productId-->"+payInfo.getProductId());

			AddHashMap("productId", payInfo.getProductId());
			AddHashMap("merchantId", payInfo.getMerchantId());
			AddHashMap("orderId", payInfo.getOrderId());
			if (payInfo.getPayTool().equals("06")) {
				AddHashMap("parameter", "NFC");
			} else {
				String deviceType = SwipeController
						.getSwipeShortNameForType(CommonPayConfirmActivity.this,
								adapter.getDeviceType());
				AddHashMap("parameter", deviceType);
			}
			if (payInfo.getMerchantId().equals("0004000009")
					&& payInfo.getProductId().equals("0000000000")) {
				if (TextUtils.isEmpty(et_card_iden.getText().toString())
						|| !FormatUtils.isIndetityCard(et_card_iden.getText()
								.toString())) {
					toast("请输入正确身份证号");
					return;
				}
				// Both dot forms in the name are sent as "·", the same form checkDuoDuoData
				// validates.
				AddHashMap("userName", et_card_name.getText().toString()
						.replace("•", "·"));
				AddHashMap("cardId", et_card_iden.getText().toString());

			}

			startAction(
                    getResources().getString(R.string.msg_wait_to_pay), false);
		}

	}

	/**
	 * Result of the last checkDuoDuoData call, read right after it in setRennemexCardPay.
	 */
	private boolean duoDuoDataValid = false;

	/**
	 * Checks the holder form in order and stops at the first failure with a toast: empty name,
	 * name rejected by StringUtils.checkChineseName, a name containing "·" outside 2 to 15
	 * characters, empty ID, and an ID whose trimmed length is not 18. Example: a 17-character ID
	 * fails the last check with the hint_identity_right message. Only when every check passes is
	 * duoDuoDataValid set true.
	 */
	private void checkDuoDuoData() {
		duoDuoDataValid = false;
		if (et_card_name.getText().toString().length() == 0) {
			Toast.makeText(
					CommonPayConfirmActivity.this,
					MessageFormat.format(
							getResources().getString(
									R.string.hint_sth_is_null),
							getResources().getString(
									R.string.hint_real_name)),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.checkChineseName(et_card_name.getText()
				.toString().replace("•", "·"))) {
			Toast.makeText(
					CommonPayConfirmActivity.this,
					getResources().getString(
							R.string.check_chinese_not_match),
					Toast.LENGTH_SHORT).show();
		} else if (et_card_name.getText().toString().replace("•", "·").contains("·")
				&& (et_card_name.getText().toString().length() < 2 || et_card_name
				.getText().toString().length() > 15)) {
			Toast.makeText(
					CommonPayConfirmActivity.this,
					MessageFormat.format(
							getResources().getString(
									R.string.hint_sth_is_null),
							getResources().getString(
									R.string.hint_real_name)),
					Toast.LENGTH_SHORT).show();
		} else if (et_card_iden.getText().toString().trim().length() == 0) {
			Toast.makeText(
					CommonPayConfirmActivity.this,
					MessageFormat.format(
							getResources().getString(
									R.string.hint_sth_is_null),
							getResources().getString(
									R.string.hint_identity)),
					Toast.LENGTH_SHORT).show();
		} else if (et_card_iden.getText().toString().trim().length() != 18) {
			Toast.makeText(
					CommonPayConfirmActivity.this,
					MessageFormat.format(
							getResources().getString(
									R.string.hint_sth_is_null),
							getResources().getString(
									R.string.hint_identity_right)),
					Toast.LENGTH_SHORT).show();
		} else {
			duoDuoDataValid = true;
		}
	}

	/**
	 * Opens HandSignActivity with request code 0 instead of posting the payment. The PIN must be
	 * empty or six characters. cardPassword comes from the typed PIN for the listed Bluetooth
	 * codes and for NFC, from adapter.getPin for other Bluetooth readers, and is not added for
	 * audio readers; the result returns through onActivityResult.
	 */
	private void setPersonPay() {
		int len = et_pay_pwd.getText().toString().length();
		if (!(len == 0 || len == 6)) {
			Toast.makeText(CommonPayConfirmActivity.this,
					getResources().getString(
							R.string.msg_error_bank_pwd_not_match),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent it = new Intent(CommonPayConfirmActivity.this,
					HandSignActivity.class);

			if (isBlueToothSwiper) {
				if (deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8216
						|| deviceType == 8224
						|| deviceType == 8227
						|| deviceType == 8228
						|| deviceType == 8217
						|| deviceType == 8225) {
					it.putExtra("cardPassword", payInfo.getCardPwd());
				} else
					it.putExtra("cardPassword", adapter.getPin());
			} else {
				if (payInfo.getPayTool().equals("06")) {
					it.putExtra("cardPassword", payInfo.getCardPwd());
				}

			}

			it.putExtra("deviceType", deviceType);
			it.putExtra("payInfo", payInfo);
			startActivityForResult(it, 0);
		}
	}

	/**
	 * Starts the card read on a new thread. Codes outside the list, such as 8196 or 8200, use
	 * startCSwiperEx, whose returned text becomes the card number; listed codes set the amount
	 * where that reader needs it and then call the startCSwiper form it takes. In both families
	 * the random bytes come from the transaction log number, and setTransLogUpdate(false) is
	 * called before it is used.
	 */
	private void swiperCard() throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {

					if (deviceType != 8193
							&& deviceType != 8197
							&& deviceType != 8198
							&& deviceType != 8209
							&& deviceType != 8199
							&& deviceType != 8201
							&& deviceType != 8208
							&& deviceType != 8226
							&& deviceType != 8211
							&& deviceType != 8210
							&& deviceType != 8216
							&& deviceType != 8212
							&& deviceType != 8213
							&& deviceType != 8215
							&& deviceType != 8217
							&& deviceType != 8224
							&& deviceType != 8227
							&& deviceType != 8228
							&& deviceType != 8225) {
						byte[] random = Util
								.HexToBin(CryptoUtils.getInstance()
										.getTransLogNo());
						for (int i = 0; i < random.length; i++) {
							LogUtil.printInfo(Integer.toHexString(random[i]));
						}
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
						updateUI.sendMessage(updateUI.obtainMessage(
								11,
								getResources().getString(
										R.string.hint_msg_please_swiper)));
						String result = null;
						// A balance query passes "000" as the amount; a payment passes realAmt
						// encoded by MoneyEncoder.encodeForSwiper.
						if (payInfo.getDoAction().equals("BankCardBalance")) {
							result = adapter.startCSwiperEx(random, payInfo.getOrderId().getBytes(),
									"000");
						} else {
							LogUtil.printInfo("money:="
									+ MoneyEncoder.encodeForSwiper(payInfo
											.getRealAmt()));
							result = adapter.startCSwiperEx(random,payInfo.getOrderId().getBytes(),
									MoneyEncoder.encodeForSwiper(payInfo
											.getRealAmt()));
						}
						// A blank result posts nothing, so the current panel stays. A non-blank
						// one turns a pay tool 01 request into RenneMexCardPay and stores the card
						// number with prefix "FD" for 8196 or "FE" otherwise before posting 115.
						if (!StringUtils.isBlank(result)) {
							LogUtil.printInfo("刷卡成功");
							if (payInfo.getPayTool().equals("01")) {
								payInfo.setDoAction("RenneMexCardPay");
							}
							if (deviceType == 8196) {
								payInfo.setCardNum("FD" + result);
							} else {
								payInfo.setCardNum("FE" + result);
							}
							updateUI.sendMessage(updateUI.obtainMessage(
									115, "成功"));
						}
					}

					else {
						// ctrlmode 3 is passed by most readers below; 8210 and 8216 pass 0 instead
						// and send the order id parsed from hex by ISOUtils.hex2byte rather than
						// its text bytes.
						int ctrlmode = 3;

						String transLogNo = CryptoUtils
								.getInstance().getTransLogNo();
						byte[] random = Util.HexToBin(transLogNo);
						CryptoUtils.getInstance().setTransLogUpdate(false);
						payInfo.setTransLogNo(transLogNo);

						if (deviceType == 8212
								|| deviceType == 8215) {
							LogUtil.printInfo("swiperCard->deviceType="
									+ deviceType);
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());

							// Balance queries set amount "0" as INQUIRY; payments set the
							// ICC-encoded realAmt, or "0" when the encoding is empty, as GOODS.
							// The readers below repeat this pattern with their own setAmount
							// variants.
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156",
										QPOSService.TransactionType.GOODS);
							}
							LogUtil.printInfo("payInfo.getOrderId()"
									+ payInfo.getOrderId());
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(),
									40);
						} else if (deviceType == 8225) {
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156",
										QPOSService.TransactionType.GOODS);
							}
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(),
									40);
						} else if (deviceType == 8213) {
							LogUtil.printInfo("swiperCard->deviceType="
									+ deviceType);
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156",
										QPOSService.TransactionType.GOODS);
							}
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(),
									40);
						} else if (deviceType == 8226
								|| deviceType == 8228) {
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmountForSZ("0", "amount",
										"156", com.zenrebex.anf01.lib.jifu.CTransType.QUERY);
							} else {
								adapter.setAmountForSZ(
										money.equals("") ? "0" : money,
										"amount",
										"156", com.zenrebex.anf01.lib.jifu.CTransType.TRADE);
							}
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(),
									60);
						} else if (deviceType == 8210) {
							LogUtil.printInfo("swiperCard->deviceType="
									+ deviceType);
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156",
										QPOSService.TransactionType.GOODS);
							}
							LogUtil.printInfo("orderID=>"
									+ payInfo.getOrderId());
							adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()),
									60);
						} else if (deviceType == 8224) {
							// 8224 and 8227 encode transactAmount rather than realAmt; 8227 also
							// passes the transaction log number's text bytes instead of the parsed
							// random bytes.
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getTransactAmount());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmountForDL("0", "amount",
										"156",
										CTransType.QUERY);
							} else {
								adapter.setAmountForDL(
										money.equals("") ? "0" : money,
										"amount",
										"156",
										CTransType.TRADE);
							}
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 60);
						} else if (deviceType == 8227) {
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getTransactAmount());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156", 536875009);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156", 536875010);
							}
							adapter.startCSwiper(ctrlmode, transLogNo.getBytes(),
									payInfo.getOrderId().getBytes(), 60);
						} else if (deviceType == 8227) {
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getTransactAmount());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156", 536875009);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156", 536875010);
							}
							adapter.startCSwiper(ctrlmode, transLogNo.getBytes(),
									payInfo.getOrderId().getBytes(), 60);
						} else if (deviceType == 8216) {
							LogUtil.printInfo("swiperCard->deviceType="
									+ deviceType);
							String money = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());

							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										money.equals("") ? "0" : money,
										"amount",
										"156",
										QPOSService.TransactionType.GOODS);
							}
							LogUtil.printInfo("orderID=>"
									+ payInfo.getOrderId());
							adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()),
									60);
						} else if (deviceType == 8197) {
							// 8197 is stopped before each start and receives the order id and the
							// random bytes as hex strings from byteArray2HexString.
							adapter.stopCSwiper();
							adapter.startCSwiper(
									byteArray2HexString(payInfo.getOrderId()
											.getBytes()),
									byteArray2HexString(random));
						} else if (deviceType == 8198) {
							// 8198 is started before its amount is set, and a balance query sends
							// an empty amount.
							LogUtil.printError(TAG + "IZ刷卡器", "设置金额");
							adapter.startCSwiper(CryptoUtils.getInstance()
									.getTransLogNo(), payInfo.getOrderId());
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("",
										"",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										MoneyEncoder.encodeToIcc(payInfo
												.getTransactAmount()),
										"",
										"156",
										QPOSService.TransactionType.GOODS);
							}
						} else if (deviceType == 8199) {
							// 8199 gets the order id as text and its amount under the name
							// cashbackAmount.
							adapter.startCSwiper(payInfo.getOrderId(),
									byteArray2HexString(random));
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0",
										"cashbackAmount",
										"156",
										QPOSService.TransactionType.INQUIRY);
							} else {
								adapter.setAmount(
										MoneyEncoder.encodeToIcc(payInfo
												.getTransactAmount()),
										"cashbackAmount",
										"156",
										QPOSService.TransactionType.GOODS);
							}
						} else if (deviceType == 8208) {
							adapter.stopCSwiper();
							adapter.startCSwiper(
									byteArray2HexString(payInfo.getOrderId()
											.getBytes()),
									byteArray2HexString(random),
									payInfo);
						} else if (deviceType != 8193
								&& deviceType != 8209
								&& deviceType != 8217
								&& deviceType != 8201) {
							// Of the listed codes only 8211 reaches this generic call; 8193, 8201,
							// 8209 and 8217 take the last branch.
							adapter.startCSwiper(
									ctrlmode,random,payInfo.getOrderId().getBytes(),40);
						} else {
							// Builds TransactionInfo for 8193, 8201, 8209 and 8217: the date
							// formatted as yyyyMMdd is cut to six digits yyMMdd by substring(2),
							// the time is HHmmss, the currency "0156" and the type "00". The
							// amount is transactAmount for 8193, 8217 and 8201 and realAmt for
							// 8209, and the two Bluetooth codes 8209 and 8217 are reset before
							// each start.
							SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd HHmmss");
							String[] date = myFmt.format(new Date()).split(" ");
							TransactionInfo info = new TransactionInfo();
							TransactionDateTime dateTime = new TransactionDateTime();
							String dateTimeStr = date[0].substring(2);
							LogUtil.printInfo(getClass().getSimpleName(), "dateTimeStr:" + dateTimeStr);
							dateTime.setDateTime(dateTimeStr);
							TransationTime time = new TransationTime();
							String timeStr = date[1];
							LogUtil.printInfo(getClass().getSimpleName(), "timeStr:" + timeStr);
							time.setTime(timeStr);
							TransationCurrencyCode currencyCode = new TransationCurrencyCode();
							currencyCode.setCode("0156");
							TransationType type = new TransationType();
							type.setType("00");
							info.setDateTime(dateTime);
							info.setCurrencyCode(currencyCode);
							info.setTime(time);
							info.setType(type);
							int flag0 = Util.binaryStr2Byte("11100111");
							String money = "";
							if (deviceType == 8193
									|| deviceType == 8217
									|| deviceType == 8201) {
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
								}
								money = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
							} else if (deviceType == 8209) {
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								}
								money = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
							}
							if (deviceType != 8209
									&& deviceType != 8217) {
								adapter.startCSwiper(flag0, random, money,
										payInfo.getOrderId().getBytes(), 40, info);
							} else {
								adapter.resetCSwiper();
								adapter.startCSwiper(flag0, random, money,
										payInfo.getOrderId().getBytes(), 40, info);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Stops the current reader, printing any failure rather than throwing; the adapter object is
	 * kept for later use.
	 */
	private void disconnectSwiper() {
		LogUtil.printInfo("disconnectSwiper");
		try {
			if (adapter != null) {
				adapter.stopCSwiper();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowercase hex with two digits per byte: adding 0x100 forces a three-digit result whose
	 * leading 1 is dropped. Example: 0x0A gives 266, "10a", then "0a"; -1 gives 511, "1ff", then
	 * "ff". The result is also logged under "random".
	 */
	private String byteArray2HexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length);
		for (byte b : data) {
			sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1)); // 补位
		}
		LogUtil.printInfo("random:" + sb.toString());
		return sb.toString();
	}

	/**
	 * Back clears the panel and finishes; super still receives the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
			clear();
			CommonPayConfirmActivity.this.finish();
			System.gc();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles an NFC tag delivered to this running activity. A balance query sets the amount to
	 * twelve zeros before NfcTrade reads the card with order id, amount and transaction log
	 * number. A card whose checValues returns an empty string fills payInfo's card number, card id
	 * and log number and posts 127 for the password panel; a null card is ignored and any other
	 * state is only logged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			if (payInfo.getDoAction().equals("BankCardBalance")) {
				payInfo.setRealAmt("000000000000");
			}

			String transLog = CryptoUtils.getInstance().getTransLogNo();
            CryptoUtils.getInstance().setTransLogUpdate(false);
			NFCPay.getInstance().NfcTrade(intent, payInfo.getOrderId(),
					payInfo.getRealAmt(), transLog,
					new NFCPay.ReadCardCallback() {
						@Override
						public void result(Card card) {
							if (card != null) {

								String state = card.checkValues();

								if (state.equals("")) {

									payInfo.setCardNum(card.getCardInfo());
									payInfo.setCardId(payInfo.getOrderId());
									payInfo.setTransLogNo(card.getTransLog());
									cardIdStr = card.getCardNo();

									updateUI.sendEmptyMessage(127);

								} else {
									Log.e("传入参数有误，请重新贴卡！", "error:" + state);
								}
							}
						}
					}, NFCPay.PayType.TRADE);


		}

	}

	/**
	 * Shows the NFC prompt and resets NFCPay; the NFC reader is opened in onResume.
	 */
	private void initNFCView() {
		layoutNFCPay = (LinearLayout) findViewById(R.id.include_llNFCPay);
		layoutNFCPay.setVisibility(View.VISIBLE);

		// NFC初始化操作
		NFCPay.getInstance().reset();

	}

	/********************* 账户支付 ***********************************/

	private void accountPayInfo() {
		// Binds the account panel for pay tools 02 and 03: code field, SMS and service-account
		// code buttons, pay button and countdown views, which stay hidden until the first
		// countdown tick. These fields are bound only here, so the reader and NFC paths leave them
		// unset.
		ll_account_pay = (LinearLayout) findViewById(R.id.include_ll_account_pay)
				.findViewById(R.id.ll_account_pay);
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
		btn_account_pay = (Button) findViewById(R.id.btn_account_pay);
		ll_account_pay.setVisibility(View.VISIBLE);

		ll_wait_layout = (LinearLayout) findViewById(R.id.ll_wait_layout);
		ll_wait_layout.setVisibility(View.GONE);

		tv_wait_notice_time = (TextView) findViewById(R.id.tv_wait_notice_time);
		tv_wait_notice_time.setVisibility(View.GONE);
		tv_wait_notice_info = (TextView) findViewById(R.id.tv_wait_notice_info);
		tv_wait_notice_info.setVisibility(View.GONE);

		btn_wx_get_validate_code = (Button) findViewById(R.id.btn_wx_get_validate_code);
		btn_wx_get_validate_code.setOnClickListener(btn_clickListener);

		tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
		// The notice names the app through the library's app_name string.
		tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“" + getResources()
				.getString(cn.lansatec.libproject.R.string.app_name) + "”服务号来获取验证码");
		btn_get_validate_code.setOnClickListener(btn_clickListener);
		btn_account_pay.setOnClickListener(btn_clickListener);

	}

	/**
	 * After a code request succeeds: the button is disabled, focus moves to the code field and a
	 * fresh countdown starts from mCount 0.
	 */
	private void getMobileMacSuccess() {
		btn_get_validate_code.setEnabled(false);
		et_validate_code.requestFocus();
		mCount = 0;
		isRunningWait = true;
		waitThread = new Thread(new waitThread());
		waitThread.start();
	}

	private Thread waitThread = null;

	/**
	 * One countdown tick: sleeps a second off the main thread and posts 262; the handler starts
	 * the next tick, so the countdown is a chain of short threads.
	 */
	class waitThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}

	/**
	 * Countdown display. Each 262 hides both code buttons, shows the wait views and counts one
	 * tick. While mCount is below 40 it shows 40 - mCount padded to two digits and schedules the
	 * next tick: tick 1 shows "39", tick 35 shows "05". At tick 40, roughly forty seconds after
	 * the request, the buttons return and isRunningWait turns false.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 262:
					ll_wait_layout.setVisibility(View.VISIBLE);
					tv_wait_notice_time.setVisibility(View.VISIBLE);
					tv_wait_notice_info.setVisibility(View.VISIBLE);
					btn_wx_get_validate_code.setVisibility(View.GONE);
					btn_wx_get_validate_code.setEnabled(false);
					btn_get_validate_code.setVisibility(View.GONE);
					btn_get_validate_code.setEnabled(false);

					mCount++;
					if (isRunningWait) {
						if (mCount < 40) {
							String time = Integer.toString(40 - mCount);
							if (time.length() == 1) {
								time = "0";
								time += Integer.toString(40 - mCount);
							}
							tv_wait_notice_time.setText(time);
							waitThread = new Thread(new waitThread());
							waitThread.start();
						} else {
							ll_wait_layout.setVisibility(View.GONE);
							tv_wait_notice_time.setVisibility(View.GONE);
							tv_wait_notice_info.setVisibility(View.GONE);
							btn_wx_get_validate_code.setVisibility(View.VISIBLE);
							btn_wx_get_validate_code.setEnabled(true);
							btn_get_validate_code.setVisibility(View.VISIBLE);
							btn_get_validate_code.setEnabled(true);

							isRunningWait = false;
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
	 * Main-looper handler for reader and NFC events; each what code maps to one branch below, and
	 * most branches only swap the reader panel.
	 */
	public Handler updateUI = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 121) {
				// Merchant 0004000009 with product 0000000000 first asks the server for the card
				// holder, sending a fixed value in place of the PIN; handleResult then fills name
				// and ID and shows the password panel.
				if (!payInfo.getDoAction().equals("BankCardBalance")
						&& payInfo.getMerchantId().equals("0004000009")
						&& payInfo.getProductId().equals("0000000000")) {
					payInfo.setDoAction("QueryHoldCardPerson");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					AddHashMap("cardPassword", "FFFFFFFFFFFFFFFF");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					if (payInfo.getPayTool().equals("06")) {
						AddHashMap("parameter", "NFC");
					} else {
						String deviceType = SwipeController
								.getSwipeShortNameForType(CommonPayConfirmActivity.this,
										adapter.getDeviceType());
						AddHashMap("parameter", deviceType);
					}
					startAction(
                            getResources().getString(R.string.msg_wait_to_load), true);
				} else if (isBlueToothSwiper) {
					// Bluetooth readers outside the listed codes: the reader is reset, the typed
					// PIN and order id go into payInfo, and a balance query is sent with
					// adapter.getPin as the PIN while a payment goes through sentRequest. Listed
					// Bluetooth readers and audio readers show the password panel instead.
					if (deviceType != 8214
							&& deviceType != 8215
							&& deviceType != 8216
							&& deviceType != 8217
							&& deviceType != 8224
							&& deviceType != 8227
							&& deviceType != 8228
							&& deviceType != 8225) {
						adapter.resetCSwiper();

						payInfo.setCardPwd(et_pay_pwd.getText().toString());
						payInfo.setCardId(payInfo.getOrderId());
						if (payInfo.getDoAction().equals("BankCardBalance")) {
							LogUtil.printInfo("BankCardBalance");
							payInfo.setDoAction("BankCardBalance");
							AddHashMap("mobileNo", payInfo.getPhoneNum());
							AddHashMap("cardInfo", payInfo.getCardNum());
							AddHashMap("cardPassword", adapter.getPin());
							AddHashMap("orderId", payInfo.getOrderId());
							if (payInfo.getPayTool().equals("06")) {
								AddHashMap("parameter", "NFC");
							} else {
								String deviceType = SwipeController
										.getSwipeShortNameForType(CommonPayConfirmActivity.this,
												adapter.getDeviceType());
								AddHashMap("parameter", deviceType);
							}
							startAction(getResources().getString(
									R.string.msg_wait_to_query_balance), false);
						} else if (deviceType != 8214
								&& deviceType != 8216
								&& deviceType != 8215
								&& deviceType != 8217
								&& deviceType != 8224
								&& deviceType != 8227
								&& deviceType != 8228
								&& deviceType != 8225) {
							sentRequest();
						} else {
							needInput = true;
							showBankcardPassword();
						}
					} else {
						needInput = true;
						showBankcardPassword();
					}
				} else {
					showBankcardPassword();
				}
			} else if (msg.what == 114) {
				// Connected: the working type is saved and auto-detect switched off, so the next
				// onUseSwiper starts with this reader directly. swiperCard failures, Errors
				// included, are printed.
				LogUtil.printInfo("MSG_SWIPER_CONNECTED ok");
				mSettings.edit().putInt("device_type", deviceType).commit();
				mSettings.edit()
						.putBoolean("SP_SWIPER_AUTO_DETECT", false)
						.commit();
				try {
					swiperCard();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			} else if (msg.what == 115) {
				// Success from startCSwiperEx. The PIN is set to "000000" except for 8209 and
				// 8217. A balance query is sent at once; a card payment from one of the listed
				// codes is posted directly, and any other reader goes to HandSignActivity.
				LogUtil.printInfo("Constants.MSG_SWIPER_FSK_SUCCESS");
				clear();
				if (deviceType != 8209
						&& deviceType != 8217) {
					payInfo.setCardPwd("000000");
				}
				payInfo.setCardId(payInfo.getOrderId());
				if (payInfo.getDoAction().equals("BankCardBalance")) {
					payInfo.setDoAction("BankCardBalance");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					AddHashMap("cardPassword", payInfo.getCardPwd());
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(
							R.string.msg_wait_to_query_balance), false);
				} else if ("RenneMexCardPay".equals(payInfo.getDoAction())) {
					if (deviceType == 8196
							|| deviceType == 8209
							|| deviceType == 8212
							|| deviceType == 8215
							|| deviceType == 8216
							|| deviceType == 8217
							|| deviceType == 8224
							|| deviceType == 8227
							|| deviceType == 8228
							|| deviceType == 8225) {
						payInfo.setDoAction("RenneMexCardPay");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						AddHashMap("cardInfo", payInfo.getCardNum());
						AddHashMap("cardPassword", payInfo.getCardPwd());
						AddHashMap("merchantId", payInfo.getMerchantId());
						AddHashMap("productId", payInfo.getProductId());
						AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
						AddHashMap("orderId", payInfo.getOrderId());
						startAction(getResources().getString(R.string.msg_wait_to_pay), false);
					} else {
						Intent it = new Intent(CommonPayConfirmActivity.this,
								HandSignActivity.class);
						it.putExtra("payInfo", payInfo);
						startActivityForResult(it, 0);
					}
				} else if ("RenneMexCardPay".equals(payInfo.getDoAction())) {
					payInfo.setDoAction("RenneMexCardPay");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					if (isBlueToothSwiper) {
						AddHashMap("cardPassword", adapter.getPin());
					} else {
						AddHashMap("cardPassword", payInfo.getCardPwd());
					}
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(R.string.msg_wait_to_pay), false);
				}

			} else if (msg.what == 118) {
				LogUtil.printInfo("device not match error");

				if (isBlueToothSwiper) {
					showDetectError();
				} else if (autoDetect) {
					// Auto-detect tries the next audio type in deviceTypeOrders; once every type
					// has failed, the detect error is shown.
					if (tryCount < deviceTypeOrders.length) {
						deviceType = deviceTypeOrders[tryCount];
						initDevice(deviceTypeOrders[tryCount]);
						tryCount++;
					} else {
						showDetectError();
					}
				} else {
					showDetectError();
				}
			} else if (msg.what == 113) {
				showTimeout();
			} else if (msg.what == 120) {
				showDetecting();
			} else if (msg.what == 117) {
				showDetectErrorFail();
			} else if (msg.what == 123) {
				showWaitingForSwipe();
			} else if (msg.what == 404) {
				// Waiting for a card. Bluetooth 8200, 8214, 8215 and 8216 first start the
				// PIN-entry read in swiperCardPin; the rest only show the waiting panel, and
				// runOnUiThread runs it at once since this handler is already on the main thread.
				if (isBlueToothSwiper
						&& (deviceType == 8200
								|| deviceType == 8214
								|| deviceType == 8215
								|| deviceType == 8216)) {
					swiperCardPin();
					showWaitingForSwipe();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showWaitingForSwipe();
						}
					});
				}
			} else if (msg.what == 125) {
				showDetectedIcc();
			} else if (msg.what == 126) {
				Toast.makeText(getApplicationContext(), "交易取消",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == 127) {
				// NFC card read: the NFC prompt is hidden and the password panel shown in its
				// needInput form.
				needInput = true;
				layoutNFCPay.setVisibility(View.GONE);
				showBankcardPassword();
			}
		}
	};

	/**
	 * Uppercase hex with two digits per byte using HEXES; null gives null. Example: {0x1F, (byte)
	 * 0xA0} gives "1FA0".
	 */
	private static String byteArray2Hex(byte[] bytes) {
		if (bytes != null) {
			final StringBuilder hex = new StringBuilder(2 * bytes.length);
			for (final byte b : bytes) {
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
						HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		}

		return null;
	}

	/**
	 * Failure path for any request. The message is shown on the main thread, and writeDataBackToIC
	 * runs on a background thread with the current adapter and type. Copies of the reply and
	 * payInfo are kept for onICResponse. When posType is not BLUETOOTH the screen closes with
	 * result 131 unless the action is a card payment or balance query, and an SDK caller
	 * registered on the application receives the reply.
	 */
	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode,
			String errorMsg) {
		LogUtil.printError("errorCode:" + errorCode + " errorMsg:" + errorMsg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// onError may arrive off the main thread, so the dialog or toast is shown on the
				// main thread.
				if (payInfo.getDoAction().equals("RenneMexCardPay")
						|| payInfo.getDoAction().equals("BankCardBalance")) {
					showAlertDialog(errorMsg);
				} else {
					showToast(errorMsg);
				}
			}
		});
    	new Thread(){
    		@Override
    		public void run(){
				writeDataBackToIC(adapter,deviceType,mEXMLData);
    		}
    	}.start();

		saved_mEXMLData = (IpayXMLData) mEXMLData.clone();
		saved_payInfo = (PayInfo) payInfo.clone();

		LogUtil.printInfo(getClass().getSimpleName(), "onError commomPayComfirmActivirty");


		if (posType != POS_TYPE.BLUETOOTH && !payInfo.getDoAction().equals("RenneMexCardPay") && !payInfo.getDoAction().equals("BankCardBalance")) {
			setResult(131);
			finish();
		}
		RennemexApplication rennemexApplication = (RennemexApplication) getApplication();
		if (rennemexApplication.getCallbackContext() != null) {
			sendSDKResult(mEXMLData);
		}
	}

	/**
	 * On result "0000" the reply is stored in mEXMLData and dispatched on payInfo's doAction; any
	 * other result goes to onError with the reply's code and message.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo("CommonPayConfirm handleResult");
		if (mEXMLData.getResultValue().equals("0000")) {
			mEXMLData = xmlData;
			// Card payments keep copies for onICResponse and write the reply back to the chip
			// right away.
			if(payInfo.getPayTool().equals("01")){
				LogUtil.printInfo("支付方式为刷卡支付-->IC 回写");
    			saved_mEXMLData = (IpayXMLData) mEXMLData.clone();
    			saved_payInfo = (PayInfo) payInfo.clone();
				writeDataBackToIC(adapter, deviceType, saved_mEXMLData);
			}
			if (payInfo.getDoAction().equals("GetMobileMac")) {
				LogUtil.printInfo("action->GetMobileMac:账户支付获取短信验证码成功");
				haveGetValidate = true;
				getMobileMacSuccess();

			} else if (payInfo.getDoAction().equals("BankCardBalance")) {
				LogUtil.printInfo("action->BankCardBalance:余额查询成功");
				haveGetValidate = false;
				showBankBalance(cardIdStr,
						MoneyEncoder.decodeFormat(xmlData.getBalanceValue()));
			} else if (payInfo.getDoAction().equals("SearchContactsPerson")) {
				LogUtil.printInfo("action->SearchContactsPerson:查询联系人成功");
				haveGetValidate = false;
				if (xmlData.getJSONData() != null) {
					Intent intent = new Intent(CommonPayConfirmActivity.this,
							TransferContactsHistory.class);
					intent.putExtra("contactsList", xmlData.getJSONData());
					startActivityForResult(intent, 0);
				}

			} else if (payInfo.getDoAction().equals("QueryHoldCardPerson")
					&& payInfo.getMerchantId().equals("0004000009")
					&& payInfo.getProductId().equals("0000000000")) {
				LogUtil.printInfo("action->QueryHoldCardPerson:查询持卡人信息成功");
				haveGetValidate = false;
				if (xmlData.getJSONData() != null) {
					// The print info holds name and ID separated by "|", escaped because split
					// takes a regex: "NAME|ID" gives s[0] "NAME" and s[1] "ID"; fewer than two
					// parts throws.
					String[] s = xmlData.getPrintInfo().split("\\|");
					et_card_name.setText(s[0]);
					et_card_iden.setText(s[1]);
				}
				// needInput is false only for Bluetooth readers outside the listed codes, whose
				// PIN comes from the reader, so the PIN field is hidden for them.
				if (isBlueToothSwiper) {
					if (deviceType == 8214
							|| deviceType == 8215
							|| deviceType == 8216
							|| deviceType == 8217
							|| deviceType == 8224
							|| deviceType == 8227
							|| deviceType == 8228
							|| deviceType == 8225) {
						needInput = true;
					} else
						needInput = false;
				} else {
					needInput = true;
				}

				showBankcardPassword();
			} else if (payInfo.getDoAction().equals("RenneMexCardPay")
					&& (payInfo.getMerchantId().equals("0017000001") || payInfo
					.getMerchantId().equals("0017000001"))) {
				LogUtil.printInfo("action->RenneMexCardPay:个人付款刷卡支付成功");
				haveGetValidate = false;
				sendPrintInfoToScheme(mEXMLData.getPrintInfo());

				// 8196 readers also print the slip, after parseSalesSlipe copies serial number,
				// date and time into payInfo.
				if (deviceType == 8196) {
					if(!org.apache.commons.lang.StringUtils.isBlank(mEXMLData.getPrintInfo())) {
						parseSalesSlipe(mEXMLData.getPrintInfo());
						adapter.printData(mEXMLData.getPrintInfo());
					}
				}

				Intent it = new Intent(CommonPayConfirmActivity.this,
						PaySuccessActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if ((payInfo.getDoAction().equals("RenneMexCardPay") || payInfo
					.getDoAction().equals("RenneMexAcctPay"))
					&& payInfo.getMerchantId().equals("0009000009")) {
				// Merchant 0009000009 success ends here, with no dialog or new screen.
				LogUtil.printInfo("action->RenneMexCardPay或者JFPalAcctPay:第三方支付成功");
				haveGetValidate = false;
			} else {

				haveGetValidate = false;
				accountPaySuccess();
			}
		} else {
			onError(xmlData, xmlData.getResultValue(),
					xmlData.getResultMessage());
		}
	}

	/**
	 * Account success: reports to an SDK caller if one is registered, then shows the success
	 * dialog.
	 */
	private void accountPaySuccess() {
		RennemexApplication rennemexApplication = (RennemexApplication) getApplication();
		if (rennemexApplication.getCallbackContext() != null) {
			sendSDKResult(mEXMLData);
		}
		showPaySuccessDialog();
	}

	/**
	 * OK returns result 129, sets the needFlush and ACTION_REFRESH_ACCOUNT flags, removes the
	 * headset receiver and closes.
	 */
	private void showPaySuccessDialog() {
		new AlertDialog.Builder(CommonPayConfirmActivity.this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage(R.string.msg_success_pay)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(129);
								mSettings.edit()
										.putBoolean("needFlush", true).commit();
								mSettings.edit()
										.putBoolean("ACTION_REFRESH_ACCOUNT", true).commit();
								unregisterHeadsetPlugReceiver();
								CommonPayConfirmActivity.this.finish();
							}
						}).show();
	}

	private void showPaySuccessNoBtn() {
		paySuccessDialog = new AlertDialog.Builder(CommonPayConfirmActivity.this)
				.setMessage(R.string.msg_success_pay).show();
	}

	// 提示绑定微信服务号的对话框
	private void showMyDialog(Context context) {
		// Bind now opens BundWxActivity with bundFlag "1" only when the wx_agents_code setting is
		// "0"; otherwise the dialog closes with a toast pointing to the SMS code.
		final BandWxNotice bandWxNotice = new BandWxNotice(context,
				R.style.dialog);
		bandWxNotice.show();
		bandWxNotice.tv_band_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bandWxNotice.dismiss();
			}
		});
		bandWxNotice.tv_band_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mSettings.getString("wx_agents_code", "").equals("0")) {
					Intent intent = new Intent(CommonPayConfirmActivity.this,
							BundWxActivity.class);
					intent.putExtra("bundFlag", "1");
					startActivityForResult(intent, 0);
					bandWxNotice.dismiss();

				} else {
					bandWxNotice.dismiss();
					Toast.makeText(
							context,
							"暂未开通公众微信号，请使用短信验证方式",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	// 从打印信息中解析流水号、日期和时间
	private void parseSalesSlipe(String salesSlip) {
		// Slip items are comma-separated, each starting with a two-character code, and only "00"
		// or "11" items are read. Their text is split on spaces, the first word taken as the label
		// and the last as the value: "00交易流水号 123456" sets systemId to "123456". An item shorter
		// than two characters throws and ends parsing, with the exception printed.
		try {
			if (salesSlip != null) {
				String[] strItem = salesSlip.split(",");
				for (String s : strItem) {
					String strCon1 = s.substring(0, 2);
					String strCon2 = s.substring(2, s.length());
					if (strCon1.equals("00") || strCon1.equals("11")) {
						String[] strName = strCon2.split(" ");
						if (strName[0].equals("交易流水号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setSystemId(strName[strName.length - 1]);
						} else if (strName[0].equals("日期")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setDateSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("时间")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setTimeSlip(strName[strName.length - 1]);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Connects the current reader to the chosen address and returns the reader's answer, or false
	 * with no reader; refreshAdapter ignores the returned value.
	 */
	private boolean connectBlueTooth(String address) {
		boolean result = false;
		if (adapter != null) {
			LogUtil.printInfo("当前的刷卡器类型是-->"+adapter.getClass().getSimpleName());
			result = adapter.connectBlueToothCSwiper(address);
		}
		return result;
	}

	/**
	 * Starts the PIN-entry read used by the 404 branch: the timestamp as yyyyMMddHHmmss, the
	 * trimmed transaction log number, which is also stored in payInfo, and the order id held in
	 * amt. Without an adapter only an error is logged.
	 */
	private void swiperCardPin() {
		LogUtil.printInfo(TAG, "**********swiperCardPin*******");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String date = sdf.format(Calendar.getInstance().getTime());
		CryptoUtils.getInstance().setTransLogUpdate(false);
		payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
		String transLogNo = CryptoUtils.getInstance().getTransLogNo();
		String amt = payInfo.getOrderId();
		if (adapter != null) {
			adapter.startCSwiper(date, transLogNo.toString().trim(), amt
					.toString().trim(), 0, 30);
		} else {
			LogUtil.printError("鼎和刷卡器交易失败!");
		}
	}

	/**
	 * SMS callback from ISmsReceiver, registered on the code request; the received code replaces
	 * the field's text.
	 */
	@Override
	public void onAuthCodeResult(String authCode) {
		et_validate_code.setText(authCode);
	}

	/**
	 * Starts the external app's launcher activity named by the package and class strings, as a new
	 * task.
	 */
	public void intentToWx() {
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		startActivityForResult(intent, 0);
	}

	/**
	 * Reader connection kinds; initDevice assigns AUDIO or BLUETOOTH.
	 */
	private enum POS_TYPE{
		BLUETOOTH,AUDIO,UART
	}

}
