// Stand-in for the YF (Yifeng) mPOS SDK's link base (vendor device SDK core, absent): request/answer over the link; a cancel tells the reader to stop its card wait.
package com.torsarel.mpos;

import android.content.Context;

import com.torsarel.mpos.exception.MPOSException;
import com.torsarel.mpos.listener.DeviceSearchListener;
import com.torsarel.mpos.listener.OpenDeviceListener;

public abstract class AbstractDeviceComm implements DeviceComm {
	/** Command that stops the reader's card wait. */
	public static final int CMD_CANCEL = 0x0306;
	/** How long a request waits for the reader's answer, ms. */
	private static final int ANSWER_TIMEOUT = 5000;

	private final Context context;

	public AbstractDeviceComm(Context context) {
		this.context = context;
	}

	public abstract void startSearchDevice(DeviceSearchListener deviceSearchListener);

	public abstract void stopSearchDevice();

	public abstract void connect(String deviceName, OpenDeviceListener openDeviceListener);

	public abstract void connect(DeviceInfo deviceInfo, OpenDeviceListener openDeviceListener);

	public abstract boolean connected();

	public abstract void close();

	public Context getContext() {
		return context;
	}

	@Override
	public DevicePackage execute(DevicePackage pack) {
		write(pack);
		return recv(pack.getCmd(), pack.getIndex(), ANSWER_TIMEOUT);
	}

	@Override
	public void cancel() {
		if (connected()) {
			try {
				write(PackageBuilder.syn(CMD_CANCEL));
			} catch (MPOSException e) {
				// the link went down meanwhile: nothing left to cancel
			}
		}
	}

	public String getErrorMessage(int code) {
		for (ErrorCode errorCode : ErrorCode.values()) {
			if (errorCode.getCode() == code) {
				return getErrorMessage(errorCode);
			}
		}
		return getErrorMessage(ErrorCode.UNKNOWN);
	}

	public String getErrorMessage(ErrorCode errorCode) {
		return errorCode.getDefaultMessage();
	}
}
