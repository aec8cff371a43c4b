/*
 * Lookup tables for deep-link handling: scheme action names, numeric page codes mapped to fully
 * qualified activity class names, OAuth step names mapped to activity classes, and OAuth scope IDs
 * mapped to display labels. All four maps are static, but only the constructor fills them, so
 * callers go through getInstance() before any lookup. A later construction puts the same pairs
 * again and leaves the contents unchanged. The controllers read these tables to choose which
 * screen an Intent targets.
 */
package com.vallanor.impay.scheme.controller;

import java.util.HashMap;

public class SchemeConfig {
	public static final String OAUTH_PARENTER_INFO_URL = "https://203.0.113.10:28088/oauth-server/clientDetails/getClientInfo";
	public static final String OAUTH_URL = "https://203.0.113.10:28088/oauth-server/oauth/authorize";
	public static final String OAUTH_lOGIN_URL = "https://203.0.113.10:28088/oauth-server/restful/user/login";
	/**
	 * Keyed by short action name; the values are what containsSchemeAction compares against.
	 */
	private static final HashMap<String, String> SCHEME_ACTIONS = new HashMap<String, String>();
	/**
	 * Page codes come in a 0000x group and a 1000x group. Codes 10005 to 10009 all resolve to the
	 * same activity, and the caller tells them apart with an extra.
	 */
	private static final HashMap<String, String> SCHEME_PAGES = new HashMap<String, String>();
	private static final HashMap<String, String> OAUTH_ACTIVITY = new HashMap<String, String>();
	/**
	 * Public, but empty until the first instance is constructed, so reading it directly before
	 * getInstance() finds nothing.
	 */
	public static final HashMap<String, String> OAUTH_SCOPE = new HashMap<String, String>();
	/**
	 * Created lazily by getInstance; the public constructor can still build further instances.
	 */
	private static SchemeConfig instance = null;

	public static SchemeConfig getInstance() {
		// Reuses the cached instance when present; otherwise it constructs one, which is what
		// fills the static maps.
		instance = instance != null ? instance : new SchemeConfig();
		return instance;
	}

	public SchemeConfig() {
		SCHEME_ACTIONS.put("pay", "open.rennemex.com/pay");// 支付相关
		SCHEME_ACTIONS.put("withdeaw", "withdeaw");// 提现相关
		SCHEME_ACTIONS.put("page", "page");// 页面相关
		SCHEME_ACTIONS.put("web", "web");// WEB相关
		SCHEME_ACTIONS.put("tel", "tel");// 电话相关
		SCHEME_ACTIONS.put("oauth", "app.rennemex.com/oauth2_request");// 授权相关

		// Each page value is this prefix plus a subpackage-relative class name; for example,
		// "00001" becomes the full RecvBankListActivity name.
		String strPackage = "com.vallanor.impay.";
		SCHEME_PAGES.put("00001", strPackage + "activity.RecvBankListActivity");// 收款
		SCHEME_PAGES.put("00002", strPackage
				+ "activity.TransferAmountActivity");// 转账
		SCHEME_PAGES.put("00003", strPackage
				+ "activity.MobileRechargeActivity");// 手机充值
		SCHEME_PAGES.put("00004", strPackage
				+ "activity.CommonPayConfirmActivity");// 通用支付输入密码
		SCHEME_PAGES.put("00005", strPackage
				+ "activity.AlipayQueryOrderActivity");// 支付宝扫码
		SCHEME_PAGES.put("00006", strPackage
				+ "activity.AlipayRechargeActivity");// 支付宝充值
		SCHEME_PAGES.put("00007", strPackage + "activity.RedEnvelopActivity");// 红包
		SCHEME_PAGES.put("00008", strPackage
				+ "activity.PublicUtilityPayActivity");// 生活缴费
		SCHEME_PAGES.put("00009", strPackage + "activity.FacePayActivity");// 刷脸支付

		SCHEME_PAGES.put("10001", strPackage
				+ "tinyshop.VisitTinyShopActivity");// 微店
		SCHEME_PAGES.put("10002", strPackage
				+ "train.TrainQueryActivity");// 火车票
		SCHEME_PAGES.put("10003", strPackage
				+ "activity.LocalDealsActivity");// 当地特色
		SCHEME_PAGES.put("10004", strPackage
				+ "web.ChihewanleActivity");// 吃喝玩乐
		SCHEME_PAGES.put("10005", strPackage
				+ "activity.CordovaViewActivity");// 交通缴费
		SCHEME_PAGES.put("10006", strPackage
				+ "activity.CordovaViewActivity");// 游戏点卡
		SCHEME_PAGES.put("10007", strPackage
				+ "activity.CordovaViewActivity");// 飞机票
		SCHEME_PAGES.put("10008", strPackage
				+ "activity.CordovaViewActivity");
		SCHEME_PAGES.put("10009", strPackage
				+ "activity.CordovaViewActivity");

		OAUTH_ACTIVITY.put("login", "com.vallanor.impay.scheme.activity.OauthLoginActivity");
		OAUTH_ACTIVITY.put("oauth", "com.vallanor.impay.scheme.activity.OauthActivity");

		OAUTH_SCOPE.put("1001", "账号信息");
		OAUTH_SCOPE.put("1002", "银行账户信息");
		OAUTH_SCOPE.put("1003", "身份信息");

	}

	/**
	 * Returns null for a scope ID that is not configured.
	 */
	public String getOauthScope(String scropID) {
		return OAUTH_SCOPE.get(scropID);
	}

	public boolean containsOauthScope(String scropID) {
		return OAUTH_SCOPE.containsKey(scropID);
	}

	public String getSchemeOauthActivity(String name) {
		return OAUTH_ACTIVITY.get(name);
	}

	public boolean containsSchemeOauthActivity(String name) {
		return OAUTH_ACTIVITY.containsKey(name);

	}

	public String getSchemeAction(String name) {
		return SCHEME_ACTIONS.get(name);
	}

	/**
	 * Matches against the map's values, not its keys. "pay" itself is not found, only its mapped
	 * value is, while "page" matches because its key and value are equal.
	 */
	public boolean containsSchemeAction(String name) {
		return SCHEME_ACTIONS.containsValue(name);
	}

	public boolean containsSchemePage(String name) {
		return SCHEME_PAGES.containsKey(name);
	}

	public String getSchemePage(String name) {
		return SCHEME_PAGES.get(name);
	}
}
