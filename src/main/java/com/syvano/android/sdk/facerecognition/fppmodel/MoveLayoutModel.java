/*
 * Holds a serializable instruction for moving one layout view: which view, how far, and which of
 * three move modes applies. The two-argument constructor always chooses distance mode, while the
 * three-argument one and the setters accept any int without checking it.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class MoveLayoutModel implements Serializable{
    /**
     * viewId 布局控件
     * moveDistance 移动的距离
     * moveStatus 移动的类型
     * 0.按照距离上下移动
     * 1.移动至底部 2.不移动
     */
    private int viewId;
    private int moveDistance;
   /**
    * Both constructors overwrite this initial value, so a new instance never keeps it.
    */
   private  int moveStatus = MOVE_NONE;
    public static final  int MOVE_DISTANCE =0;
    public static final int MOVE_BOTTOM =1;
    public static final int MOVE_NONE = 2;
    public MoveLayoutModel(int viewId, int moveDistance) {
        this.viewId = viewId;
        this.moveDistance = moveDistance;
        this.moveStatus = MOVE_DISTANCE;
    }

    /**
     * The status is stored as given, so callers must pass one of the three constants below.
     */
    public MoveLayoutModel(int viewId, int moveDistance, int moveStatus) {
        this.viewId = viewId;
        this.moveDistance = moveDistance;
        this.moveStatus = moveStatus;
    }

    public int getMoveDistance() {
        return moveDistance;
    }

    public int getMoveStatus() {
        return moveStatus;
    }

    public int getViewId() {
        return viewId;
    }

    public void setMoveDistance(int moveDistance) {
        this.moveDistance = moveDistance;
    }

    /**
     * This can switch an existing model between modes after construction, for example from
     * MOVE_DISTANCE to MOVE_BOTTOM.
     */
    public void setMoveStatus(int moveStatus) {
        this.moveStatus = moveStatus;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
