// Stand-in for the YF (Yifeng) mPOS SDK's decoder (vendor device SDK core, absent): cuts the bytes from the reader into packets, keeps them until taken and wakes the receiver that waits for one.
package com.torsarel.mpos;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceDecoder {
	private final Collection<DevicePackage.DevicePackageSequence> lockPackageSequence = new CopyOnWriteArrayList<DevicePackage.DevicePackageSequence>();
	private final Map<DevicePackage.DevicePackageSequence, DevicePackage> packages = new HashMap<DevicePackage.DevicePackageSequence, DevicePackage>();
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public static DeviceDecoder newDecoder() {
		return new DeviceDecoder();
	}

	public Collection<DevicePackage.DevicePackageSequence> getLockPackageSequence() {
		return lockPackageSequence;
	}

	public synchronized boolean exists(DevicePackage.DevicePackageSequence sequence) {
		return packages.containsKey(sequence);
	}

	public synchronized DevicePackage getDevicePackageAndRemove(DevicePackage.DevicePackageSequence sequence) {
		return packages.remove(sequence);
	}

	/** Drops a partly received frame. */
	public synchronized void reset() {
		buffer.reset();
	}

	/** Drops the packets that nobody took. */
	public synchronized void clear() {
		packages.clear();
	}

	/** Bytes received from the reader: each complete packet is kept and its waiting receiver woken. */
	public void decode(byte[] data) {
		java.util.List<DevicePackage.DevicePackageSequence> arrived = new java.util.ArrayList<DevicePackage.DevicePackageSequence>();
		synchronized (this) {
			buffer.write(data, 0, data.length);
			byte[] all = buffer.toByteArray();
			int offset = 0;
			DevicePackage pack;
			while ((pack = DevicePackage.unpack(all, offset, all.length)) != null) {
				offset += DevicePackage.frameLength(all, offset, all.length);
				DevicePackage.DevicePackageSequence sequence = new DevicePackage.DevicePackageSequence(pack.getCmd(), pack.getIndex());
				packages.put(sequence, pack);
				arrived.add(sequence);
			}
			buffer.reset();
			buffer.write(all, offset, all.length - offset);
		}
		for (DevicePackage.DevicePackageSequence sequence : arrived) {
			for (DevicePackage.DevicePackageSequence lock : lockPackageSequence) {
				if (lock.equals(sequence)) {
					synchronized (lock) {
						lock.notifyAll();
					}
				}
			}
		}
	}
}
