/*
 * Shared constants: the support phone text and its dial URI, storage paths, a preference key, a
 * local help page, and the instruction codes sent as instrCode. SDPATH, SDPATHIMAGE and DEFAUPATH
 * are computed once when the class loads, from the external storage paths at that moment.
 */
package com.vallanor.impay.base;

import android.os.Environment;

/**
 * 公共常量: 客服电话, 本地存储路径, 偏好设置键, 使用说明(GetUserInstruction)的说明编码.
 */
public class Constants {

	/** 客服电话(显示用, 拨号时前加 "tel:") */
	public static final String SERVICE_TEL = "400-000-0000";
	/** 客服电话的拨号地址 */
	public static final String CONTACT_TEL = "tel:" + SERVICE_TEL;

	/** 应用在SD卡上的目录 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/rennemex/";
	/** 头像等图片的目录 */
	public static final String SDPATHIMAGE = SDPATH + "image/";
	/** 系统相册目录(其下有 /Camera/) */
	public static final String DEFAUPATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

	/** 义乌商户的登录账号(member1) */
	public static final String YIWU_ACCOUNT = "yiwu";

	/** 偏好设置键: 银行列表(GetBankHeadList的返回数据) */
	public static final String bankHeadListString = "bankHeadListString";

	/** 交易记录说明页 */
	public static final String INTRO_TRANS_LIST = "file:///android_asset/web/www/instruction/translist.html";

	// 使用说明编码(instrCode)
	public static final String INTRO_CODE_WIDTHDRAW_NORMAL = "01";// 普通提款
	/**
	 * The codes are two-digit strings, not numbers, so the leading zero is kept when sent. Each
	 * value from 01 to 12 is used once.
	 */
	public static final String INTRO_CODE_WIDTHDRAW_QUICK = "02";// 快速提款
	public static final String INTRO_CODE_WIDTHDRAW_ALL = "03";// 提款
	public static final String INTRO_CODE_ALIPAYORDER = "04";// 支付宝账单
	public static final String INTRO_CODE_BIND_CARD = "05";// 绑定银行卡
	public static final String INTRO_CODE_CREDITCARD = "06";// 信用卡还款
	public static final String INTRO_CODE_CREDITCARDCERT = "07";// 信用卡认证
	public static final String INTRO_CODE_CERTIFICATION = "08";// 实名认证
	public static final String INTRO_CODE_HANDLINGREATE = "09";// 手续费
	public static final String INTRO_CODE_TRANSLOG = "10";// 交易记录
	public static final String INTRO_CODE_TRANSFER = "11";// 转账
	public static final String INTRO_CODE_VIP = "12";// 会员卡
}
