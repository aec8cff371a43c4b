// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): a connected reader.
package com.newland.mtype;

import java.util.Date;

public interface Device {
    DeviceInfo getDeviceInfo();

    Object getStandardModule(ModuleType type);

    Object getExModule(String name);

    boolean isAlive();

    void destroy();

    void cancelCurrentExecute();

    void reset();

    void setDeviceDate(Date date);
}
