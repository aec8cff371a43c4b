/*
 * Runs the device auto check as a Callable, so DovilaSDKInterface.handleHeadSet can submit it to
 * its single worker thread and block on the Future. runAutoCheck waits 1.5 s, restarts audio, runs
 * autoCheck2 under a temporary command setup, and reduces its integer result to a Boolean.
 */
package com.cylalix.audio.driver.D;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.D.DovilaApi;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AutoCheckTask extends Activity implements Callable {
    private Context context;
    
    public AutoCheckTask(Context context){
        this.context = context;
    }

    public Boolean runAutoCheck() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
        boolean result = true;
        
        Thread.sleep(1500);

        // Audio is released and opened again so that the check starts from a freshly initialized
        // audio path.
        DovilaSDKInterface.uninitAudio();
        DovilaSDKInterface.initAudio();

        // The prefix and a 300 ms timeout apply only during the check. They are reset to true and
        // 3000 ms afterwards, also when the check throws.
        DovilaApi.setCmdPrefix(false);
        // The 300 ms value is in force only until autoCheck2 sets its own 2000 ms timeout before
        // each probe command.
        DovilaApi.setTimeOut(300);

        int state;
        try {
            state = DovilaSDKInterface.autoCheck2(context);
        } finally {
            DovilaApi.setTimeOut(3000);
            DovilaApi.setCmdPrefix(true);
        }
        
        // Only RESULT_SUCCESS maps to true; RESULT_SKIPPED, RESULT_FAILED and any other code all
        // give false.
        switch (state) {
            case DovilaSDKInterface.RESULT_SKIPPED:
                result = false;
                break;
            case DovilaSDKInterface.RESULT_FAILED:
                result = false;
                break;
            case DovilaSDKInterface.RESULT_SUCCESS:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
   }
    
    @Override
	public Object call() throws IOException,InterruptedException,
		   ParserConfigurationException, SAXException {
		return runAutoCheck();
	}
}
