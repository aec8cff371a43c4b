/*
 * Opens an in-app screen chosen by a numeric page code from the deep link. checkSchemeParams
 * accepts the code only if SchemeConfig knows it, and stores it in the type field.
 * intentToActivity then resolves the class name and, for codes 10005 to 10009, adds a url extra
 * that tells the shared web-view screen which page to load. prepareControl has to run first;
 * otherwise type stays empty and nothing opens.
 */
package com.vallanor.impay.scheme.controller;

import android.content.Context;
import android.content.Intent;

import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.scheme.data.SchemePageParams;
import com.vallanor.impay.utils.LogUtil;

public class SchemePageController implements SchemeController {
	public static String TAG = "SchemePageController";
	private SchemePageParams schemeDate = null;
	/**
	 * Empty until checkSchemeParams accepts a code; while it is empty, intentToActivity opens
	 * nothing.
	 */
	private String type = "";
	private Context context;

	public SchemePageController(boolean inApp, SchemePageParams schemeDate, Context context) {
		LogUtil.printInfo(TAG, "初始化SchemePageController");
		this.schemeDate = schemeDate;
		this.context = context;
	}

	@Override
	public void prepareControl() {
		checkSchemeParams();
	}

	@Override
	public void startControl() {
		LogUtil.printInfo(TAG, "startControl()");

		intentToActivity();
	}

	private void intentToActivity() {
		SchemeConfig config = SchemeConfig.getInstance();
		Intent intent = new Intent();
		// Required because context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Every branch resolves the class through SchemeConfig in the same way; only the later
		// branches also add a url.
		if (type.equals("00001")) {// 收款
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00002")) {// 转账
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));

		} else if (type.equals("00003")) {// 手机充值
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00004")) {// 通用支付输入密码
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00005")) {// 支付宝扫码
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00006")) {// 支付宝充值
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00007")) {// 红包
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00008")) {// 生活缴费
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("00009")) {// 刷脸支付
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("10001")) {// 微店
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("10002")) {// 火车票
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("10003")) {// 当地特色
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("10004")) {// 吃喝玩乐
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
		} else if (type.equals("10005")) {// 交通缴费
			// Codes 10005 to 10009 share one activity class, so this url extra decides the
			// content; for example, "10006" opens that activity with URL_GAME_CARD.
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
			intent.putExtra("url", CordovaUrlTool.URL_TRAFFIC_PAY);
		} else if (type.equals("10006")) {// 游戏点卡
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
			intent.putExtra("url", CordovaUrlTool.URL_GAME_CARD);
		} else if (type.equals("10007")) {// 飞机票
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
			intent.putExtra("url", CordovaUrlTool.URL_AIR_TICKET);
		} else if (type.equals("10008")) {
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
			intent.putExtra("url", CordovaUrlTool.URL_P2P);
		} else if (type.equals("10009")) {
			intent.setClassName(context.getPackageName(), config.getSchemePage(type));
			intent.putExtra("url", CordovaUrlTool.URL_JYM);
		}
		// No branch matched, which happens when type is still empty, so no class name was set.
		if (intent.getComponent() == null) {
			LogUtil.printError(TAG, "intentToActivity()->type 无效，不跳转");
			return;
		}
		context.startActivity(intent);
	}

	public void checkSchemeParams() {
		LogUtil.printInfo(TAG, "checkSchemeParams()");
		// This local variable shadows the field; the field is written only when the code is
		// configured.
		String type = schemeDate.getType();
		if (type == null || type.equals(""))
			LogUtil.printError(TAG, "checkSchemeParams()->type 为空");
		else {
			// An unknown code such as "99999" is logged and leaves the field empty.
			if (!SchemeConfig.getInstance().containsSchemePage(type)) {
				LogUtil.printError(TAG, "checkSchemeParams()->非法的type（type是否已经配置？）");
			} else {
				this.type = type;
			}
		}
	}
}
