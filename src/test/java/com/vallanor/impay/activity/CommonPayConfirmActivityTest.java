package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dralero.mpos.bluetooth.ImprovedBluetoothDevice;
import com.itron.protol.android.ItronDevice;
import com.vallanor.impay.ui.rennemex.R;
import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The confirm screen's payments by reader family (audio chip card with the host's answer written back, Bluetooth with
 * the PIN typed in the app or keyed on the reader, the one-call read).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPayConfirmActivityTest {
	private PaySession session;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void chipCardPaymentWritesTheHostAnswerBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit().putInt("device_type", 8193).commit();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		CommonPayConfirmActivity confirm = PaySession.confirm("0017000001", "12.34", R.id.rd_bank_card);
		ItronDevice.present(PaySession.CARD, PaySession.CARD + "=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", null);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		PaySession.idleUntil(() -> confirm.findViewById(R.id.et_password).isShown());
		Screens.type(confirm, R.id.et_password, PaySession.PIN);
		confirm.findViewById(R.id.btn_confirm).performClick();
		PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class));
		assertEquals(100000 - 1234, session.server.bankCardBalance(PaySession.CARD));
		String orderId = session.server.transactions().get(0)[4];
		Screens.until(() -> session.server.icWriteBack(orderId) != null);
		assertEquals("9F2608A1B2C3D4E5F607188A023030", session.server.icWriteBack(orderId));
	}

	/** Chooses the reader on the settings screen, opens the pay screen with Bluetooth on and taps the reader found by that name. */
	private static CommonPayConfirmActivity payByBluetooth(String entry, String name) throws Exception {
		PaySession.chooseReader(entry);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CommonPayConfirmActivity confirm = PaySession.confirm("0017000001", "12.34", R.id.rd_bank_card);
		PaySession.tapReader(confirm, name);
		return confirm;
	}

	@Test
	public void bluetoothReaderTakesThePinTypedInTheApp() throws Exception {
		ConnectDevice.present(PaySession.CARD, PaySession.CARD + "=2512101", null, "2512", null);
		CommonPayConfirmActivity confirm = payByBluetooth("德利蓝牙刷卡器", "DL-P27");
		PaySession.idleUntil(() -> confirm.findViewById(R.id.et_password).isShown());
		Screens.type(confirm, R.id.et_password, PaySession.PIN);
		confirm.findViewById(R.id.btn_confirm).performClick();
		PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class));
		assertEquals(100000 - 1234, session.server.bankCardBalance(PaySession.CARD));
	}

	@Test
	public void pinKeyedOnTheReaderGoesUpAsItsBlock() throws Exception {
		ImprovedBluetoothDevice.present(PaySession.CARD, PaySession.CARD + "=2512101", null, "2512", null, PaySession.PIN);
		// any Bluetooth entry: the reader found decides the type (ST, 8211)
		CommonPayConfirmActivity confirm = payByBluetooth("握奇蓝牙刷卡器", "ST-0001");
		PaySession.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class));
		assertEquals(100000 - 1234, session.server.bankCardBalance(PaySession.CARD));
	}

	@Test
	public void oneCallReaderSendsCardAndPinInOnePacket() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PaySession.chooseReader("艾创音频刷卡器(EA)");
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		CommonPayConfirmActivity confirm = PaySession.confirm("0017000001", "12.34", R.id.rd_bank_card);
		ItronDevice.present(PaySession.CARD, PaySession.CARD + "=2512101", null, "2512", null, PaySession.PIN);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		PaySession.idleUntil(() -> confirm.actionThread != null);
		PaySession.await(confirm);
		PaySession.next(confirm, PaySuccessActivity.class);
		assertEquals(100000 - 1234, session.server.bankCardBalance(PaySession.CARD));
	}
}
