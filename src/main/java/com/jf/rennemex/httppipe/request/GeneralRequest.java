/*
 * Builds request parameters by reflection. setParam(Object) turns each field declared on the
 * object's own class into a name/value pair, and Request.get sends that list. The two-argument
 * form returns null, so a post through this class carries a null parameter list.
 */
package com.jf.rennemex.httppipe.request;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请求
 */
public class GeneralRequest extends Request {

    public GeneralRequest(Context context, String baseUrl) {
        super(context, baseUrl);
    }

    @Override
    public List<BasicNameValuePair> setParam(Object obj) {
        List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
        if (obj != null) {
            try {
                // getDeclaredFields covers the class's own fields, private and static ones
                // included, but not inherited ones. The JDK does not promise their order.
                Field[] field = obj.getClass().getDeclaredFields();
                for (Field mField : field) {
                    mField.setAccessible(true);
                    // Null or empty values become "", so every field yields a pair. For example, a
                    // CheckVersion whose platform is null sends platform="".
                    value.add(new BasicNameValuePair(mField.getName(),
                            (mField.get(obj) != null && !TextUtils.isEmpty(mField.get(obj).toString())) ? mField.get(obj).toString() : ""));
                }
                return value;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public List<BasicNameValuePair> setParam(Object obj, String api) {
        return null;
    }

}
