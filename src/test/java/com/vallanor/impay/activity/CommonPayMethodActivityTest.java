package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Swipe and pay on an audio reader: pay method, swipe confirm, signature, receipt. */
@RunWith(RobolectricTestRunner.class)
public class CommonPayMethodActivityTest {
	private PaySession session;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	private static CommonPayConfirmActivity swipe(String amount) throws Exception {
		CommonPayConfirmActivity confirm = PaySession.confirm("0017000001", amount, R.id.rd_bank_card);
		PaySession.swipe(confirm);
		return confirm;
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void swipePinSignatureAndReceipt() throws Exception {
		CommonPayConfirmActivity confirm = swipe("12.34");
		((EditText) confirm.findViewById(R.id.et_password)).setText(PaySession.PIN);
		confirm.findViewById(R.id.btn_confirm).performClick();
		Intent signIntent = PaySession.next(confirm, HandSignActivity.class);
		assertEquals(8197, signIntent.getIntExtra("deviceType", 0));

		HandSignActivity sign = PaySession.signAndPay(signIntent);
		assertEquals(getString(R.string.msg_success_pay), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<String[]> trans = session.server.transactions();
		assertEquals(1, trans.size());
		String orderId = trans.get(0)[4];
		assertEquals("1234", trans.get(0)[5]);
		assertEquals(PaySession.CARD, trans.get(0)[3]);
		assertEquals(100000 - 1234, session.server.bankCardBalance(PaySession.CARD));
		assertTrue(session.server.signatureSize(orderId) > 0);

		ShowSalesSlipActivity slip = Robolectric.buildActivity(ShowSalesSlipActivity.class,
				PaySession.next(sign, ShowSalesSlipActivity.class)).setup().get();
		assertEquals("622202******3445", ((TextView) slip.findViewById(R.id.tv_card_id)).getText().toString());
		assertEquals("12.34", ((TextView) slip.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals(getString(R.string.button_save), Screens.words((View) slip.findViewById(R.id.btn_save).getParent()));
	}

	/** The colour a pay method's row shows. */
	private static int colour(CommonPayMethodActivity method, int row) {
		return ((GradientDrawable) method.findViewById(row).getBackground().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void eachPayMethodSaysWhatItIsAndTheChosenOneShows() throws Exception {
		CommonPayMethodActivity method = PaySession.pay("0017000001", "12.34", R.id.rd_pay_weixin);
		assertEquals(getString(R.string.title_pay_by_bank_card), Screens.words(method.findViewById(R.id.rd_bank_card_lay)));
		assertEquals(getString(R.string.title_pay_by_vip_card), Screens.words(method.findViewById(R.id.rd_prepay_card_lay)));
		assertEquals(getString(R.string.title_pay_by_weixin), Screens.words(method.findViewById(R.id.rd_pay_weixin_lay)));
		int chosen = colour(method, R.id.rd_pay_weixin_lay);
		assertNotEquals(chosen, colour(method, R.id.rd_bank_card_lay));
		Screens.tap(method, R.id.rd_bank_card);
		assertEquals(chosen, colour(method, R.id.rd_bank_card_lay));
		assertNotEquals(chosen, colour(method, R.id.rd_pay_weixin_lay));
	}

	@Test
	public void onAPhoneWithNfcThePrepaidRowIsNfcPay() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Robolectric.buildActivity(GuideActivity.class).setup(); // the app's start notes that the phone has NFC
		CommonPayMethodActivity method = PaySession.pay("0017000001", "12.34", R.id.rd_prepay_card);
		assertEquals(getString(R.string.title_pay_by_nfc_pay), Screens.words(method.findViewById(R.id.rd_prepay_card_lay)));
		PaySession.next(method, CommonPayConfirmActivity.class); // the NFC order, not the prepaid card's balance query
	}

	@Test
	public void backSendsTheCancelResultToThisAppAlone() throws Exception {
		CommonPayMethodActivity method = PaySession.pay("0017000001", "12.34", R.id.rd_pay_weixin);
		method.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("jfsdk_result", sent.get(sent.size() - 1).getAction());
		assertEquals(method.getPackageName(), sent.get(sent.size() - 1).getPackage());
	}

	@Test
	public void weChatShowsTheOrdersCode() throws Exception {
		CommonPayMethodActivity method = PaySession.pay("0017000001", "12.34", R.id.rd_pay_weixin);
		WeChatScanPayActivity weChat = Robolectric.buildActivity(WeChatScanPayActivity.class,
				PaySession.next(method, WeChatScanPayActivity.class)).setup().get();
		ImageView code = (ImageView) weChat.findViewById(R.id.wxcodeImg);
		Screens.until(() -> code.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 256);
		Bitmap picture = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		String orderId = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
		assertEquals("00", session.server.orderStatus(orderId));
		assertTrue(((TextView) weChat.findViewById(R.id.wxhintTv)).getText().toString().startsWith("此订单将在"));
		ImageLoader.getInstance().destroy(); // ends the loader's threads
	}

	@Test
	public void wrongPinAndEmptyAmountAreRefused() throws Exception {
		CommonPayConfirmActivity confirm = swipe("12.34");
		((EditText) confirm.findViewById(R.id.et_password)).setText("654321");
		confirm.findViewById(R.id.btn_confirm).performClick();
		PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class));
		assertEquals("密码错误", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(session.server.transactions().isEmpty());
		assertEquals(100000, session.server.bankCardBalance(PaySession.CARD));

		PayInfo payInfo = new PayInfo();
		payInfo.setMerchantId("0017000001");
		payInfo.setProductId("0000000000");
		payInfo.setOrderDesc("%E6%94%B6%E6%AC%BE");
		payInfo.setTransactAmount("");
		CommonPayMethodActivity method = Robolectric.buildActivity(CommonPayMethodActivity.class,
				new Intent().putExtra("payInfo", payInfo)).setup().get();
		method.findViewById(R.id.btn_pay).performClick();
		PaySession.await(method);
		assertNull(shadowOf(method).getNextStartedActivity());
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
	}
}
