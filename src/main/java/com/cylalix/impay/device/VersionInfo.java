/*
 * Holds the library version string as a compile-time constant.
 */
package com.cylalix.impay.device;

public class VersionInfo {

	public static final String version = "V1.00.00.R4628";
	
}
