/*
 * Combines Volley's success and error callbacks and adds empty start and finish hooks to override.
 */
package com.rennemex.network;

import com.android.volley.Response;

/**
 * 请求网络处理结果
 */
public abstract class ResponseListener<T> implements Response.ErrorListener, Response.Listener<T> {

    public void onstart(){

    }
    public void onFinish(){

    }
}
