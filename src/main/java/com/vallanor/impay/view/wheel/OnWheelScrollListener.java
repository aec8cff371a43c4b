package com.vallanor.impay.view.wheel;

/**
 * Wheel scrolled listener interface
 * <p>
 * The onScrollingStarted() method is called when a wheel scrolling started
 * <p>
 * The onScrollingFinished() method is called when a wheel scrolling is finished
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
