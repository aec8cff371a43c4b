// Stand-in for the Megvii liveness detector (the detection engine is outside code): only its action types are used.
package com.megvii.livenessdetection;

public class Detector {

    public enum DetectionType {
        BLINK, MOUTH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH
    }
}
