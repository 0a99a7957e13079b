/*
 * Stand-in for the workflow server's adaptor API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.Message;

public class AdaptorResponseImpl implements IAdaptorResponse {
    private final Message message;

    public AdaptorResponseImpl(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
