/*
 * Connects an external device over audio or Bluetooth and works out the part number to use for it.
 * For audio, a marker file (fail.xml) remembers a failed attempt, so later calls either stop or
 * ask the user through a system dialog and then retry. Bluetooth MAC addresses are matched against
 * hex ranges in btdevice.xml. That file is first copied from the assets, then replaced from the
 * server when the server copy has a higher version. Missing parameters are fetched over HTTP only
 * when allowOnlineInteraction is true and a network is connected. All state is static and shared
 * by every caller.
 */
package com.cylalix.adiplugins;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.vallanor.impay.https.ServerSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ADIPlugin {
	
	static String TAG = "ADIPlugin";
	/**
	 * One receiver instance is shared, and each call to registeDialogBroadCast registers this same
	 * object again.
	 */
	static BroadcastReceiver dialogReceiver = new DialogReceiver();
	/**
	 * These three URL fields are mutable: any public method given a non-null url overwrites its
	 * field, and later calls given null reuse the last value.
	 */
	private static String queryParamUrl = "http://203.0.113.10:5001/DeviceConfigsServer/queryParam";
	private static String uploadUnsupportPhoneUrl = "http://203.0.113.10:5001/DeviceConfigsServer/uploadUnsupportPhone";
	private static String queryBtAddressUrl = "http://203.0.113.10:5001/DeviceConfigsServer/queryBtAddress";
	private static DialogInterface.OnKeyListener keyListener = new DialogKeyListener();

	/**
	 * Read by connectAudioDevice as the user's choice once isChanged turns true; true means retry,
	 * and it is reset to false after use.
	 */
	public static boolean flag = false;
	/**
	 * Volatile so that the polling loop in connectAudioDevice sees a write made on another thread.
	 */
	public static volatile boolean isChanged = false;
	/**
	 * Holds the local btdevice.xml text read by the last getBtPnFromMac call, so its version can
	 * be compared with the server copy.
	 */
	private static String btDeviceXmlContent = "";
	private static boolean allowOnlineInteraction = false;
	/**
	 * Result of the latest audioAutoFit. It is static, so a nested retry call leaves its result
	 * here for the outer call to read.
	 */
	private static boolean audioConnected = false;
	private static String audioDevicePN = "D20063240";

	/**
	 * Builds a dialog that cannot be cancelled, using the application context. Its buttons get
	 * their own listeners, each given the caller's context.
	 */
	static void showRetryDialog(Context context) {
		Log.e(TAG, "show dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(context.getApplicationContext())
				.setTitle("提示")
				.setOnKeyListener(keyListener).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("上次音频连接失败，是否重试连接？");
		builder.setPositiveButton("确定", new DialogPositiveListener(context));
		builder.setNegativeButton("取消", new DialogNegativeListener(context));
		AlertDialog dialog = builder.create();
		// A system-alert window type lets the dialog appear without an activity; Android requires
		// the overlay permission for this window type.
		dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean connectAudioDevice(AndroidDeviceApi<?, ?, ?> device,
			Context context, boolean dialogFlag) {
		try {
			AudioManager audioManager = (AudioManager) device.getDelegate();
			String audioPN = getAudioDevicePN();
			Log.e(TAG, "设备型号:" +  Build.MODEL);
			String filesDir = context.getApplicationContext().getFilesDir()
					.getAbsolutePath();
			// The marker file's existence alone records that the previous audio connection failed;
			// its content is never read.
			final File file = new File(filesDir + "/fail.xml");
			if (file.exists()) {
				if (dialogFlag) {
					Log.d(TAG, "检测到上次连接失败，弹出提示框");
					registeDialogBroadCast(context);
					// Registration has to come before the broadcast so that the receiver is
					// listening when the "Dialog" intent is sent.
					context.sendBroadcast(new Intent("Dialog"));
					// wait until one of the dialog buttons has been pressed
					while (!isChanged) {
						Thread.sleep(10);
					}
					// Cleared at once so that the next dialog round waits again.
					isChanged = false;

					if (!flag) {
						Log.d(TAG, "choose cancel");
						return false;
					}
					if (flag) {
						Log.d(TAG, "choose confirm");
						// Deleting the marker before recursing makes the nested call take the
						// normal connection path instead of asking again.
						file.delete();
						flag = false;
						// The nested call's return value is not used; the outcome below comes from
						// audioConnected, which the nested call sets.
						connectAudioDevice(device, context, dialogFlag);
					}
				} else {
					Log.d(TAG, "检测到上次连接失败，不再进行连接尝试");
					return false;
				}
			} else {
				// Parameters are downloaded only when none are stored locally for this PN and
				// online interaction is allowed.
				if (audioManager.checkAudioParamsExistingState(audioPN)) {
					Log.d(TAG, "本地有参数");
				} else {
					Log.d(TAG, "本地无参数");
					if (isAllowOnlineInteraction()) { // 如果允许进行与服务器的交互，则进行如下操作
						// 联网获取参数
						if (isNetworkAvailable(context)) { // 联网获取参数,1 为音频参数
							Log.d(TAG, "准备从网络获取参数");
							String paramsString = paramsDownload("1", "http://203.0.113.10:5001/DeviceConfigsServer/queryParam");
							// A response counts as usable only if its text mentions the current
							// audio PN; an empty response from a failed download is skipped here.
							if (paramsString!=null && paramsString.contains(audioPN)) {
								Log.d(TAG, "网络下载参数成功,准备更新到本地");
								boolean res = audioManager
										.downloadNetParams(paramsString);
								Log.d(TAG, "音频参数设置给ADI是否成功："+res);
							} else {
								Log.d(TAG, "网络上未找到参数");
							}
						}
					}
				}
				// 将参数设置给ADI实例
				Log.d(TAG, "准备进行音频连接");
				audioManager.initAudioResource();
				audioConnected = audioManager.audioAutoFit(audioPN);
			}
			
			if (!audioConnected) {
				// Creating the marker makes the next call either return false at once or show the
				// retry dialog, depending on dialogFlag.
				file.createNewFile();
				Log.d(TAG, "连接失败");
				
				if (ADIPlugin.isAllowOnlineInteraction()) {
					// The upload thread is given only the PN and runs without being joined, so the
					// return value does not wait for it.
					new BtAddressUploadThread(audioPN).start();
				}
			}

			if (audioConnected) {
				Log.d(TAG, "音频连接成功");
				return true;
			} else {
				Log.d(TAG, "音频连接失败");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "音频连接出现异常");
		}
		return false;
	}
	
	/**
	 * A missing NetworkInfo for a type counts as not connected; true if Wi-Fi or mobile data
	 * reports CONNECTED.
	 */
	private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean wifiFlag = false;
        boolean gprsFlag = false;

        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                wifiFlag = true;
            }
        }
        Log.d(TAG, "wifi是否连接：" + String.valueOf(wifiFlag));
        info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                gprsFlag = true;
            }
        }
        Log.d(TAG, "gprs是否连接：" + String.valueOf(gprsFlag));
        
        return wifiFlag || gprsFlag ;
    }
	
	/**
	 * Returns the body as a string, or "" on any failure, including a non-2xx status, since
	 * BasicResponseHandler throws in that case.
	 */
	public static String paramsDownload(String type, String url) {
		if (url != null) {
			queryParamUrl = url; // 如果传入新的url，则修改默认的URL
		}
		String response = "";
		
		String phoneType = Build.MODEL;
		Log.d(TAG, "phone type: " + phoneType);

		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);
		HttpUriRequest request = null;
		try {
			// Only the model is URL-encoded; type is appended as given, and the callers pass "1"
			// for audio and "2" for Bluetooth.
			String uriString = queryParamUrl + "?type=" + type + "&model="
					+ URLEncoder.encode(phoneType, "utf-8");
			HttpGet get = new HttpGet(ServerSetting.apply(uriString));
			request = get;

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			response = httpclient.execute(request, responseHandler);
			// With no declared charset the response handler decodes as ISO-8859-1, so turning it
			// back into those bytes and decoding as UTF-8 recovers UTF-8 text such as Chinese
			// characters.
			response = new String(response.getBytes("ISO-8859-1"), "utf-8");
			Log.d(TAG, "connect server success.");
		} catch (Exception e) {
			Log.d(TAG, "connect server fail.");
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the connection on both success and failure; a new
			// client is built per call.
			httpclient.getConnectionManager().shutdown();
		}

		return response;
	}
	
	private static boolean btDeviceXmlExists(Context context) {
		String filesDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		// This path is the app files directory, which is where openFileOutput writes btdevice.xml.
		String filePath = filesDirPath + "/btdevice.xml";
		System.out.println("path:" + filePath);
		File file = new File(filePath);
		return file.exists();
	}

	private static void saveBtDeviceXml(Context context, InputStream inputStream) throws IOException{
		// MODE_PRIVATE replaces any existing btdevice.xml rather than appending to it.
		FileOutputStream outputStream = context.openFileOutput("btdevice.xml", Context.MODE_PRIVATE);
		try {
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
		} finally {
			// The nested finally closes the input stream even if closing the output stream throws.
			try {
				outputStream.close();
			} finally {
				inputStream.close();
			}
		}
	}
	
	/**
	 * Returns "" when the file is missing or unreadable. Bytes are decoded with the platform
	 * default charset.
	 */
	private static String readBtDeviceXml(Context context) {
		String result = "";
		try {
			FileInputStream inputStream = context.openFileInput("btdevice.xml");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			outputStream.close();
			result = new String(outputStream.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null for null or blank input. Otherwise it returns one bean per device element, in
	 * document order. A from or to element is expected inside a device element, because the bean
	 * only exists after a device start tag.
	 */
	private static List<BtAddressBean> parseBtAddressList(String str) 
			throws IOException, XmlPullParserException {
		List<BtAddressBean> list = null;
		BtAddressBean btAdressBean = null;
		if (str == null || str.trim().length() == 0) {
			Log.d(TAG, "传入的String为空");
			return null;
		}
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlpull = factory.newPullParser();
		xmlpull.setInput(new StringReader(str));
		int eventType = xmlpull.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<BtAddressBean>();
				break;
			case XmlPullParser.START_TAG:
				if ("device".equals(xmlpull.getName())) {
					btAdressBean = new BtAddressBean();
					btAdressBean.setType(xmlpull.getAttributeValue(null, "type"));
				} else if ("from".equals(xmlpull.getName())) {
					// Advancing once moves to the TEXT event inside from, so getText returns the
					// hex bound.
					xmlpull.next();
					btAdressBean.setFrom(xmlpull.getText());
				} else if ("to".equals(xmlpull.getName())) {
					xmlpull.next();
					btAdressBean.setTo(xmlpull.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("device".equals(xmlpull.getName())) {
					// The bean is added only at the device end tag, after its from and to have
					// been filled.
					list.add(btAdressBean);
				}
				break;
			}
			eventType = xmlpull.next();
		}
		return list;
	}
	
	/**
	 * Bounds are parsed as hex and compared inclusively. For example, MAC value 0x001122334455
	 * lies in the range from 001122000000 to 0011223FFFFF. A null list gives false, and unparsable
	 * bounds throw NumberFormatException.
	 */
	private static boolean isMacInBtRanges(long btMacValue, 
			List<BtAddressBean> btAddressList) {
		boolean flag = false;
		if (btAddressList == null) {
			Log.d(TAG, "蓝牙列表为空");
			return flag;
		}
		for (BtAddressBean btAddressBean : btAddressList) {
			if ((btMacValue >= Long.parseLong(btAddressBean.getFrom(), 16)) 
					&& (btMacValue <= Long.parseLong(btAddressBean.getTo(), 16))) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Returns the type of the first range that holds the MAC, or null for a null MAC, a null
	 * context, or no match. A MAC that is not hex after removing colons throws
	 * NumberFormatException.
	 */
	public static String getBtPnFromMac(String mac, Context context, String url) {
		if (url != null) {
			queryBtAddressUrl = url; // 如果传入新的url，则修改默认的URL
		}
		Long macValue = null;
		if (mac != null) {
			if (context == null) {
				Log.d(TAG, "context is null");
				return null;
			}
			Context appContext = context.getApplicationContext();
			Log.d(TAG, "mac:" + mac);
			mac = mac.replaceAll(":", "");
			// For example, "00:11:22:33:44:55" becomes "001122334455", which is 73588229205 as a
			// long; 12 hex digits always fit.
			macValue = Long.parseLong(mac, 16); // 将字符串转换成16进制
			Log.d(TAG, "macValue:" + macValue);
			
			boolean existFlag = btDeviceXmlExists(appContext);// 检查default btdevice.xml是否存在
			Log.d(TAG, "btdevice.xml exist? " + existFlag);
			// Seeds the local copy from the assets only once; after that the local file, which may
			// have been updated from the server, is used.
			if (!existFlag) {
				InputStream inputStream = null;
				try {
					inputStream = appContext.getAssets().open("btMacSection/btdevice.xml");
					saveBtDeviceXml(appContext, inputStream);
					Log.d(TAG, "copy btdevice.xml from asset success!");
				} catch (IOException e) {
					Log.e(TAG, "copy btdevice.xml from asset failed!");
					e.printStackTrace();
				}
			}
			btDeviceXmlContent = readBtDeviceXml(appContext);
			List<BtAddressBean> btAddressList = null;
			try {
				btAddressList = parseBtAddressList(btDeviceXmlContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean macIncludeFlag = isMacInBtRanges(macValue, btAddressList);
			Log.d(TAG, "local List<BtAdressBean> includes macValue? " + macIncludeFlag);
			
			if (macIncludeFlag) {
				// When ranges overlap, the first matching bean in document order decides the type.
				for (BtAddressBean btAddressBean : btAddressList) {
					if ((macValue >= Long.parseLong(btAddressBean.getFrom(), 16)) 
							&& (macValue <= Long.parseLong(btAddressBean.getTo(), 16))) {
						return btAddressBean.getType();
					}
				}
			} else if (isAllowOnlineInteraction() && !macIncludeFlag) {
				Log.d(TAG, "get bt adress from net.");
				// fetchBtAddressFromNet returns "" on failure, so indexOf finds no tag, result
				// stays 0 and nothing is updated.
				String newBtDeviceXmlContent = fetchBtAddressFromNet();
				int result = 0;
				int netStart = newBtDeviceXmlContent.indexOf("<version>");
				int netEnd = newBtDeviceXmlContent.indexOf("</version>");
				// "<version>" is 9 characters long, so netStart + 9 is where the version text
				// starts.
				if (netStart >= 0 && netEnd >= netStart + 9) {
					String newBtDeviceVersion = newBtDeviceXmlContent.substring(netStart + 9, netEnd);
					int localStart = btDeviceXmlContent.indexOf("<version>");
					int localEnd = btDeviceXmlContent.indexOf("</version>");
					String localBtDeviceVersion = (localStart >= 0 && localEnd >= localStart + 9)
							? btDeviceXmlContent.substring(localStart + 9, localEnd) : "";
					
					// This compares strings character by character, not numerically; for example,
					// "2" against "1" gives 1, so the server file is saved.
					result = newBtDeviceVersion.compareTo(localBtDeviceVersion);
					Log.d(TAG, "localVersion:" + localBtDeviceVersion);
					Log.d(TAG, "netVersion:" + newBtDeviceVersion);
					Log.d(TAG, "localVersion compare to netVersion:" + result);
				}
				if (result > 0) {
					Log.d(TAG, "update local btdevice.xml.");
					InputStream newBtDeviceXmlInputStream = 
							new ByteArrayInputStream(newBtDeviceXmlContent.getBytes());
					try {
						saveBtDeviceXml(appContext, newBtDeviceXmlInputStream);
						// The server text is parsed only after it has been saved, so the local
						// file is replaced even if parsing then fails.
						btAddressList = parseBtAddressList(newBtDeviceXmlContent);
					} catch (Exception e) {
						e.printStackTrace();
						btAddressList = null;
					}
					if (isMacInBtRanges(macValue, btAddressList)) {
						Log.d(TAG, "net List<BtAdressBean> includes macValue.");
						for (BtAddressBean btAdressBean : btAddressList) {
							if ((macValue >= Long.parseLong(btAdressBean.getFrom(), 16)) 
									&& (macValue <= Long.parseLong(btAdressBean.getTo(), 16))) {
								return btAdressBean.getType();
							}
						}
					}
				}
			}
		}
		return null;
	}
	

	private static String fetchBtAddressFromNet() {
		String response = "";
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Uses shorter timeouts than paramsDownload (1.5 s to connect and 5 s to read, against 3 s
		// and 10 s) and sends no query parameters.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		HttpUriRequest request = null;
		try {
			HttpGet get = new HttpGet(ServerSetting.apply(queryBtAddressUrl));
			request = get;

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			response = httpclient.execute(request, responseHandler);
			response = new String(response.getBytes("ISO-8859-1"), "utf-8");
			Log.d(TAG, "connect server success.");
		} catch (Exception e) {
			Log.d(TAG, "connect server fail.");
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Reads the field named "target" declared on AndroidDeviceApi, then calls
	 * setConnFromConfig(String) declared on the target's runtime class; getDeclaredMethod does not
	 * search superclasses. Any reflective failure, or an exception inside the invoked method,
	 * gives false.
	 */
	private static boolean applyConnConfig(AndroidDeviceApi<?, ?, ?> device,
			String relateDevice) {
		try {
			Field targetField = AndroidDeviceApi.class.getDeclaredField("target");
			targetField.setAccessible(true);
			Object target = targetField.get(device);
			Method classKlass = target.getClass().getDeclaredMethod(
					"setConnFromConfig", String.class);
			classKlass.setAccessible(true);
			classKlass.invoke(target, relateDevice);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean setAdiBtPN(AndroidDeviceApi<?, ?, ?> device, String pn) {

		// The PN is stored in BlueToothConfig before the reflective call, so it stays set even
		// when applyConnConfig returns false.
		BlueToothConfig.setTargetDeviceType(pn);
		return applyConnConfig(device, pn);
	}

	/**
	 * Keeps the low 4 bits of the connection type and puts mode in the bits above them. For
	 * example, from type 0, mode 5 gives 80; from type 0x03, mode 6 gives 0x63, which is 99.
	 */
	private static boolean setBtConnectionMode(int mode) {
		try {
			int originType = BlueToothConfig.getBtConnType();
			originType &= 0x0f;
			originType += mode * 16;
			BlueToothConfig.setBtConnType(originType);
			Log.d(TAG, "最终选择的连接方式:" + BlueToothConfig.getBtConnType());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean connectBTDevice(AndroidDeviceApi<?, ?, ?> device,
			String mac, Context context) {
		BluetoothDevice bluetoothDevice = null;
		boolean connected = false;

		if (mac == null || mac.length() == 0)
			return connected;
		// getRemoteDevice throws IllegalArgumentException for a malformed address, and that
		// exception is not caught here.
		bluetoothDevice = BlueToothConfig.mBluetoothAdapter.getRemoteDevice(mac);
		if (bluetoothDevice == null) {
			Log.d(TAG, "无法找到MAC对应的设备");
			return connected;
		}
		// Resetting to 0 first makes the low bits start clean, so mode 5 gives type 80 until a PN
		// decides otherwise.
		BlueToothConfig.setBtConnType(0);
		setBtConnectionMode(5);// 暂时设置为默认连接方式
		BlueToothManage btManage = (BlueToothManage) device.getDelegate();
		String btPn = getBtPnFromMac(mac, context, null);
		Log.d(TAG, "get pn from Mac:" + btPn);
		if (btPn != null && btPn.trim().length() > 0) {
			// A PN containing "remain" leaves both the target PN and the mode 5 default untouched.
			if (btPn.contains("remain")) {
				Log.d(TAG, "not sure of PN,mac belongs to remain!");
			}else {
				if (btManage.checkBTParamsExistingState(btPn)) {
					Log.d(TAG, "There are btparams on SD card. Connect btdevice immediately!");
					setAdiBtPN(device, btPn);
				} else {
					Log.d(TAG, "There are no btparams on SD card");
					if (isAllowOnlineInteraction()) {
						Log.d(TAG, "prepare to search params through internet.");
						if (isNetworkAvailable(context)) {
							String btParams = paramsDownload("2", 
									"http://203.0.113.10:5001/DeviceConfigsServer/queryParam");
							Log.d(TAG, "bt param from net: " + btParams);
							// An empty string means the download failed; any non-empty body is
							// handed to downloadNetParams without checking its content.
							if (!"".equals(btParams)) {
								Log.d(TAG, "There is bt param on net.");
								btManage.downloadNetParams(btParams);
								setAdiBtPN(device, btPn);
							}
						} else {
							Log.d(TAG, "no internet avaliable currently!");
						}
						
					}
				}
				// The mode is chosen from the PN even when no parameters were found and setAdiBtPN
				// was never called.
				if (btPn.contains("71242")) {
					setBtConnectionMode(5);
				} else {
					setBtConnectionMode(6);
				}
			}
		} else {
			Log.d(TAG, "无法确定该mac对应的设备类型");
			Log.d(TAG, "device pn supposed to be P20071241");
			// Used when no PN can be derived from the MAC; it gets mode 6.
			setAdiBtPN(device, "P20071241");
			setBtConnectionMode(6);
		}
		// The connection is always attempted with whatever PN and mode the steps above left in
		// place.
		connected = device.connect(bluetoothDevice);
		if (connected) {
			Log.d(TAG, "蓝牙连接成功");
		} else {
			Log.d(TAG, "蓝牙连接失败");
		}
		return connected;
	}
	
	public static void registeDialogBroadCast(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Dialog");
		// Registering with no handler means the receiver's onReceive runs on the main thread.
		context.registerReceiver(dialogReceiver, intentFilter);
		return;
	}
	
	public static String getAudioDevicePN() {
		return audioDevicePN;
	}

	public static void setAudioDevicePN(String audioDevicePN) {
		ADIPlugin.audioDevicePN = audioDevicePN;
	}

	public static boolean isAllowOnlineInteraction() {
		return allowOnlineInteraction;
	}

	public static void setAllowOnlineInteraction(boolean allowOnlineInteraction) {
		ADIPlugin.allowOnlineInteraction = allowOnlineInteraction;
	}
	
	public static String uploadUnsupportPhone(String commType, String deviceType, String url) {
		if (url != null) {
			uploadUnsupportPhoneUrl = url;
		} 
		
		String model = Build.MODEL;
        String factory = Build.MANUFACTURER;
        String OSVersion = android.os.Build.VERSION.RELEASE;

		String response = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		HttpUriRequest request = null;
		try {
			String uriString = uploadUnsupportPhoneUrl + "?model=" + URLEncoder.encode(model, "utf-8")
					+ "&factory=" + URLEncoder.encode(factory, "utf-8") + "&OSVersion=" + URLEncoder.encode(OSVersion, "utf-8")
					+ "&commType=" + commType + "&deviceType=" + deviceType;
			HttpGet get = new HttpGet(ServerSetting.apply(uriString));
			request = get;

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			response = httpclient.execute(request, responseHandler);
			response = new String(response.getBytes("ISO-8859-1"), "utf-8");
			Log.d(TAG, "Upload Unsupport Phone：" + response);
			Log.d("HttpClientConnector", "connect server success.");
		} catch (Exception e) {
			Log.d("HttpClientConnector", "connect server fail.");
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return response;
	}

}
