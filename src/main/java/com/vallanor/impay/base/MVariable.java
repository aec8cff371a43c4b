/*
 * Process-wide static fields for screen size and current user name.
 */
package com.vallanor.impay.base;

public class MVariable {
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	public static String CURRENT_USER_NAME = "test";	// 当前用户的用户名
}
