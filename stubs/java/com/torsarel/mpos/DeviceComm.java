// Stand-in for the YF (Yifeng) mPOS SDK's link interface (vendor device SDK core, absent): request/answer and reports on the reader link.
package com.torsarel.mpos;

public interface DeviceComm {

	/** Sends a request and waits for the reader's answer to it. */
	DevicePackage execute(DevicePackage pack);

	/** Waits up to timeout ms for the packet with this command and index. */
	DevicePackage recv(int cmd, byte index, int timeout);

	void write(DevicePackage pack);

	/** Cancels the reader's operation and wakes the waiting receivers. */
	void cancel();
}
