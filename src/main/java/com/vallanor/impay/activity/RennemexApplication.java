/*
 * Holds app-wide state. Lifecycle callbacks track every live activity, and a separate list holds
 * registered activity classes, so closeApp finishes only live activities whose class was
 * registered. At start it reads a device id and a local IPv4 address, stores both in the
 * SETTINGINFOS preferences, and passes them with client details to SaveFileUtil. It then sets up
 * face recognition and the image loader, and it keeps one Cordova CallbackContext shared through
 * its getter and setter.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dramevex.pipe.utils.SaveFileUtil;
import com.syvano.android.sdk.facerecognition.fppactivity.FacePPApplication;
import com.vallanor.impay.utils.ToolImage;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.cordova.CallbackContext;

/**
 * 应用：登记各页面以便一起关闭，保存插件回调，启动时写入设备号和IP
 */
public class RennemexApplication extends Application {

	/** 登记过的页面类 */
	private final ArrayList<Class<?>> classList = new ArrayList<Class<?>>();

	/** 当前存在的页面 */
	private final ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Holds only the last value set. Each setCallbackContext call replaces the previous one.
	 */
	private CallbackContext callbackContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first in onCreate, so every activity created afterwards enters activityList.
		// Removing on destroy limits the list to live activities.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
		String imei = readDeviceId();
		String ip = getIpAddress();
		// commit writes synchronously, so imei and ip_address are stored before onCreate returns.
		getSharedPreferences("SETTINGINFOS", MODE_PRIVATE).edit()
				.putString("imei", imei).putString("ip_address", ip).commit();
		SaveFileUtil saveFileUtil = new SaveFileUtil(this);
		saveFileUtil.setUUID(imei);
		saveFileUtil.setIp(ip);
		saveFileUtil.setOsType("android" + Build.VERSION.RELEASE);
		saveFileUtil.setVersion("3.8.2");
		saveFileUtil.setAppUser("rennemex");
		saveFileUtil.setClientType("02");
		// 签名占位，请求生成后替换为签名
		saveFileUtil.setApiSignKey("36f9c59d46ad450f84c47f81e10b429c");
		// 人脸识别模块：宿主应用、主线程
		FacePPApplication.init(this, null, false, System.getProperty("http.agent"));
		// 网络图片（微信二维码等），各页面经 ToolImage.getImageLoader 取用
		ToolImage.initImageLoader(this);
	}

	/**
	 * 登记页面类，closeApp 时关闭该类的页面
	 */
	public void addClass(Class<?> cls) {
		// Each class is kept once, so pages that call addClass on every onCreate add no
		// duplicates.
		if (!classList.contains(cls)) {
			classList.add(cls);
		}
	}

	/**
	 * 关闭所有登记过的页面
	 */
	public void closeApp() {
		// Iterates over a copy so that removals from activityList by the destroy callback cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// The class must match exactly, so a subclass of a registered class is finished only
			// if it was registered itself.
			if (classList.contains(activity.getClass())) {
				activity.finish();
			}
		}
	}

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}

	/**
	 * 设备号：IMEI，取不到时用 ANDROID_ID
	 */
	private String readDeviceId() {
		String id = null;
		try {
			// getDeviceId can throw, for example without phone permission. The exception is logged
			// and the ANDROID_ID fallback below is used.
			id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null, so putString and setUUID always receive a string.
		return id == null ? "" : id;
	}

	/**
	 * 本机IPv4地址（非回环），取不到时为 ""
	 */
	private String getIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order. IPv6 addresses are
			// skipped, and an exception or no match gives an empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
