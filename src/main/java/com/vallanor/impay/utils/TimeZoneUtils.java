/*
 * Sets the process-wide default time zone to a fixed GMT+8 offset.
 */
package com.vallanor.impay.utils;

import java.util.TimeZone;

public class TimeZoneUtils {

	public static void setGMT8() {
		TimeZone time = TimeZone.getTimeZone("GMT+8");
		TimeZone.setDefault(time);
	}


}
