// Stand-in for the Lansatec liveness SDK's result callback (the liveness engine is outside code).
package cn.lansatec.libproject.callback;

public interface FrontLiveCallback {

    void onFrontLivessFinished(byte[] bestFaceData, String bestFaceInfo, byte[] nextFaceData, String nextFaceInfo,
                               byte[] clipedBestface, boolean isSuccess);
}
