// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's card slot / stripe / contactless opener.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader {
    /** Waits (on its own thread) for a card; the answer comes to the listener as an OpenCardReaderEvent. */
    void openCardReader(String showMsg, ModuleType[] types, long timeout, TimeUnit unit, DeviceEventListener listener);
}
