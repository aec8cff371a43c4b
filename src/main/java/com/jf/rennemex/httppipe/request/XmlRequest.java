/*
 * Sends its data as one form field. setParam(obj, api) asks CreateRequest to build the payload for
 * the api and wraps it in a pair named requestXml. The one-argument form returns null, so a get
 * through this class carries a null list.
 */
package com.jf.rennemex.httppipe.request;

import android.content.Context;

import com.jf.rennemex.httppipe.xml.CreateRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Xml发送
 */
public class XmlRequest extends Request {

    public XmlRequest(Context context,String baseUrl) {
        super(context,baseUrl);
    }

    @Override
    public List<BasicNameValuePair> setParam(Object obj) {
        return null;
    }

    @Override
    public List<BasicNameValuePair> setParam(Object obj,String api) {
        List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
        // getContext passes on the context given to the constructor.
        String sendData = CreateRequest.getInstance(getContext()).createSendData(api, obj);
        value.add(new BasicNameValuePair("requestXml", sendData));
        return value;
    }


}
