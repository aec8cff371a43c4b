/*
 * Runs BLScaner against Robolectric's shadow Bluetooth adapter. Each test enables or disables the
 * adapter, starts a scan with impl as listener, and fakes discoveries by broadcasting
 * ACTION_FOUND. impl records each callback's device and result flag in results, so the tests can
 * count reports and read the device back. One test checks that duplicate MACs and nameless devices
 * are dropped and that stopping the scan ends reporting; the other checks the callback given when
 * Bluetooth is off.
 */
package com.rennemex.bl.scaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.vallanor.impay.cswiper.SwipeController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Reader discovery as the pay screen runs it: found devices come once each and their name prefix gives the type. */
@RunWith(RobolectricTestRunner.class)
public class BLScanerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
	private final List<Object[]> results = new ArrayList<Object[]>();
	/**
	 * Only device and result are kept; the enable argument is ignored.
	 */
	private final BLScaner.ISwiperImpl impl = new BLScaner.ISwiperImpl() {
		public void onLeScan(BluetoothDevice device, boolean enable, boolean result) {
			results.add(new Object[] { device, result });
		}
	};

	@Before
	public void enable() {
		// Each test starts with Bluetooth on; the off case switches it back itself.
		shadowOf(bt).setEnabled(true);
	}

	private void found(String mac, String name) {
		BluetoothDevice device = bt.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		// The scanner hears of discoveries only through this broadcast, which carries the device
		// as EXTRA_DEVICE.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Broadcast receivers run on the main looper, which Robolectric holds until it is idled,
		// so results is up to date after this call.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFoundReaderIsReportedOnceAndMappedToItsType() {
		BLScaner scaner = new BLScaner(context);
		scaner.setScan(true, impl);
		found("00:11:22:33:44:55", "MY-000123");
		found("00:11:22:33:44:55", "MY-000123");
		// The same MAC again, then a device with no name: neither may add a report.
		found("00:11:22:33:44:66", null);

		assertEquals(1, results.size());
		BluetoothDevice device = (BluetoothDevice) results.get(0)[0];
		// The reported name maps to SwipeType 8210 through SwipeController's name-to-type lookup.
		assertEquals(8210, SwipeController.getSwipeBeginBuleToothNameForType(context, device.getName()).get(0)
				.get("SwipeType"));

		scaner.setScan(false, null);
		// After setScan(false), this discovery must not reach results.
		found("00:11:22:33:44:77", "BJ0001");
		assertEquals(1, results.size());
	}

	@Test
	public void withBluetoothOffTheScanSaysSo() {
		shadowOf(bt).setEnabled(false);
		new BLScaner(context).setScan(true, impl);
		assertEquals(1, results.size());
		assertNull(results.get(0)[0]);
		assertFalse((Boolean) results.get(0)[1]);
	}
}
