// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's contactless module.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface QPBOCModule {
    EmvTransInfo startQPBOCByJIFU(BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline, byte[] data) throws Exception;
}
