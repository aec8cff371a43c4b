package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ACache;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Withdrawing from the account balance to the bound card: the amount screen, then the confirm screen (SMS code and password). */
@RunWith(RobolectricTestRunner.class)
public class BusinessToCashActivity2Test {
	private static final String PHONE = "13800000001";
	private StubServer server;
	private String bankInfo;
	private BusinessToCashActivity2 cash;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn(PHONE, "abc123");
		String cardIdx = server.bindBankCard(PHONE, "01", "6222020000000001");
		server.setBalance(PHONE, 50000, 30000);
		ACache.get(RuntimeEnvironment.getApplication()).put("totle_money", "500.00"); // as the account tab's button leaves it
		// the withdrawal cards as GetBankCardList2 answers them (AccountUIBottom2 passes that answer on)
		bankInfo = "{\"result\":{\"resultCode\":\"0000\",\"message\":\"成功\"},\"summary\":{\"isLast\":\"1\"},\"resultBean\":[{\"cardIdx\":\""
				+ cardIdx + "\",\"bankId\":\"102\",\"bankName\":\"中国工商银行\",\"accountNo\":\"6222020000000001\",\"name\":\"张三\"}]}";
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Opens the screen as AccountUIBottom2 does, with the balance and withdrawable amount in fen. */
	private void open(String drawMoney) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BusinessToCashActivity2.class)
				.putExtra("realName", "张三").putExtra("cashAmt", "50000").putExtra("cashAvailableAmt", "30000")
				.putExtra("bankInfo", bankInfo).putExtra("bindType", "01").putExtra("drawMoney", drawMoney);
		cash = Robolectric.buildActivity(BusinessToCashActivity2.class, open).setup().get();
	}

	/** Types the amount and presses next; returns the confirm screen it opens, or null. */
	private CommonPayOrderActivity2 next(String amount) {
		((EditText) cash.findViewById(R.id.tv_band_out)).setText(amount);
		cash.findViewById(R.id.btn_next).performClick();
		Intent confirm = shadowOf(cash).getNextStartedActivity();
		return confirm == null ? null : Robolectric.buildActivity(CommonPayOrderActivity2.class, confirm).setup().get();
	}

	private void confirm(CommonPayOrderActivity2 order) throws Exception {
		order.findViewById(R.id.btn_get_validate_code).performClick();
		Screens.await(order);
		((EditText) order.findViewById(R.id.et_validate_code)).setText(server.lastSmsCode(PHONE));
		((EditText) order.findViewById(R.id.et_pay_pwd)).setText("abc123");
		order.findViewById(R.id.btn_ok).performClick();
		Screens.await(order);
		Screens.endCountdown(order);
	}

	@Test
	public void withdrawsPartOfTheBalanceToTheCard() throws Exception {
		open("publicPay");
		assertEquals("中国工商银行 尾号0001", Screens.words(cash.findViewById(R.id.ly_bank_item)));
		CommonPayOrderActivity2 order = next("200");
		assertEquals("200.00元", ((TextView) order.findViewById(R.id.tv_param03)).getText().toString());
		confirm(order);
		assertEquals(order.getString(R.string.msg_success_pay), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(30000, server.balance(PHONE));
	}

	/** The home tab's figure, once it shows the text (it counts up to it); the main looper runs meanwhile. */
	private static String figure(MainMenuActivity menu, String text) throws Exception {
		TextView figure = (TextView) menu.findViewById(R.id.accountOutSumText);
		Session.await(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return figure.getText().toString().equals(text);
		});
		return figure.getText().toString();
	}

	@Test
	public void theHomeFigureFollowsAWithdrawal() throws Exception {
		MainMenuActivity.currTab = 0; // a fresh process
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertEquals("500.00", figure(menu, "500.00"));
		open("publicPay");
		confirm(next("200"));
		ACache.get(menu).remove("ACTION_SAVE_ACCOUNT_DATA"); // the 10 s the home keeps its last figure are over
		menu.findViewById(R.id.img_left_menu).performClick(); // to the account tab and back home
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.btn_back1).performClick();
		assertEquals("300.00", figure(menu, "300.00"));
	}

	@Test
	public void quickWithdrawalShowsItsFeeAndGoesOutAsCashType1() throws Exception {
		open("oncePay");
		((EditText) cash.findViewById(R.id.tv_band_out)).setText("100");
		assertEquals("2.00元", ((TextView) cash.findViewById(R.id.tv_fee)).getText().toString());
		CommonPayOrderActivity2 order = next("100");
		assertEquals("98.00元", ((TextView) order.findViewById(R.id.tv_param03)).getText().toString());
		confirm(order);
		assertEquals(50000 - 10000 - 200, server.balance(PHONE));
	}

	@Test
	public void amountsUnderTheMinimumOverTheCapOrOverTheServersBalanceAreRefused() throws Exception {
		open("publicPay");
		assertNull(next("9.99"));
		assertEquals("提款金额不能小于10元", ShadowToast.getTextOfLatestToast());
		assertNull(next("500.01"));
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());

		CommonPayOrderActivity2 order = next("400");
		server.setBalance(PHONE, 30000, 30000); // spent meanwhile
		confirm(order);
		assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(30000, server.balance(PHONE));
	}
}
