/*
 * Joins a swipe result into one string separated by "|". The two values fixed at construction come
 * first, followed by the thirteen pack arguments in parameter order.
 */
package com.zalrinor.util;

/**
 * 刷卡结果打包：格式号、设备类型和各字段依次以“|”连接，送往服务器
 */
public final class CardInfoPacker {

	private final String formatId;
	private final String deviceType;

	public CardInfoPacker(String formatId, String deviceType) {
		this.formatId = formatId;
		this.deviceType = deviceType;
	}

	public String pack(String track1, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String random, String cardNo, String expiryDate, String cardHolderName,
			int cardSeq, String cardInfo, String amountInfo) {
		// String concatenation writes null arguments as the text null and the int fields in
		// decimal, so cardSeq 1 appears as "1".
		return formatId + "|" + deviceType + "|" + track1 + "|" + ksn + "|" + encTracks + "|" + track1Length
				+ "|" + track2Length + "|" + track3Length + "|" + random + "|" + cardNo + "|" + expiryDate + "|"
				+ cardHolderName + "|" + cardSeq + "|" + cardInfo + "|" + amountInfo;
	}
}
