// Stand-in for the Lansatec liveness SDK's builder (the liveness engine is outside code): it keeps the settings of a run for LiveStartActivity.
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

    /** 5: passed, 6: failed (set by the callback through setFaceResult) */
    public static final int FACE_RESULT_PASSED = 5;

    static Bulider current;

    FrontLiveCallback frontLiveCallback;
    ArrayList<Integer> lives = new ArrayList<Integer>();
    int liveCount;
    int liveTime;
    int faceResult;

    public Bulider setLicence(String licence) {
        Bulider.licence = licence;
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback callback) {
        this.frontLiveCallback = callback;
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
        this.lives = lives;
        this.liveCount = liveCount;
        return this;
    }

    public Bulider setLiveTime(int seconds) {
        this.liveTime = seconds;
        return this;
    }

    public void setFaceResult(Context context, int result, double score, String resultInfo, String serverInfo) {
        this.faceResult = result;
    }

    public void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        current = this;
        faceResult = 0;
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
