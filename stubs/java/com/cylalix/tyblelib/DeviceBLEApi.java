// Stand-in for the tyblelib BLE CCID reader transport (its GATT core is absent).
package com.cylalix.tyblelib;

import android.content.Context;

import com.cylalix.comm.inter.ICommunication;

import java.util.function.Function;

/**
 * A BLE card reader: a run brings one into range with {@link #present}, a function that gives the
 * reader's answer to each APDU (null: no answer). connect succeeds only while a reader is present.
 */
public class DeviceBLEApi implements ICommunication<Boolean, Context, Object> {
	public static final int ERR_NOT_CONNECTED = -1;
	public static final int ERR_TIMEOUT = -3;

	private static Function<byte[], byte[]> reader;
	private Function<byte[], byte[]> connected;

	/** Brings a reader into range (null takes it away). */
	public static synchronized void present(Function<byte[], byte[]> inRange) {
		reader = inRange;
	}

	@Override
	public Boolean init(Context context, Object... args) {
		return context != null;
	}

	@Override
	public synchronized boolean connect(Object device) {
		synchronized (DeviceBLEApi.class) {
			connected = reader;
		}
		return connected != null;
	}

	@Override
	public synchronized boolean disConnect() {
		connected = null;
		return true;
	}

	@Override
	public synchronized boolean cancel() {
		return connected != null;
	}

	@Override
	public synchronized int transCommand(byte[] input, int inputLength, byte[] output, long timeOut) {
		if (connected == null) {
			return ERR_NOT_CONNECTED;
		}
		byte[] apdu = new byte[inputLength];
		System.arraycopy(input, 0, apdu, 0, inputLength);
		byte[] answer = connected.apply(apdu);
		if (answer == null) {
			return ERR_TIMEOUT;
		}
		int length = Math.min(answer.length, output.length);
		System.arraycopy(answer, 0, output, 0, length);
		return length;
	}

	@Override
	public Object callMethod(Object[] args) {
		return null;
	}
}
