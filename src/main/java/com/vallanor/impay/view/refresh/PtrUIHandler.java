package com.vallanor.impay.view.refresh;

/**
 * 如下是控制刷新时UI的更新
 */
public interface PtrUIHandler {

    /**
     * UI上面位置的改变
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

    /**
     * 刷新键之前的状态
     */
    public void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * 刷新键刷新过程中的状态
     */
    public void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * 刷新键在刷新完成后的状态
     */
    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 刷新键所有内容进行重置后的状态
     */
    public void onUIReset(PtrFrameLayout frame);
}
