/*
 * Robolectric tests drive the bank-card transfer screen against a local StubServer that holds one
 * logged-in user. setUp starts the server and publishes its URL through the ServerSetting system
 * property before logging in and building the screen, because both of those reach the server;
 * tearDown undoes both steps. The helpers type the card numbers, hand bank and branch picks back
 * as activity results, choose province and city from dialogs, and press next, returning whatever
 * screen it started. The tests check the order passed to the pay-method screen, the payee history
 * after two account-paid transfers, and two refusals.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A transfer to someone's bank card: card, bank and branch, name and amount, on to the pay-method step; the history lists paid payees. */
@RunWith(RobolectricTestRunner.class)
public class TransferAmountActivityTest {
	private StubServer server;
	private TransferAmountActivity transfer;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser("13800000001", "abc123", "张三", "3", "110101199001011234", "01", "");
		// Set before logIn and the activity build so that both talk to this stub.
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn("13800000001", "abc123");
		// as the menu opens it (CommonUtil)
		transfer = Robolectric.buildActivity(TransferAmountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TransferAmountActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		// Cleared so a later test in the same JVM does not reach a stopped server.
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private void cards(String cardNo, String confirm) throws Exception {
		type(transfer, R.id.et_card_number, cardNo);
		type(transfer, R.id.et_card_number_confirm, confirm);
		// Typing the number starts a bank lookup that fills et_card_bank; waiting here lets it
		// finish before the caller asserts or taps.
		Screens.await(transfer);
	}

	/** Taps the row, which opens a picker for a result, and feeds the pick back. */
	private void pick(int row, int requestCode, String id, String name) {
		transfer.findViewById(row).performClick();
		// The request code tells the bank picker (999) from the branch picker (998), so a tap on
		// the wrong row fails here.
		IntentForResult picker = shadowOf(transfer).getNextStartedActivityForResult();
		assertEquals(requestCode, picker.requestCode);
		BankInfo picked = new BankInfo();
		picked.setBankId(id);
		picked.setBankName(name);
		// The screen reads the pick as a BankInfo under the "result" extra.
		shadowOf(transfer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", picked));
	}

	/** Taps the row and picks the item from the dialog it shows. */
	private void choose(int row, int item) {
		transfer.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs the handler the dialog click posted, so the chosen text (such as the city checked
		// on tv_card_city) is in place before the next row is used.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next(String name, String amount) {
		type(transfer, R.id.et_realName, name);
		type(transfer, R.id.et_amount, amount);
		transfer.findViewById(R.id.btn_next).performClick();
		// Null when next refused to go on, which the mismatch test relies on.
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
		// Expected remark: payee name, an empty field, the picked bank id and branch id,
		// comma-separated and ending in "|".
		assertEquals("李四,,102,102584000001|", order.getOrderRemark());
		assertEquals("6222020000000001", order.getOrderDesc());
		CommonPayMethodActivity method = Robolectric.buildActivity(CommonPayMethodActivity.class, started).setup().get();
		// The typed "100" reaches the pay-method screen formatted with two decimals.
		assertEquals("￥100.00", ((TextView) method.findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void theHistoryListsThePayeesOfPaidTransfers() throws Exception {
		server.setBalance("13800000001", 100000, 100000);
		for (String[] payee : new String[][] { { "6222020000000001", "李四" }, { "6228480000000002", "王五" } }) {
			cards(payee[0], payee[0]);
			// confirm chooses account payment on the pay-method screen opened from next's intent,
			// and accountPay completes that payment with the server.
			PaySession.accountPay(PaySession.confirm(next(payee[1], "100"), R.id.rd_account), server, null);
		}
		// Each "100" transfer takes 10000 off the balance, so 100000 − 2 × 10000 = 80000 is left;
		// amounts are held in hundredths.
		assertEquals(100000 - 2 * 10000, server.balance("13800000001"));

		transfer.findViewById(R.id.iv_card_history).performClick();
		Screens.await(transfer);
		RecvBankListActivity history = Screens.next(transfer, RecvBankListActivity.class);
		Adapter payees = ((ListView) history.findViewById(R.id.lv_recv_banks)).getAdapter();
		// One row per paid payee, so two rows here.
		assertEquals(2, payees.getCount());
		// Row 1 is the 王五 card, shown by its bank name and the last four digits of
		// 6228480000000002.
		assertEquals("中国农业银行", ((Map<?, ?>) payees.getItem(1)).get("bank_items_text"));
		assertEquals("尾号0002", ((Map<?, ?>) payees.getItem(1)).get("bank_items_no"));
	}

	@Test
	public void mismatchedNumbersOrACardOfNoKnownBankGoNoFurther() throws Exception {
		cards("6222020000000001", "6222020000000002");
		// A confirmation number that differs from the card number blocks next and shows the
		// mismatch toast.
		assertNull(next("李四", "100"));
		assertEquals(transfer.getString(R.string.msg_error_recv_bank_account_not_match), ShadowToast.getTextOfLatestToast());

		// No bank is found for this number, so the bank field stays empty and next stops on the
		// empty-bank check.
		cards("6000000000000001", "6000000000000001");
		assertNull(next("李四", "100"));
		assertEquals("开户银行不能为空", ShadowToast.getTextOfLatestToast());
	}
}
