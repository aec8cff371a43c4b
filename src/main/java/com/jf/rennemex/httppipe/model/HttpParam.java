/*
 * Carries everything needed to send one HTTP request: the full URL, the form parameters, the
 * method, an optional header, the application name, the reply callback and a serial number.
 * Request.get and Request.post each fill a fresh instance and pass it to
 * AnsynHttpRequest.sendRequest. Only post sets application, so get leaves it null. No setter
 * validates, so null values pass through unchanged to whatever reads them.
 */
package com.jf.rennemex.httppipe.model;

import com.jf.rennemex.httppipe.http.ConnectHelper;
import com.jf.rennemex.httppipe.http.Response;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class HttpParam {
    private String url;
    private String application;
    private List<BasicNameValuePair> list;
    /**
     * Request sets this to GET or POST; its getter and setter keep the same spelling, mothod.
     */
    private ConnectHelper.REQUESTMETHOD mothod;
    /**
     * Neither Request.get nor Request.post sets this, so it stays null for requests built there.
     */
    private Header mHeader;
    /**
     * Request increments the counter on the shared pool and then copies it here, so each request
     * takes the next number in one sequence.
     */
    private int serialNum;// 序列号

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<BasicNameValuePair> getList() {
        return list;
    }

    public void setList(List<BasicNameValuePair> list) {
        this.list = list;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public ConnectHelper.REQUESTMETHOD getMothod() {
        return mothod;
    }

    public void setMothod(ConnectHelper.REQUESTMETHOD mothod) {
        this.mothod = mothod;
    }

    public Header getmHeader() {
        return mHeader;
    }

    public void setmHeader(Header mHeader) {
        this.mHeader = mHeader;
    }

    private Response callBack;

    public Response getCallBack() {
        return callBack;
    }

    public void setCallBack(Response callBack) {
        this.callBack = callBack;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

}
