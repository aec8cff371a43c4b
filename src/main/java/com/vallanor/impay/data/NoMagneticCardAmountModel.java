/*
 * Wraps a DataEntity that holds the amount as a string; data is null until populated, so check it
 * before reading amount.
 */
package com.vallanor.impay.data;

/**
 * 无磁卡T0额度(GetUserT0Amount)的返回: data.amount, 单位为分.
 */
public class NoMagneticCardAmountModel {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private String amount;

		public String getAmount() {
			return amount;
		}
	}
}
