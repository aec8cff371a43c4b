/*
 * Base for the request senders. get and post first check connectivity. They then build an
 * HttpParam from baseUrl plus the path, the subclass's parameter list, the method, the callback
 * and a serial number, and hand it to the shared AnsynHttpRequest instance. Subclasses decide how
 * an object becomes parameters through the two setParam forms. get uses the one-argument form,
 * while post uses the two-argument form and also records the api as the application.
 */
package com.jf.rennemex.httppipe.request;

import android.content.Context;

import com.jf.rennemex.httppipe.http.AnsynHttpRequest;
import com.jf.rennemex.httppipe.http.ConnectHelper;
import com.jf.rennemex.httppipe.http.Response;
import com.jf.rennemex.httppipe.model.HttpParam;
import com.jf.rennemex.httppipe.utils.Network;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请求
 */
public abstract class Request {
    public String baseUrl = "";
    private Context context;
    private AnsynHttpRequest pool;

    public Request(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
        pool = AnsynHttpRequest.getInstance();
    }

    public Context getContext() {
        return context;
    }

    public void get(String url, Object object, Response callBack) {
        // When checkNetWorkType returns 0, the callback gets an error and nothing is sent, so
        // callBack must not be null here.
        if (Network.checkNetWorkType(context) == 0) {
            callBack.error("网络连接异常");
            return;
        }
        // The counter lives on the shared pool, so requests from every Request instance draw from
        // one sequence. It is incremented before being copied into the HttpParam.
        pool.serialNum++;
        HttpParam mHttpParam = new HttpParam();
        // baseUrl and url are joined by plain concatenation, so exactly one side must supply the
        // separating slash.
        mHttpParam.setUrl(baseUrl + url);
        mHttpParam.setList(setParam(object));
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
        mHttpParam.setCallBack(callBack);
        mHttpParam.setSerialNum(pool.serialNum);
        pool.sendRequest(mHttpParam);

    }

    public void post(String url, String api, Object object, Response callBack) {
        if (Network.checkNetWorkType(context) == 0) {
            callBack.error("网络异常");
            return;
        }
        pool.serialNum++;
        HttpParam mHttpParam = new HttpParam();
        mHttpParam.setUrl(baseUrl + url);
        mHttpParam.setList(setParam(object, api));
        mHttpParam.setApplication(api);
        mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
        mHttpParam.setCallBack(callBack);
        mHttpParam.setSerialNum(pool.serialNum);
        pool.sendRequest(mHttpParam);
    }

    public abstract List<BasicNameValuePair> setParam(Object object);

    public abstract List<BasicNameValuePair> setParam(Object object,
                                                      String applcation);

}
