// Stand-in for the vendor's per-phone Bluetooth quirks table (DeviceDependency, absent): says how BluetoothController reaches the ST reader, which listens on its fixed RFCOMM channel.
package com.dralero.mpos.bluetooth;

public class DeviceDependency {

	/** The ST reader is reached on its fixed channel (6), not through an SDP lookup. */
	public static boolean shouldUseFixChannel() {
		return true;
	}

	/** The fixed channel is opened without pairing security. */
	public static boolean shouldUseSecure() {
		return false;
	}
}
