// Stand-in for the YF (Yifeng) mPOS SDK's packet builder (vendor device SDK core, absent): numbers the host's packets; a reader's report takes the next number.
package com.torsarel.mpos;

public class PackageBuilder {
	private static byte sequence;

	/** Takes the next packet index (wraps at 255). */
	public static synchronized byte getNextPackageSequence() {
		return ++sequence;
	}

	public static DevicePackage syn(int cmd) {
		return syn(cmd, null);
	}

	public static DevicePackage syn(int cmd, byte[] body) {
		return new DevicePackage(DevicePackage.PackageType.SYN.getType(), getNextPackageSequence(), cmd, body);
	}

	/** Acknowledges a report received from the reader. */
	public static DevicePackage ackSucc(byte index, int cmd) {
		return new DevicePackage(DevicePackage.PackageType.ACK_SUCC.getType(), index, cmd, null);
	}
}
