package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.sdk.CommonPayMethodSDKActivity;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home tab: the balance and T0 amount the stand-in keeps for the user, and the icon grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private Session session;
	private MainMenuActivity menu;

	private void open(String authFlag) throws Exception {
		session = new Session(authFlag);
		session.server.setBalance(Session.PHONE, 123456, 100000);
		session.server.setT0Amount(Session.PHONE, 50000);
		menu = session.openMenu().get();
	}

	@After
	public void tearDown() {
		session.close();
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBalanceAndTheT0AmountInYuan() throws Exception {
		open("3");
		menu.actionThread.join(10000); // GetUserT0Amount
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500.00", text(R.id.tv_t0_amount));
		// the first refresh starts 600 ms after the tab opens; the amount then counts up
		Session.await(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return text(R.id.accountOutSumText).equals("1,234.56");
		});
		assertEquals("1,234.56", text(R.id.accountOutSumText));

		// a slow pull, one pixel a move, still draws the page down
		View frame = menu.findViewById(R.id.rotate_header_web_view_frame);
		View page = menu.findViewById(R.id.myScrollView);
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		int top = page.getTop();
		for (int y = 101; y <= 140; y++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		assertTrue(page.getTop() > top);
	}

	@Test
	public void anIconOpensItsScreen() throws Exception {
		open("3");
		Session.tapIcon(menu, "手机充值");
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(MobileRechargeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(MobileRechargeActivity.class, next).setup().get().isFinishing());
	}

	@Test
	public void aScannedPayCodeOpensThePayMethodsForItsOrder() throws Exception {
		open("3");
		ScanActivity scan = Session.scan(menu, "rennemex://pay?out_order_id=O100&merchant_id=0017000001&amount=1234");
		assertTrue(scan.isFinishing());
		Intent next = shadowOf(Screens.next(scan, CommonPayMethodSDKActivity.class)).getNextStartedActivity();
		assertEquals(CommonPayMethodActivity.class.getName(), next.getComponent().getClassName());
		PayInfo payInfo = (PayInfo) next.getSerializableExtra("payInfo");
		assertEquals("O100", payInfo.getOrderId());
		assertEquals("0017000001", payInfo.getMerchantId());
		assertEquals("￥12.34", payInfo.getTransactAmount());

		// a code whose product is left empty gets the default product
		scan = Session.scan(menu, "rennemex://pay?out_order_id=O101&merchant_id=0017000001&amount=1234&product_id=");
		next = shadowOf(Screens.next(scan, CommonPayMethodSDKActivity.class)).getNextStartedActivity();
		assertEquals("0000000000", ((PayInfo) next.getSerializableExtra("payInfo")).getProductId());
	}

	@Test
	public void anUnverifiedUserSeesTheAuthStateAndIsAskedToVerify() throws Exception {
		open("0");
		assertEquals(View.GONE, menu.findViewById(R.id.accountAllSumLay).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.authStateLay).getVisibility());
		Session.tapIcon(menu, "手机充值");
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.msg_error_fill_userinfo_and_auth_first),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the grid's real-name icon (CommonUtil) opens the form, whose one user type can be picked
		menu.certificationStep();
		FillUserInfoActivity form = Screens.next(menu, FillUserInfoActivity.class);
		form.findViewById(R.id.tv_user_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_user).getVisibility());
	}
}
