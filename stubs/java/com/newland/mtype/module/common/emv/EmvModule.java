// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's chip module.
package com.newland.mtype.module.common.emv;

public interface EmvModule {
    EmvTransController getEmvTransController(EmvControllerListener listener);
}
