/*
 * Each constant pairs a negative error code with a display message, both exposed as public final
 * fields for whoever reports the error.
 */
package com.newland.cswiper;

/**
 * 刷卡器错误，code通过CNLSwiperListener.onError回调
 */
public enum SwipError {
    CONNECT_FAILED(-1, "连接刷卡器失败"),
    KSN_READ_FAILED(-2, "读取KSN失败"),
    INVALID_KSN(-3, "KSN无效"),
    SWIPE_FAILED(-4, "刷卡失败"),
    ICC_FAILED(-5, "IC卡读卡失败"),
    SWIPE_EXCEPTION(-6, "刷卡异常");

    public final int code;
    public final String message;

    SwipError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
