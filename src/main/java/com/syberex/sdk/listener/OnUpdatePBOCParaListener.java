/*
 * Single callback that receives an integer result code when the update ends.
 */
package com.syberex.sdk.listener;

/**
 * 更新PBOC参数(证书/AID)结束的回调
 */
public interface OnUpdatePBOCParaListener {
	void onFinish(int result);
}
