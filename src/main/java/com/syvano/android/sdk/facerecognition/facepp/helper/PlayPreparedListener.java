package com.syvano.android.sdk.facerecognition.facepp.helper;

import android.media.MediaPlayer;

/**
 * Starts the prompt once the player has prepared it.
 */
class PlayPreparedListener implements MediaPlayer.OnPreparedListener {

    final VoicePlayer player;

    PlayPreparedListener(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
