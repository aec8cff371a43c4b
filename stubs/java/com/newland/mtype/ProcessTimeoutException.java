// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's wait ran out.
package com.newland.mtype;

public class ProcessTimeoutException extends RuntimeException {
    public ProcessTimeoutException(String message) {
        super(message);
    }
}
