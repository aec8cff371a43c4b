// Stands for the audio-port transport SDK of the Newland ME11 reader (com.audio.port, absent): the callbacks of the audio link.
package com.audio.port.callback;

public interface AudioPortCallback {
    void onKsnReceived(String ksn);
    void onConnected();
    void onStopped();
    void onStarted();
    void onStateChanged(AudioPortState state);
    void onStatus(int status);
    void onError(int code, String message);
    void onTimeout();
    void onDataReceived(byte[] data, int length);
    void onDisconnected();
}
