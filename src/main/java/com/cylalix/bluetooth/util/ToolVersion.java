/*
 * Holds the tool's fixed version string as one constant.
 */
package com.cylalix.bluetooth.util;

/**
 * 工具版本号
 */
public class ToolVersion {
	public static final String  TOOL_VERSION = "V1.00.00.R3672";
}
