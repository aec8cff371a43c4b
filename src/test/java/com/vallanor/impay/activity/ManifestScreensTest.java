package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.UserInfo;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen in the manifest opens with its layout, given what its callers put in the intent, and each button it shows has a word. */
@RunWith(RobolectricTestRunner.class)
public class ManifestScreensTest {
	/** Screens whose callers hand them a payment, an order, a card or a login flow: their own tests open them so. */
	private static final List<String> OPENED_BY_THEIR_JOB_TESTS = Arrays.asList("BundWxActivity", "FindPasswordActivity",
			"BusinessToCashActivity2", "CommonPayOrderActivity", "CommonPayOrderActivity2",
			"CommonPayConfirmActivity", "CommonPayMethodActivity", "TransactionRecordDetail", "GatheringRecordDetail",
			"WeChatScanPayActivity", "CreditCardRepayActivity2", "OauthActivity", "OauthLoginActivity",
			// its native library (zzidcard) is not in the tree: it can't load
			"ObtainIDCardActivity",
			// opening it ends the login that the screens after it open under
			"LoginActivity");

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser("13800000001", "abc123", "张三", "3", "110101199001011234", "01", "z@example.com");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	@Test
	public void everyDeclaredScreenOpens() throws Exception {
		Map<String, Intent> given = new HashMap<String, Intent>();
		given.put("AlertActivity", new Intent().putExtra("Message", "有新版本"));
		given.put("RenWoDaiActivity", new Intent().putExtra("img", "icon"));
		given.put("VIPMoneyBackActivity", new Intent().putExtra("cardNum", "8888000011112222").putExtra("money", "100")
				.putExtra("reimburseScale", "0.1"));
		given.put("FullUserInfoActivity", new Intent().putExtra("name", "张三").putExtra("id", "110101199001011234")
				.putExtra("validity", "2015.01.01-2035.01.01"));
		UserInfo user = new UserInfo();
		user.setRealName("张三");
		given.put("RealNameAuthUserInfoActivity", new Intent().putExtra("userInfo", user));

		Context context = RuntimeEnvironment.getApplication();
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			if (OPENED_BY_THEIR_JOB_TESTS.contains(name)) {
				continue;
			}
			Intent intent = given.containsKey(name) ? given.get(name) : new Intent();
			try {
				Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
						.setup().get();
				if (screen instanceof BaseActivity) {
					Screens.await((BaseActivity) screen); // no request it sent on opening outlives the test
				}
				findWordlessButtons(screen.getWindow().getDecorView(), info.name, failed);
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void picturesAndFieldsSayWhatTheyHold() {
		MerchantQualifiedActivity merchant = Robolectric.buildActivity(MerchantQualifiedActivity.class).setup().get();
		int[][] rows = { { R.id.merchant_business_license_lay, R.string.merchant_business_license },
				{ R.id.merchant_tax_registration_certificate_lay, R.string.merchant_tax_registration_certificate },
				{ R.id.merchant_certificate_of_organization_code_lay, R.string.merchant_certificate_of_organization_code },
				{ R.id.merchant_open_an_account_licence_lay, R.string.merchant_open_an_account_licence },
				{ R.id.merchant_store_photo_lay, R.string.merchant_store_photo } };
		for (int[] row : rows) {
			assertEquals(merchant.getString(row[1]), Screens.words(merchant.findViewById(row[0])));
		}
		AlipayQueryOrderActivity bill = Robolectric.buildActivity(AlipayQueryOrderActivity.class).setup().get();
		assertEquals(bill.getString(R.string.hint_alipay_amount), Screens.words(bill.findViewById(R.id.et_money)));
		assertEquals(bill.getString(R.string.hint_alipay_num), Screens.words(bill.findViewById(R.id.et_code)));
		LocalDealsActivity deals = Robolectric.buildActivity(LocalDealsActivity.class).setup().get();
		int[][] navigation = { { R.id.btn_navigation1, R.string.local_deals_nav_back },
				{ R.id.btn_navigation2, R.string.local_deals_nav_refresh }, { R.id.btn_navigation3, R.string.local_deals_nav_home } };
		for (int[] button : navigation) {
			assertEquals(deals.getString(button[1]), Screens.words((View) deals.findViewById(button[0]).getParent()));
		}
		VIPCardRechargeableActivity recharge = Robolectric.buildActivity(VIPCardRechargeableActivity.class).setup().get();
		assertEquals(recharge.getString(R.string.hint_recharge_amount),
				Screens.words(recharge.findViewById(R.id.vip_rg_et_custom_money)));
		ApplySwiperActivity apply = Robolectric.buildActivity(ApplySwiperActivity.class).setup().get();
		assertEquals(apply.getString(R.string.hint_apply_name), ((TextView) apply.findViewById(R.id.et_apply_name)).getHint().toString());
		assertEquals(apply.getString(R.string.hint_apply_address), Screens.words(apply.findViewById(R.id.et_apply_address)));
	}

	/**
	 * Whether the view shows something: a word, hint, picture or content (a shown child that shows something); a
	 * button's background is no word unless it is the picture of a tick with no box.
	 */
	private static boolean shows(View view) {
		if (view instanceof TextView) {
			return !TextUtils.isEmpty(((TextView) view).getText()) || !TextUtils.isEmpty(((TextView) view).getHint())
					|| (view instanceof CompoundButton ? ((CompoundButton) view).getButtonDrawable() == null
							: !(view instanceof Button) && view.getBackground() != null);
		}
		if (view.getBackground() != null || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (((ViewGroup) view).getChildAt(i).isShown() && shows(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds each shown button of the view tree that has no word, and each shown view with a click listener that shows
	 * nothing; the register screen's agreement tick is a picture beside its words, and the account header's nav_img3 a
	 * see-through tap area over its picture.
	 */
	private static void findWordlessButtons(View view, String screen, List<String> found) {
		boolean blank = !shows(view);
		if (blank && view.isShown() && (view instanceof Button && !(view instanceof CompoundButton) || view.hasOnClickListeners())
				&& view.getId() != R.id.btn_agree && view.getId() != R.id.nav_img3) {
			found.add(screen + ": " + view.getResources().getResourceEntryName(view.getId()) + " shows no word");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			findWordlessButtons(((ViewGroup) view).getChildAt(i), screen, found);
		}
	}
}
