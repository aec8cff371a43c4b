/*
 * Wraps one MediaPlayer that plays the voice prompt raw resources. playRaw resets the player,
 * loads a raw resource by descriptor and prepares it asynchronously. rawResIdOf maps a detection
 * type to its prompt, and playOnCompletion queues that prompt to play after the current clip ends.
 * After release the player field is null, and playRaw and stop then do nothing.
 */
package com.syvano.android.sdk.facerecognition.facepp.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector.DetectionType;
import com.syvano.android.sdk.facerecognition.R;

public class VoicePlayer {

    private Context context;
    /**
     * Public because PlayCompletionListener clears the completion listener directly; null once
     * release has run.
     */
    public MediaPlayer mediaPlayer;

    public VoicePlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Dropping the context and nulling the player turns later playRaw and stop calls into no-ops.
     */
    public void release() {
        context = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playRaw(int rawResId) {
        if (mediaPlayer != null) {
            // Resetting first lets the same player switch to a new source even while another clip
            // is loaded or playing.
            mediaPlayer.reset();
            try {
                AssetFileDescriptor assetFileDescriptor = context.getResources()
                        .openRawResourceFd(rawResId);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The descriptor can be closed here because setDataSource has already received the
                // file descriptor, offset and length.
                assetFileDescriptor.close();
                mediaPlayer.setOnPreparedListener(new PlayPreparedListener(this));
                // Preparation runs asynchronously; the work done once the player is prepared
                // belongs to the PlayPreparedListener built with this player.
                mediaPlayer.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playOnCompletion(DetectionType type) {
        mediaPlayer.setOnCompletionListener(new PlayCompletionListener(this, type));
    }

    /**
     * Returns -1 for any type not listed, and POS_YAW_RIGHT and POS_YAW share the right-turn
     * prompt. For example, BLINK gives R.raw.liveness_eye_blink. A null type throws from the
     * switch.
     */
    public int rawResIdOf(DetectionType type) {
        int rawId = -1;
        switch (type) {
            case BLINK:
                rawId = R.raw.liveness_eye_blink;
                break;
            case MOUTH:
                rawId = R.raw.liveness_mouth_open;
                break;
            case POS_YAW_RIGHT:
            case POS_YAW:
                rawId = R.raw.liveness_yaw_right;
                break;
            case POS_YAW_LEFT:
                rawId = R.raw.liveness_yaw_left;
                break;
            case POS_PITCH:
                rawId = R.raw.liveness_pitch_down;
                break;
        }
        return rawId;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }
}
