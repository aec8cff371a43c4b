// Stand-in for the YF (Yifeng) mPOS SDK entry YFMPos (vendor device SDK core, absent): runs its requests to the reader over the in-tree BluetoothDeviceComm and answers its listeners on the main thread.
package com.torsarel.mpos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsarel.mpos.bt.device.BluetoothDeviceComm;
import com.torsarel.mpos.exception.MPOSException;
import com.torsarel.mpos.listener.ErrorListener;
import com.torsarel.mpos.listener.OpenBluetoothDeviceListener;
import com.torsarel.mpos.listener.ReaderListeners;
import com.torsarel.mpos.listener.SetListeners;

public class YFMPos {
	/** Resets the reader. */
	public static final int CMD_RESET = 0x0101;
	/** Reads a device data item by its tag (9FFF KSN, 9FFE PSAM number). */
	public static final int CMD_GET_DEVICE_DATA = 0x0105;
	/** Hands the issuer's answer (TLV) to the chip; the answer holds DF75, the card's result. */
	public static final int CMD_ONLINE_DATA = 0x0507;

	private static YFMPos instance;

	private final BluetoothDeviceComm deviceComm;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private YFMPos(Context context) {
		deviceComm = new BluetoothDeviceComm(context);
	}

	public static synchronized YFMPos getInstance(Context context) {
		if (instance == null) {
			instance = new YFMPos(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public DeviceComm getDeviceComm() {
		return deviceComm;
	}

	public void connect(DeviceInfo deviceInfo, OpenBluetoothDeviceListener listener) {
		deviceComm.connect(deviceInfo, listener);
	}

	public boolean connected() {
		return deviceComm.connected();
	}

	public void close() {
		deviceComm.close();
	}

	public void reset(final SetListeners.ResetListener listener) {
		deviceComm.cancel();
		request(CMD_RESET, null, listener, new Answer() {
			public void on(byte[] body) {
				listener.onResetSuccess();
			}
		});
	}

	/** Reads the data item tag; the listener gets its bytes (the reader answers: 2-byte little-endian length, then the data). */
	public void getDeviceData(int tag, int offset, final ReaderListeners.GetDeviceDataListener listener) {
		byte[] body = new byte[]{(byte) (tag >> 8), (byte) tag, (byte) offset, (byte) (offset >> 8)};
		request(CMD_GET_DEVICE_DATA, body, listener, new Answer() {
			public void on(byte[] body) {
				int len = body == null || body.length < 2 ? 0 : Math.min(body.length - 2, (body[0] & 0xFF) | ((body[1] & 0xFF) << 8));
				byte[] data = new byte[len];
				if (len > 0) {
					System.arraycopy(body, 2, data, 0, len);
				}
				listener.onGetDeviceDataSuccess(data);
			}
		});
	}

	public void onlineDataProcess(byte[] data, final SetListeners.PBOCOnlineDataProcessListener listener) {
		request(CMD_ONLINE_DATA, data, listener, new Answer() {
			public void on(byte[] body) {
				listener.onWriteProcessSuccess(body == null ? new byte[0] : body);
			}
		});
	}

	private interface Answer {
		void on(byte[] body);
	}

	/** Sends the request on a worker thread; the answer or the error goes to the main thread. */
	private void request(final int cmd, final byte[] body, final ErrorListener listener, final Answer answer) {
		new Thread() {
			public void run() {
				try {
					final byte[] result = deviceComm.execute(PackageBuilder.syn(cmd, body)).getBody();
					mainHandler.post(new Runnable() {
						public void run() {
							answer.on(result);
						}
					});
				} catch (final MPOSException e) {
					mainHandler.post(new Runnable() {
						public void run() {
							listener.onError(e.getErrorCode(), e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
