package com.vallanor.impay.view.wheel;

/**
 * Wheel changed listener interface
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed: 当前轮状位置改变
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel  the wheel view whose state has changed
     * @param oldValue the old value of current item: 旧的值
     * @param newValue the new value of current item  新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
