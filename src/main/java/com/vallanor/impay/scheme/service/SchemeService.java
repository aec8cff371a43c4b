/*
 * Receives scheme intents on IntentService's worker thread and parses each intent's data URI with
 * SchemeDataParse. The result goes to a controller from SchemeControllerFactory, which gets
 * prepareControl and then startControl, in that order. When parsing throws, the service broadcasts
 * a "PAY_RESULT" intent with code -1 and empty data instead of navigating.
 */
package com.vallanor.impay.scheme.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.vallanor.impay.scheme.controller.SchemeController;
import com.vallanor.impay.scheme.controller.SchemeControllerFactory;
import com.vallanor.impay.scheme.data.SchemeBaseData;
import com.vallanor.impay.scheme.parser.SchemeDataParse;
import com.vallanor.impay.utils.LogUtil;

public class SchemeService extends IntentService {

	private boolean inApp = false;
	private String requestUrl = null;
	private SchemeBaseData sData = null;

	public SchemeService() {
		super("SchemeService");
	}

	@Override
	public void onCreate() {
		LogUtil.printInfo(TAG, "onCreate() 初始化SDKService");
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.printInfo(TAG, "onHandleIntent 获取intent");
		// 初始化数据
		inApp = intent.getBooleanExtra("InApp", false);
		requestUrl = intent.getData().toString();
		LogUtil.printInfo(TAG, "onHandleIntent 获取到的数据为：" + "\n" + "是否为app内跳转：" + inApp + "+\n" + "获取到的数据为：" + requestUrl);
		// 解析数据
		try {
			sData = new SchemeDataParse().getSchemeData(requestUrl);
		}catch(Exception e){
			loge("数据异常");
			Intent sendIntent=new Intent("PAY_RESULT");
			sendIntent.putExtra("data", "");
			sendIntent.putExtra("code", -1);
			sendBroadcast(sendIntent);
			return;
		}
		LogUtil.printInfo(TAG, "onHandleIntent 将数据交给controller 进行跳转");
		// 获取controller对象
		SchemeController sController = SchemeControllerFactory.getInstance().getController(inApp, sData,getApplicationContext());
		// 准备跳转，获取对应跳转页面class
		sController.prepareControl();
		// 开始调转 对应controller内部的方法调整到对应页面
		sController.startControl();
	}

	// 打印log的tag
	public static String TAG = "SchemeService";

	private static void loge(String msg) {
		Log.e(TAG, msg);
	}

	private static void logi(String msg) {
		Log.i(TAG, msg);
	}
}
