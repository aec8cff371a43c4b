// Stands for the audio-port transport SDK of the Newland ME11 reader (com.audio.port, absent): the state of the audio link.
package com.audio.port.callback;

public enum AudioPortState {
    CONNECTED,
    DISCONNECTED
}
