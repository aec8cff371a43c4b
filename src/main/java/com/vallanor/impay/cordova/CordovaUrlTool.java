/*
 * Holds the addresses of the web pages the app opens. Most are built when the class initializes by
 * appending a module path, and often a hash route, to a local asset folder prefix; two are
 * absolute web addresses. The fields are public, static and not final, so any code can read or
 * reassign them.
 */
package com.vallanor.impay.cordova;

import com.vallanor.impay.base.Constants;

public class CordovaUrlTool {
	private static String prefix = "file:///android_asset/web/www/";
	
	/**
	 * This is prefix plus "80000" with no trailing slash, so the appended path joins it directly:
	 * URL_WEB_SHOP becomes .../www/80000weshop/store/index.html.
	 */
	private static String prefix_oline = "file:///android_asset/web/www/80000";

	public static String URL_QUANZI = prefix_oline+"weshop/store/index.html#/favstores/list";
	public static String URL_FUDAIN = prefix + "20003/www/index.html";
	public static String URL_MYFUDAIN = prefix + "20002/www/demo/weidian.html#!myWeidian/1";
	public static String URL_WEB_SHOP = prefix_oline+"weshop/store/index.html";			//网上指点
	public static String URL_WEB_SHOP_HOME=prefix_oline+"weshop/store/index.html";			//商家页面标题
	public static String URL_MY_ORDER = prefix_oline+"weshop/store/index.html#/order/list ";
	public static String URL_TRAFFIC_PAY = prefix + "40001/www/index.html";				//交通缴费
	public static String URL_AIR_TICKET = prefix + "40002/www/index.html";				//飞机票
	public static String URL_GAME_CARD = prefix + "20014/www/demo/spa.html";				//游戏点卡
	public static String URL_CUSTOMER_HELP = "http://support.example/appquestion/showpage";	//客服中心
	public static String URL_P2P = prefix + "30014/www/view/index.html";
	public static String URL_JYM = "https://m.partner.example/activities/index.html?contractid=YOUR_CONTRACT_ID";	//理财计划，跳转网页
	public static String URL_WANGXIN = prefix + "99998/www/index.html";
	/**
	 * The account from Constants is appended after the hash route's trailing slash, once, when the
	 * class initializes.
	 */
	public static String URL_YIWU_QUICK_PAY = prefix + "99997/weshop/store/dev.html#/mainstore/"+Constants.YIWU_ACCOUNT;//义乌快捷支付首页
	public static String URL_YIWU_SHOP_MANAGER = prefix + "99997/weshop/merchant/dev.html#/";							//义乌商家管理
	public static String URL_RENWODAI = prefix + "rwd_web/www/index.html#/main";										//人我贷
	public static String URL_QXF = prefix + "qxf_web/www/index.html";					//R企小房
	public static String URL_EDIT_STORE = prefix + "20002/www/demo/weidian.html#!myWeidian/1?transform=false";					//我要开店
}
