// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): receives the reader's events.
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener {
    void onEvent(DeviceEvent event, Handler handler);

    @Deprecated
    Handler getUIHandler();
}
