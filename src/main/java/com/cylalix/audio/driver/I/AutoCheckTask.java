package com.cylalix.audio.driver.I;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.I.DovilaApi;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AutoCheckTask extends Activity implements Callable {
	private Context context;

	public AutoCheckTask(Context context) {
		this.context = context;
	}

	public Boolean runAutoCheck() throws IOException, InterruptedException,
			ParserConfigurationException, SAXException {
		Boolean res = false;
		long sleepTime = 1500; // 1.5s
		// Waits 1.5 s after plug-in before reinitialising audio and probing.
		Thread.sleep(sleepTime);

		DovilaSDKInterface.uninitAudio();
		DovilaSDKInterface.initAudio();
		// The probe runs with the command prefix off and a 1 s timeout; afterwards the prefix is
		// turned back on and the timeout set to 3 s, even if the probe failed or threw.
		DovilaApi.setCmdPrefix(false);
		DovilaApi.setTimeOut(1000);
		int result;
		try {
			result = DovilaSDKInterface.autoCheck3(context);
		} finally {
			DovilaApi.setTimeOut(3000);
			DovilaApi.setCmdPrefix(true);
		}

		// Only RESULT_SUCCESS gives true; a disabled check counts as failure.
		switch (result) {
		case DovilaSDKInterface.RESULT_NONE:
			res = false;
			break;
		case DovilaSDKInterface.RESULT_FAILED:
			res = false;
			break;
		case DovilaSDKInterface.RESULT_SUCCESS:
			res = true;
			break;
		default:
			res = false;
			break;
		}

		return res;
	}

	@Override
	public Object call() throws IOException, InterruptedException,
			ParserConfigurationException, SAXException {
		return runAutoCheck();
	}
}
