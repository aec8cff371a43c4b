package com.vallanor.impay.base;

import android.os.Environment;

/**
 * 全局常量：客服电话、存储路径、偏好键、用户说明编号
 */
public class Constants {

	/** 客服电话（显示用） */
	public static final String SERVICE_TEL = "400-000-0000";

	/** 客服电话（拨号用） */
	public static final String CONTACT_TEL = "tel:4000000000";

	/** 银行总行列表的缓存键 */
	public static final String bankHeadListString = "bankHeadList";

	/** 应用在SD卡上的目录 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/rennemex/";

	/** 图片目录 */
	public static final String SDPATHIMAGE = SDPATH + "image/";

	/** 系统相册目录 */
	public static final String DEFAUPATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM";

	/** 义乌快捷支付的商户账号 */
	public static final String YIWU_ACCOUNT = "yiwu";

	/** 用户说明编号 */
	public static final String INTRO_CODE_WIDTHDRAW_NORMAL = "WIDTHDRAW_NORMAL";
	public static final String INTRO_CODE_WIDTHDRAW_QUICK = "WIDTHDRAW_QUICK";
	public static final String INTRO_CODE_WIDTHDRAW_ALL = "WIDTHDRAW_ALL";
	public static final String INTRO_CODE_ALIPAYORDER = "ALIPAYORDER";
	public static final String INTRO_CODE_BIND_CARD = "BIND_CARD";
	public static final String INTRO_CODE_CREDITCARD = "CREDITCARD";
	public static final String INTRO_CODE_CREDITCARDCERT = "CREDITCARDCERT";
	public static final String INTRO_CODE_CERTIFICATION = "CERTIFICATION";
	public static final String INTRO_CODE_HANDLINGREATE = "HANDLINGREATE";
	public static final String INTRO_CODE_TRANSLOG = "TRANSLOG";
	public static final String INTRO_CODE_TRANSFER = "TRANSFER";
	public static final String INTRO_CODE_VIP = "VIP";

	/** 交易说明列表页 */
	public static final String INTRO_TRANS_LIST = "https://app.payment.example/intro/transList.html";
}
