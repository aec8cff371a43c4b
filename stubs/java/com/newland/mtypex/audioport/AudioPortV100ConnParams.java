// Stands for the Newland SDK's audio-jack link parameters (com.newland.mtypex, absent).
package com.newland.mtypex.audioport;

import com.audio.port.callback.AudioPortCallback;

public class AudioPortV100ConnParams {
    private AudioPortCallback callback;

    public AudioPortV100ConnParams(AudioPortCallback callback) {
        this.callback = callback;
    }

    public AudioPortCallback getCallback() {
        return callback;
    }
}
