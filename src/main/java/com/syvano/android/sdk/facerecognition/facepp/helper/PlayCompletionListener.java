/*
 * Completion callback that, once the current clip ends, plays the voice prompt for one detection
 * type and then detaches itself from the player.
 */
package com.syvano.android.sdk.facerecognition.facepp.helper;

import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector.DetectionType;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

    final VoicePlayer player;
    final DetectionType type;

    PlayCompletionListener(VoicePlayer player, DetectionType type) {
        this.player = player;
        this.type = type;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.player.playRaw(this.player.rawResIdOf(type));
        // Cleared after the next clip starts so that clip's own completion does not trigger the
        // prompt again.
        this.player.mediaPlayer.setOnCompletionListener(null);
    }
}
