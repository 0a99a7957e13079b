/*
 * Stand-in for the workflow server's adaptor API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.adaptor;

public class AdaptorException extends Exception {
    public AdaptorException(Throwable cause) {
        super(cause);
    }

    public AdaptorException(String message) {
        super(message);
    }
}
