/*
 * Writes a tag and message to the Android log at debug, error or info level, behind a static
 * switch that starts on.
 */
package com.cylalix.impay.device;

import android.util.Log;

public class DebugLog {

	private static boolean enabled = true;
	
	public static void log(String type, String msg1, String msg2){
		if(isEnabled()){
			if(type.equalsIgnoreCase("d")){
				// Prefixing with "" turns a null tag or message into the text null.
				Log.d(""+msg1, ""+msg2);
			}else if(type.equalsIgnoreCase("e")){
				Log.e(""+msg1, ""+msg2);
			}else{
				Log.i(""+msg1, ""+msg2);
			}
		}
		
		
	}

	public static void setEnabled(boolean enabled) {
		DebugLog.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
	
}
