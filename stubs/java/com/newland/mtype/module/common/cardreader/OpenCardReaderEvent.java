// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the outcome of waiting for a card.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;

public class OpenCardReaderEvent implements DeviceEvent {
    private ModuleType[] openedCardReaders;
    private Exception exception;

    /** A card came to the readers named (none: the wait was cancelled), or the wait failed with exception. */
    public OpenCardReaderEvent(ModuleType[] openedCardReaders, Exception exception) {
        this.openedCardReaders = openedCardReaders;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Exception getException() {
        return exception;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }
}
