// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's PIN pad.
package com.newland.mtype.module.common.pin;

import java.util.concurrent.TimeUnit;

public interface PinInput {
    /** Blocks until the cardholder keys a PIN (null when the entry is cancelled). */
    PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType, String acctNo,
            int maxLen, byte[] cardData, boolean confirm, String showMsg, long timeout, TimeUnit unit) throws Exception;
}
