package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A transfer to someone's bank card from the home tab's icon: card, bank and branch, name and amount, on to the
 * pay-method step; paid by card, the server naming the card's holder; the history lists paid payees.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferAmountActivityTest {
	private PaySession session;
	private StubServer server;
	private TransferAmountActivity transfer;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
		server = session.server;
		transfer = PaySession.fromHome("转账汇款", TransferAmountActivity.class);
	}

	@After
	public void tearDown() {
		session.stop();
	}

	private void cards(String cardNo, String confirm) throws Exception {
		type(transfer, R.id.et_card_number, cardNo);
		type(transfer, R.id.et_card_number_confirm, confirm);
		Screens.await(transfer);
	}

	/** Taps the row, which opens a picker for a result, and feeds the pick back. */
	private void pick(int row, int requestCode, String id, String name) {
		transfer.findViewById(row).performClick();
		IntentForResult picker = shadowOf(transfer).getNextStartedActivityForResult();
		assertEquals(requestCode, picker.requestCode);
		BankInfo picked = new BankInfo();
		picked.setBankId(id);
		picked.setBankName(name);
		shadowOf(transfer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", picked));
	}

	/** Taps the row and picks the item from the dialog it shows. */
	private void choose(int row, int item) {
		transfer.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next(String name, String amount) {
		type(transfer, R.id.et_realName, name);
		type(transfer, R.id.et_amount, amount);
		transfer.findViewById(R.id.btn_next).performClick();
		return shadowOf(transfer).getNextStartedActivity();
	}

	@Test
	public void theChosenBankAndBranchReachTheOrder() throws Exception {
		cards("6222020000000001", "6222020000000001");
		assertEquals("中国工商银行", ((TextView) transfer.findViewById(R.id.et_card_bank)).getText().toString());
		pick(R.id.relativeLayout3, 999, "102", "中国工商银行");
		choose(R.id.relativeLayout31, 2); // 广东省
		choose(R.id.relativeLayout32, 1); // 深圳市
		assertEquals("深圳市", ((TextView) transfer.findViewById(R.id.tv_card_city)).getText().toString());
		pick(R.id.relativeLayout33, 998, "102584000001", "中国工商银行深圳分行");

		Intent started = next("李四", "100");
		assertEquals(CommonPayMethodActivity.class.getName(), started.getComponent().getClassName());
		PayInfo order = (PayInfo) started.getSerializableExtra("payInfo");
		assertEquals("李四,,102,102584000001|", order.getOrderRemark());
		assertEquals("6222020000000001", order.getOrderDesc());
		CommonPayMethodActivity method = Robolectric.buildActivity(CommonPayMethodActivity.class, started).setup().get();
		assertEquals("￥100.00", ((TextView) method.findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void anotherBankChosenAfterABranchDropsThatBranchFromTheOrder() throws Exception {
		cards("6222020000000001", "6222020000000001");
		pick(R.id.relativeLayout3, 999, "102", "中国工商银行");
		choose(R.id.relativeLayout31, 2); // 广东省
		choose(R.id.relativeLayout32, 1); // 深圳市
		pick(R.id.relativeLayout33, 998, "102584000001", "中国工商银行深圳分行");
		pick(R.id.relativeLayout3, 999, "103", "中国农业银行");

		PayInfo order = (PayInfo) next("李四", "100").getSerializableExtra("payInfo");
		assertEquals("李四,,103,103|", order.getOrderRemark());
	}

	@Test
	public void theHistoryListsThePayeesOfTransfersPaidByCard() throws Exception {
		for (String[] payee : new String[][] { { "6222020000000001", "李四" }, { "6228480000000002", "王五" } }) {
			cards(payee[0], payee[0]);
			CommonPayConfirmActivity confirm = PaySession.payByCard(next(payee[1], "100"), PaySession.PIN).get();
			assertEquals("张三", ((TextView) confirm.findViewById(R.id.et_card_name)).getText().toString());
			assertEquals("110101199001011237", ((TextView) confirm.findViewById(R.id.et_card_iden)).getText().toString());
			assertEquals(confirm.getString(R.string.msg_success_pay),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertEquals(100000 - 2 * 10000, server.bankCardBalance(PaySession.CARD));
		assertEquals(2, server.transactions().size());

		transfer.findViewById(R.id.iv_card_history).performClick();
		Screens.await(transfer);
		RecvBankListActivity history = Screens.next(transfer, RecvBankListActivity.class);
		Adapter payees = ((ListView) history.findViewById(R.id.lv_recv_banks)).getAdapter();
		assertEquals(2, payees.getCount());
		assertEquals("中国农业银行", ((Map<?, ?>) payees.getItem(1)).get("bank_items_text"));
		assertEquals("尾号0002", ((Map<?, ?>) payees.getItem(1)).get("bank_items_no"));
	}

	/** The message of the alert the pay screen shows once the server refused (it comes on a thread of its own). */
	private static String refusal(String expected) throws Exception {
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aWrongPinOrAnAmountAboveTheCardsBalanceIsRefused() throws Exception {
		cards("6222020000000001", "6222020000000001");
		ActivityController<CommonPayConfirmActivity> first = PaySession.payByCard(next("李四", "100"), "654321");
		assertEquals("密码错误", refusal("密码错误"));
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // closes the pay screen
		Screens.until(() -> first.get().isFinishing());
		first.pause().stop().destroy();
		PaySession.payByCard(next("李四", "1000.01"), PaySession.PIN);
		assertEquals("余额不足", refusal("余额不足"));
		assertEquals(100000, server.bankCardBalance(PaySession.CARD));
		assertEquals(0, server.transactions().size());
	}

	@Test
	public void mismatchedNumbersOrACardOfNoKnownBankGoNoFurther() throws Exception {
		cards("6222020000000001", "6222020000000002");
		assertNull(next("李四", "100"));
		assertEquals(transfer.getString(R.string.msg_error_recv_bank_account_not_match), ShadowToast.getTextOfLatestToast());

		cards("6000000000000001", "6000000000000001");
		assertNull(next("李四", "100"));
		assertEquals("开户银行不能为空", ShadowToast.getTextOfLatestToast());
	}
}
