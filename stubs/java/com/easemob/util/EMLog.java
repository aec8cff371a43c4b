// Stand-in for the Easemob (环信) chat SDK: its log switch.
package com.easemob.util;

public class EMLog {
	public static boolean debugMode = false;
}
