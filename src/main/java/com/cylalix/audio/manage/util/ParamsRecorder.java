/*
 * Stores this device's model and manufacturer in a private SharedPreferences file and gives access
 * to that file.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ParamsRecorder {

	private static final String RECORDER = "record";


	/**
	 * Maps codes 0 to 3 to the strings "3675", "4900", "8820" and "14700"; any other code yields
	 * null.
	 */
	private static String getBaudrateString(int baudrate) {
		String speedStr = null;
		switch (baudrate) {
		case 0:
			speedStr = "3675";
			break;
		case 1:
			speedStr = "4900";
			break;
		case 2:
			speedStr = "8820";
			break;
		case 3:
			speedStr = "14700";
			break;
		}
		return speedStr;
	}
	
	public static SharedPreferences getParamRecoder(Context context) {

		return context.getSharedPreferences(RECORDER,
				Context.MODE_PRIVATE);
	}

	public static void saveParamsRecord(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(RECORDER,
				Context.MODE_PRIVATE).edit();
		edit.putString("model", Build.MODEL);
		edit.putString("factory", Build.MANUFACTURER);
		// commit writes synchronously before returning.
		edit.commit();
	}
}
