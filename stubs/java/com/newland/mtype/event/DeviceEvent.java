// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): an event from the reader.
package com.newland.mtype.event;

public interface DeviceEvent {
}
