package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.ui.rennemex.R;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A web screen in a Cordova view, and the page's calls to the plug-ins of res/xml/config.xml. */
@RunWith(RobolectricTestRunner.class)
public class CordovaViewActivityTest {
	private PaySession session;
	private CordovaViewActivity screen;
	private CordovaWebView web;
	private int calls;

	@Before
	public void setUp() throws Exception {
		session = new PaySession(); // the user logged in, a card and an audio reader
		// as MainMenuActivity.goToCordovaView opens it
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CordovaViewActivity.class)
				.putExtra("url", "http://support.example/appquestion/showpage").putExtra("title", "常见问题");
		screen = Robolectric.buildActivity(CordovaViewActivity.class, open).setup().get();
		web = (CordovaWebView) screen.findViewById(R.id.tutorialView);
	}

	@After
	public void tearDown() {
		session.stop();
	}

	/** Waits for a request of BaseActivity: its thread, then the answer posted 700 ms later. */
	private void waitForRequest(com.vallanor.impay.base.BaseActivity activity) throws Exception {
		activity.actionThread.join(10000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The page calls window._cordovaNative.exec as cordova.js does (callback ids Service1, Service2, ...); returns the script sent back to it. */
	private String exec(String service, String action, String args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("_cordovaNative");
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
		exec.setAccessible(true);
		exec.invoke(bridge, service, action, service + ++calls, args);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/** Waits for the plug-ins' work on the host's thread pool. */
	private void drainThreadPool() throws Exception {
		screen.getThreadPool().shutdown();
		assertTrue(screen.getThreadPool().awaitTermination(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensItsUrlThroughTheServerSettingUnderItsTitleAndClosesOnTheReturnPage() {
		assertEquals(session.server.url() + "/appquestion/showpage", shadowOf(web).getLastLoadedUrl());
		assertEquals("常见问题", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_title).getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.baidu.com/", null);
		assertTrue(screen.isFinishing());

		// as AccountManageMoreActivity opens it: no title, no title bar
		CordovaViewActivity untitled = Robolectric.buildActivity(CordovaViewActivity.class,
				new Intent().putExtra("url", CordovaUrlTool.URL_QUANZI)).setup().get();
		assertEquals(View.GONE, untitled.findViewById(R.id.ll_title).getVisibility());
	}

	@Test
	public void userInfoAnswersTheLoggedInUser() throws Exception {
		assertEquals("cordova.callbackFromNative(\"UserInfoClass1\",true,1,"
				+ "[{\"mobileNo\":\"13800000001\",\"id\":\"13800000001\"}],false);", exec("UserInfoClass", "getInfo", "[]"));
	}

	@Test
	public void navigationBarSetsTheTitle() throws Exception {
		assertEquals("cordova.callbackFromNative(\"NavigationBar1\",true,1,[],false);",
				exec("NavigationBar", "setTitle", "[\"新标题\"]"));
		assertEquals("新标题", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void navigationBarShowsTheRightButtonAndATapTellsThePage() throws Exception {
		Button right = (Button) screen.findViewById(R.id.btn_add);
		assertFalse(right.isShown());
		exec("NavigationBar", "setupRightButton", "[\"分享\",\"share\",{}]");
		assertTrue(right.isShown());
		assertEquals("分享", right.getText().toString());
		right.performClick();
		assertEquals("javascript: cordova.require('cordova/plugin/NavigationBar').rightButtonTapped();",
				shadowOf(web).getLastLoadedUrl());
	}

	/** The home tab's 快速提现 asks the pool's state, then opens its page in a web screen. */
	private void openFromHome() throws Exception {
		MainMenuActivity.currTab = 0; // a fresh process
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Session.tapIcon((GridView) menu.findViewById(R.id.finance_scroll_gridview), "快速提现");
		waitForRequest(menu);
		screen = Screens.next(menu, CordovaViewActivity.class);
		web = (CordovaWebView) screen.findViewById(R.id.tutorialView);
	}

	@Test
	public void aPagesPayOrderOpensThePayScreenWhoseAnswerTellsThePage() throws Exception {
		openFromHome();
		assertEquals("file:///android_asset/web/www/20003/www/index.html", shadowOf(web).getLastLoadedUrl());

		exec("SafePayClass", "doService", "[{\"merchantName\":\"快速提现\",\"orderAmt\":\"1880\",\"merchantId\":\"0017000001\","
				+ "\"productId\":\"0000000000\",\"orderDesc\":\"%E6%8F%90%E7%8E%B0\",\"orderRemark\":\"\"}]");
		CommonPayMethodActivity method = Screens.next(screen, CommonPayMethodActivity.class);
		Intent pay = method.getIntent();
		assertEquals("￥18.80", ((TextView) method.findViewById(R.id.tv_amount)).getText().toString());
		shadowOf(screen).receiveResult(pay, 128, new Intent()); // an answer with its result
		assertEquals("javascript: success()", shadowOf(web).getLastLoadedUrl());
		shadowOf(screen).receiveResult(pay, 130, null); // one without
		assertEquals("javascript: failed()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aPagesSafepayOrderPaidByCardOrLeftAnswersThePagesCallback() throws Exception {
		openFromHome();
		String order = "[{\"merchantName\":\"西城书店\",\"orderAmt\":\"3650\",\"merchantId\":\"0017000001\","
				+ "\"productId\":\"0000000000\",\"orderDesc\":\"%E4%B9%A6\",\"orderRemark\":\"\"}]";
		exec("Safepay", "doPay", order);
		CommonPayConfirmActivity confirm = PaySession.payByCard(PaySession.next(screen, CommonPayMethodActivity.class),
				PaySession.PIN).get();
		PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class)); // the signature, then the payment
		String paid = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(paid, paid.startsWith("cordova.callbackFromNative(\"Safepay1\",true,1,") && paid.contains("\"respCode\":\"0000\""));
		assertEquals(100000 - 3650, session.server.bankCardBalance(PaySession.CARD));

		exec("Safepay", "doPay", order);
		CommonPayMethodActivity method = Screens.next(screen, CommonPayMethodActivity.class);
		method.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		String left = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(left, left.startsWith("cordova.callbackFromNative(\"Safepay2\",false,9,") && left.contains("订单取消"));
	}

	@Test
	public void unknownActionsAndServicesAnswerErrors() throws Exception {
		assertEquals("cordova.callbackFromNative(\"NavigationBar1\",false,7,[\"Invalid action: nope\"],false);",
				exec("NavigationBar", "nope", "[]"));
		assertTrue(exec("NoSuchPlugin", "x", "[]").startsWith("cordova.callbackFromNative(\"NoSuchPlugin2\",false,2,"));
	}

	@Test
	public void safeAjaxAndProxyAjaxAnswerWithTheServersReplyOrRefusal() throws Exception {
		exec("Connection", "safeAjax", "[\"\",{\"application\":\"SaveLinkManInfo\",\"mobileNo\":\"13800000001\","
				+ "\"linkManName\":\"李四\",\"linkManSex\":\"1\",\"cardType\":\"01\",\"linkManPhone\":\"13900000002\","
				+ "\"cardNum\":\"110101199202021234\",\"linkManType\":\"1\",\"sequenceNum\":\"1\"}]");
		waitForRequest(screen);
		String saved = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(saved, saved.startsWith("cordova.callbackFromNative(\"Connection1\",true,1,"));
		assertTrue(saved, saved.contains("\"linkManNum\":\"1\""));

		exec("Connection", "safeAjax", "[\"\",{\"application\":\"GetHistoryLinkManInfo\",\"mobileNo\":\"13800000001\"}]");
		waitForRequest(screen);
		String listed = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(listed, listed.startsWith("cordova.callbackFromNative(\"Connection2\",true,1,"));
		assertTrue(listed, listed.contains("\"linkManName\":\"李四\""));

		exec("Connection", "safeAjax", "[\"\",{\"application\":\"SaveLinkManInfo\",\"mobileNo\":\"13800000001\"}]");
		waitForRequest(screen);
		String refused = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(refused, refused.startsWith("cordova.callbackFromNative(\"Connection3\",false,9,"));
		assertTrue(refused, refused.contains("\"respCode\":\"1006\""));

		exec("Connection", "proxyAjax", "[\"\",{\"application\":\"SaveLinkManInfo\",\"mobileNo\":\"13800000001\"}]");
		waitForRequest(screen);
		refused = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(refused, refused.startsWith("cordova.callbackFromNative(\"Connection4\",false,9,"));
		assertTrue(refused, refused.contains("\"respCode\":\"1006\""));
	}

	/** The phone's contacts: 7 is 王五 with a +86 number, any other id has no number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME });
				if ("7".equals(args[0])) {
					phones.addRow(new Object[] { "+86 138-0013-8000", "王五" });
				}
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
			contact.addRow(new Object[] { uri.getLastPathSegment() });
			return contact;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactChooserAnswersThePickedContactsMobileOrAnError() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		exec("ContactChooserPlugin", "chooseContact", "[]");
		drainThreadPool();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("cordova.callbackFromNative(\"ContactChooserPlugin1\",true,1,"
				+ "[{\"displayName\":\"王五\",\"phoneNumber\":\"13800138000\"}],false);",
				shadowOf(web).getLastEvaluatedJavascript());

		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		assertEquals("cordova.callbackFromNative(\"ContactChooserPlugin1\",false,9,[\"未找到正确的联系人电话号码\"],false);",
				shadowOf(web).getLastEvaluatedJavascript());

		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("cordova.callbackFromNative(\"ContactChooserPlugin1\",false,9,[\"联系人选择已经取消\"],false);",
				shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test
	public void locationPluginAnswersTheDevicesFix() throws Exception {
		Robolectric.buildActivity(MainMenuActivity.class).setup(); // the plug-in's actions go through MainMenuActivity.mainAct
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		exec("CordovaJFService", "getLocation", "[]");
		drainThreadPool();
		assertEquals("cordova.callbackFromNative(\"CordovaJFService1\",true,1,"
				+ "[{\"longitude\":121.47,\"latitude\":31.23}],false);", shadowOf(web).getLastEvaluatedJavascript());
	}
}
