package com.vallanor.impay.scheme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.scheme.service.SchemeServiceTest;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pay link: pay login, then the pay-method screen with the partner's order. */
@RunWith(RobolectricTestRunner.class)
public class PayLoginActivityTest {
	private static final String LINK = "jfsdk://open.rennemex.com/pay?partnerId=P1&partnerName=A&orderId=O1&productName=话费"
			+ "&payMethods=1&amount=100&phone=13800138000&sence=1&timestramp=20260101120000&notifyUrl=n&notifyServer=s"
			+ "&sign=x&subpartnerId=S1&params=p&productId=0001";
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		server.addUser("13800138000", "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private PayLoginActivity login(String pwd) throws Exception {
		SchemeServiceTest.send(LINK);
		Intent next = SchemeServiceTest.nextScreen();
		assertEquals(PayLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("schemePayParams"));
		PayLoginActivity login = Robolectric.buildActivity(PayLoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void payLinkLogsInAndOpensThePayMethodsWithTheOrder() throws Exception {
		PayLoginActivity login = login("abc123");
		Intent pay = SchemeServiceTest.nextScreen();
		assertEquals(CommonPayMethodActivity.class.getName(), pay.getComponent().getClassName());
		PayInfo payInfo = (PayInfo) pay.getSerializableExtra("payInfo");
		assertEquals("100", payInfo.getTransactAmount());
		assertEquals("S1", payInfo.getOrderDesc());
		assertEquals(2, payInfo.getBranchType());
		assertEquals("0009000009", payInfo.getMerchantId());
		assertEquals("O1", payInfo.getsParams().getOrderId());
		SharedPreferences prefs = login.getSharedPreferences("SETTINGINFOS", 0);
		assertFalse(prefs.getString("token", "").isEmpty());
		assertTrue(prefs.getBoolean("isLogin", false));
		assertTrue(login.isFinishing());

		// scheme pay (branch 2) leaves the screen's default layout: it only has to open
		assertFalse(Robolectric.buildActivity(CommonPayMethodActivity.class, pay).setup().get().isFinishing());
	}

	@Test
	public void aRefusedOrFailedLoginShowsWhyAndStays() throws Exception {
		PayLoginActivity login = login("wrong1");
		for (int i = 0; i < 1000 && !"密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(login.getSharedPreferences("SETTINGINFOS", 0).getBoolean("isLogin", false));

		// with the server gone, the network's error is shown
		server.stop();
		login.findViewById(R.id.btn_login).performClick();
		for (int i = 0; i < 1000 && "密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Exception"));
		assertFalse(login.isFinishing());
	}
}
