package com.vallanor.impay.minterface;

/**
 * 功能描述：接收短信验证码的回调
 * 
 */
public interface ISmsReceiver {
	/**
	 * @param sAuthcode /   短信验证码
	 */
	public void onAuthCodeResult(String sAuthcode);

}
