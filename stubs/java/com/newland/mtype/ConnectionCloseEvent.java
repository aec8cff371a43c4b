// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the link to the reader has closed (reader removed).
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

public class ConnectionCloseEvent implements DeviceEvent {
}
