// Stand-in for the Lansatec liveness SDK's builder (the liveness engine is outside code): it keeps what the app reads back (licence, file path, best face) and opens LiveStartActivity, which refuses the SDK's licence, so the other settings reach no engine.
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lansatec.libproject.callback.FrontLiveCallback;

import java.util.ArrayList;

public class Bulider {
    public static String licence;
    public static String publicFilePath;
    public static byte[] bestFaceData;

    public Bulider setLicence(String licence) {
        Bulider.licence = licence;
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback callback) {
        return this;
    }

    public Bulider isFrontHack(boolean frontHack) {
        return this;
    }

    public Bulider isServerLive(boolean serverLive) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setPublicFilePath(String path) {
        publicFilePath = path;
        return this;
    }

    public Bulider setLives(ArrayList<Integer> lives, int liveCount, boolean random, boolean sound, int liveLevel) {
        return this;
    }

    public Bulider setLiveTime(int seconds) {
        return this;
    }

    public void setFaceResult(Context context, int result, double score, String resultInfo, String serverInfo) {
    }

    public void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
