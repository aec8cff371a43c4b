// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the SDK's logger factory.
package com.newland.mtype.log;

public class DeviceLoggerFactory {
    public static DeviceLogger getLogger(Class<?> cls) {
        return new DeviceLogger(cls.getSimpleName());
    }
}
