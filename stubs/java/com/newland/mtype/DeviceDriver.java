// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): opens a link to a reader.
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.event.DeviceEventListener;

public interface DeviceDriver {
    Device connect(Context context, Object connParams, DeviceEventListener closeListener) throws Exception;
}
