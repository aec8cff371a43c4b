/*
 * Bluetooth implementation of ICommunication that hands connection and APDU exchange to the static
 * BlueToothApi and shares the connection type through BlueToothConfig. It also keeps a
 * PN-to-connection-type table: init loads the cached copy, downloadNetParams merges freshly
 * downloaded entries and writes the table back, and setConnFromConfig applies an entry to the
 * shared connection type. init sets the context that downloadNetParams needs before it can write
 * the cache.
 */
package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.cylalix.audio.manage.util.ReflectUtils;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.util.ConfigUtils;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.comm.inter.ICommunication;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 蓝牙CCID读卡器：连接、透传APDU；按设备PN保存的蓝牙参数(连接类型)。
 * 网络参数格式: &lt;btConfig deviceType="P20071241" connType="1"/&gt;...
 */
public class BlueToothManage<T, V, D> implements ICommunication<Boolean, Context, Object> {
	private static final String TAG = "BlueToothManage";
	private Context context;
	/** 设备PN -> 连接类型 */
	private HashMap<String, Integer> btParams = new HashMap<String, Integer>();

	@SuppressWarnings("unchecked")
	@Override
	public Boolean init(Context context, Object... args) {
		this.context = context;
		BlueToothConfig.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Object cached = ConfigUtils.readConfig(context, ConfigUtils.MOBILECONFIGS);
		// Any cached object that is not a HashMap is ignored and the table starts empty.
		if (cached instanceof HashMap) {
			btParams = (HashMap<String, Integer>) cached;
		}
		return BlueToothConfig.mBluetoothAdapter != null;
	}

	@Override
	public boolean connect(Object device) {
		return BlueToothApi.connectDevice((BluetoothDevice) device, BlueToothConfig.getBtConnType());
	}

	@Override
	public boolean disConnect() {
		return BlueToothApi.disconnectDevice();
	}

	/**
	 * 终止当前命令并发送取消命令；读卡器以10字节0x81停止帧应答为成功
	 */
	@Override
	public boolean cancel() {
		BlueToothApi.cancel();
		// transCommand is called with no command and the last flag true, waiting up to 3000 ms;
		// success needs exactly 10 bytes with first byte 0x81, so an empty or longer reply counts
		// as failure.
		byte[] response = new byte[300];
		int length = BlueToothApi.transCommand(null, 0, response, 3000, true);
		return length == 10 && response[0] == (byte) 0x81;
	}

	@Override
	public int transCommand(byte[] input, int inputLength, byte[] output, long timeOut) {
		return BlueToothApi.transCommand(input, inputLength, output, timeOut, false);
	}

	@Override
	public Object callMethod(Object[] args) {
		Object result = null;
		// Expects exactly four elements, cast to String, Object, Object[] and Class[]; any other
		// shape or a reflection failure yields null.
		if (args != null && args.length == 4) {
			try {
				result = ReflectUtils.callMethod((String) args[0], args[1], (Object[]) args[2], (Class[]) args[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean checkBTParamsExistingState(String deviceType) {
		return btParams.containsKey(deviceType);
	}

	/**
	 * 解析网络下载的蓝牙参数并保存；解析失败返回false
	 */
	public boolean downloadNetParams(String params) {
		HashMap<String, Integer> parsed = new HashMap<String, Integer>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// The fragment is wrapped in one root element so a run of sibling btConfig elements
			// forms a well-formed document.
			parser.setInput(new StringReader("<btConfigs>" + params + "</btConfigs>"));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "btConfig".equals(parser.getName())) {
					// A missing or non-numeric connType throws and rejects the whole download; a
					// repeated deviceType keeps its last value.
					parsed.put(parser.getAttributeValue(null, "deviceType"),
							Integer.valueOf(parser.getAttributeValue(null, "connType")));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Merged only after the entire fragment has parsed, so a failure leaves the table
		// unchanged; existing PNs are overwritten.
		btParams.putAll(parsed);
		if (context != null && ConfigUtils.isCheckedDir(context)) {
			ConfigUtils.cacheConfig(context, btParams, ConfigUtils.MOBILECONFIGS);
		}
		return true;
	}

	/**
	 * 按设备PN的参数设置连接类型(低4位)，保留连接方式
	 */
	private void setConnFromConfig(String deviceType) {
		Integer connType = btParams.get(deviceType);
		if (connType != null) {
			// Keeps the high nibble (connection way) and replaces the low one: current 0x61 with
			// stored type 2 gives 0x62.
			BlueToothConfig.setBtConnType((BlueToothConfig.getBtConnType() & 0xf0) | (connType & 0x0f));
		}
		Log.d(TAG, deviceType + "的连接类型:" + BlueToothConfig.getBtConnType());
	}
}
