package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.bbpos.cswiper.CSwiperController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.SwiperSettingsBean.SwipeConfigBean;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared setup of the payment tests: the server stand-in with a logged-in user, and waiting for a screen's request. */
final class PaySession {
	static final String PHONE = "13800000001";
	static final String CARD = "6222020200112233445";
	static final String PIN = "123456";

	final StubServer server = StubServer.start(0);

	/** Starts the stand-in with a user and a card, logs the user in on the login screen; an audio reader is set. */
	PaySession() throws Exception {
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "z@example.com");
		server.addBankCard(CARD, PIN, 100000, "张三", "110101199001011237");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit()
				.putInt("device_type", 8197).putBoolean("isBlueToothSwiper", false)
				.putBoolean("SP_SWIPER_AUTO_DETECT", false).commit();
		assertTrue(Screens.logIn(PHONE, "abc123"));
	}

	/** Pays amount fen from the card with the card number and PIN in the clear (as a reader stand-in passes them). */
	static void cardPay(String amount) throws Exception {
		PayInfo pay = new PayInfo();
		java.util.ArrayList<HashMap<String, Object>> params = new java.util.ArrayList<HashMap<String, Object>>();
		String[][] fields = { { "mobileNo", PHONE }, { "cardInfo", CARD }, { "cardPassword", PIN },
				{ "merchantId", "0017000001" }, { "productId", "0000000000" }, { "orderAmt", amount } };
		for (String[] field : fields) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(field[0], field[1]);
			params.add(map);
		}
		pay.setParam(params);
		pay.setPhoneNum(PHONE);
		assertEquals("0000", HttpsUtils.getInstance().HttpsPost(RuntimeEnvironment.getApplication(), true,
				"RenneMexCardPay", pay).getResultValue());
	}

	void stop() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Opens the pay method screen for the merchant's order of amount (yuan), presses the method's id and pay, and returns the confirm screen it opens. */
	static CommonPayConfirmActivity confirm(String merchantId, String amount, int methodId) throws Exception {
		return confirmed(pay(merchantId, amount, methodId)).get();
	}

	private static ActivityController<CommonPayConfirmActivity> confirmed(CommonPayMethodActivity method) {
		return Robolectric.buildActivity(CommonPayConfirmActivity.class, next(method, CommonPayConfirmActivity.class))
				.setup();
	}

	/** The screen that the home tab's icon of this name opens, as a user reaches it after logging in. */
	static <T extends Activity> T fromHome(String icon, Class<T> type) {
		MainMenuActivity.currTab = 0; // a fresh process
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Session.tapIcon(menu, icon);
		return Screens.next(menu, type);
	}

	/** Opens the pay method screen for the merchant's order of amount (yuan), presses the method's id and pay, and waits for the order. */
	static CommonPayMethodActivity pay(String merchantId, String amount, int methodId) throws Exception {
		PayInfo payInfo = new PayInfo();
		payInfo.setMerchantId(merchantId);
		payInfo.setProductId("0000000000");
		payInfo.setOrderDesc("%E6%94%B6%E6%AC%BE");
		payInfo.setTransactAmount(amount);
		return pay(new Intent().putExtra("payInfo", payInfo), methodId);
	}

	private static CommonPayMethodActivity pay(Intent payMethod, int methodId) throws Exception {
		CommonPayMethodActivity method = Robolectric.buildActivity(CommonPayMethodActivity.class, payMethod).setup().get();
		Screens.tap(method, methodId);
		Screens.tap(method, R.id.btn_pay);
		Screens.until(() -> method.actionThread != null); // an account pay asks its balance first, off the screen's thread
		Screens.await(method);
		return method;
	}

	/** On an account pay screen: types the login password, has the SMS code sent, types code (the one sent when null) and pays. */
	static void accountPay(CommonPayConfirmActivity confirm, StubServer server, String code) throws Exception {
		Screens.type(confirm, R.id.et_acc_pay_pwd, "abc123");
		Screens.tap(confirm, R.id.btn_get_validate_code);
		Screens.await(confirm);
		Screens.type(confirm, R.id.et_validate_code, code != null ? code : server.lastSmsCode(PHONE));
		Screens.tap(confirm, R.id.btn_account_pay);
		Screens.await(confirm);
		Screens.endCountdown(confirm);
	}

	/** Signs on the pad and presses next: the signature goes up, then the payment. */
	static HandSignActivity signAndPay(Intent signIntent) throws Exception {
		HandSignActivity sign = Robolectric.buildActivity(HandSignActivity.class, signIntent).setup().get();
		GestureOverlayView pad = (GestureOverlayView) sign.findViewById(R.id.gesture);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 20; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 30, 10 + (i % 2) * 80, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 610, 10, 0));
		sign.findViewById(R.id.btn_next).performClick();
		await(sign); // UserSignatureUpload
		await(sign); // RenneMexCardPay
		return sign;
	}

	/** Joins the screen's request thread and lets its result (posted 700 ms late) arrive. */
	static void await(BaseActivity activity) throws Exception {
		if (activity.actionThread != null) {
			activity.actionThread.join(10000);
		}
		ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/**
	 * On the swipe screen with an audio reader (BBPOS, 8197): plugs the reader in (once) and swipes the card; the PIN field
	 * shows, for a transfer once the server has named the card's holder.
	 */
	static void swipe(CommonPayConfirmActivity confirm) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		CSwiperController.present("FFFF9876543210E00001", "%B" + CARD + "^ZHANG/SAN^2512101?", CARD + "=25121010000000000000",
				null);
		Intent jack = RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		if (jack == null || jack.getIntExtra("state", 0) != 1) { // a reader plugged in for an earlier payment stays in
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		}
		idleUntil(() -> confirm.findViewById(R.id.et_password).isShown()
				|| "QueryHoldCardPerson".equals(confirm.payInfo.getDoAction()));
		Screens.await(confirm);
	}

	/** From the pay method screen's intent: the bank card, the swipe, the PIN and OK; the confirm screen once it answered. */
	static ActivityController<CommonPayConfirmActivity> payByCard(Intent payMethod, String pin) throws Exception {
		ActivityController<CommonPayConfirmActivity> screen = confirmed(pay(payMethod, R.id.rd_bank_card));
		CommonPayConfirmActivity confirm = screen.get();
		swipe(confirm);
		Screens.type(confirm, R.id.et_password, pin);
		Screens.tap(confirm, R.id.btn_confirm);
		Screens.await(confirm);
		return screen;
	}

	/** Chooses the reader as the pay method screen's reader row lets the user: the entry of that title on the settings screen. */
	static void chooseReader(String title) {
		SwiperSettingActivity settings = Robolectric.buildActivity(SwiperSettingActivity.class).setup().get();
		for (int tab : new int[] { R.id.tv_bluetooth_swiper, R.id.tv_audio_swiper }) {
			settings.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			GridView grid = (GridView) settings.findViewById(R.id.gridview_swiper);
			shadowOf(grid).populateItems();
			for (int i = 0; i < grid.getCount(); i++) {
				if (title.equals(((SwipeConfigBean) grid.getItemAtPosition(i)).getTitle_name())) {
					grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
					return;
				}
			}
		}
		throw new AssertionError("no reader " + title);
	}

	/** On the swipe screen of a Bluetooth reader: the scan finds a reader of that name, which is tapped. */
	static void tapReader(CommonPayConfirmActivity confirm, String name) {
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(reader).setName(name);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) confirm.findViewById(R.id.listView)).performItemClick(0);
	}

	/** Idles the main looper until the condition holds (reader stand-ins answer from worker threads). */
	static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity that the screen started last, checked by class. */
	static Intent next(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}
}
