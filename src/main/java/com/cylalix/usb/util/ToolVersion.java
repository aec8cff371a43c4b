/*
 * Holds one fixed version string as a public constant for other code to read.
 */
package com.cylalix.usb.util;

public class ToolVersion {
    public static final String TOOL_VERSION = "V1.00.00.R3430";
}
